package quarivia;

/**
 * Fetches the provisioning file when auto-provisioning is on and applies it as settings: the file
 * is read from ftp_autoprovisioning, else ftp_addr (any URL java.net.URL opens: http, ftp, file).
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
			if (settings.fAutoProvisioning > 0) load();
		}
		catch (Throwable e)
		{
			settings.logException(2, "provisioning (" + PhoneCore.intToStr(reason) + ")", e);
		}
	}

	void load() throws Exception
	{
		String url = settings.ftpAutoProvisioning.length() > 0 ? settings.ftpAutoProvisioning : settings.ftpAddr;
		if (url.length() < 1) return;
		settings.log(5, "EVENT,provisioning file from " + url + " (" + PhoneCore.intToStr(reason) + ")");
		settings.parseConfig(settings.readUrl(url), reason);
		settings.config.asynccfgsave = PhoneCore.now();
	}
}
