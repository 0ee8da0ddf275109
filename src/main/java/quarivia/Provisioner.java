package quarivia;

/**
 * Fetches the provisioning file when auto-provisioning is on and applies it as settings: the file
 * is read from ftp_autoprovisioning, else ftp_addr (any URL java.net.URL opens: http, ftp, file).
 * The first Provisioner of a start runs before loadConfig reads those keys into their fields, so
 * they are read here as loadConfig reads and normalises them; the file is fetched once per start.
 */
public class Provisioner
{
	PhoneCore settings = null;
	int reason = 0;

	public Provisioner(PhoneCore settings, int reason)
	{
		this.settings = settings;
		this.reason = reason;
		try
		{
			if (!settings.provisionLoaded) load();
		}
		catch (Throwable e)
		{
			settings.logException(2, "provisioning (" + PhoneCore.intToStr(reason) + ")", e);
		}
	}

	void load() throws Exception
	{
		int level = settings.getInt("fautoprovisioning", settings.fAutoProvisioning);
		String auto = settings.getString("ftp_autoprovisioning", settings.ftpAutoProvisioning).trim();
		String url = level > 0 && auto.length() > 0 ? auto : (level > 1 ? settings.getString("ftp_addr", settings.ftpAddr).trim() : "");
		if (url.length() < 1) return;
		settings.provisionLoaded = true;
		settings.log(5, "EVENT,provisioning file from " + url + " (" + PhoneCore.intToStr(reason) + ")");
		settings.parseConfig(settings.readUrl(url), reason);
		settings.config.asynccfgsave = PhoneCore.now();
	}
}
