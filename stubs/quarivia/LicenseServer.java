package quarivia;

/**
 * Stand-in for the licence server, which is not part of this program: it refuses every licence.
 */
public class LicenseServer
{
	public static boolean verify(String licenseId)
	{
		return false;
	}
}
