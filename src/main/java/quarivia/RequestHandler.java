package quarivia;

/**
 * Runs one request of the local TCP API and answers through the server that received it. The API
 * sets parameters: "API_SetParameter,key,value" applies the value as the API's own source, so
 * apiParameter(key) returns it, and a login field that shows the key is updated.
 */
public class RequestHandler
{
	PhoneCore cs = null;
	ConfigStore cfg = null;

	public RequestHandler(PhoneCore cs, ConfigStore cfg)
	{
		this.cs = cs;
		this.cfg = cfg;
	}

	public void handleRequest(SimpleTcpServer srv, String request)
	{
		try
		{
			cs.log(5, "EVENT,api request " + request);
			String[] parts = request.trim().split(",", 3);
			if (parts.length < 3 || !parts[0].trim().equalsIgnoreCase("API_SetParameter") || parts[1].trim().length() < 1)
			{
				srv.send("ERROR,invalid request\r\n");
				return;
			}
			String key = parts[1].trim().toLowerCase();
			String value = parts[2].trim();
			cs.setParameter(key, value, true, PhoneCore.SOURCE_API, false);
			// a locked key keeps its value, and so does the field that shows it
			if (!value.equals(cs.getRaw(key)))
			{
				srv.send("ERROR,parameter " + key + " is locked\r\n");
				return;
			}
			QuariVia f = cs.frame;
			if (f != null)
			{
				if (key.equals("serveraddress")) f.SetFieldServer(value, true, 6);
				else if (key.equals("username")) f.SetFieldUsername(value);
				else if (key.equals("password")) f.SetFieldPwd(value);
				else if (key.equals("callto")) f.SetFieldCallto(value, true);
				else if (key.equals("displayname")) f.SetFieldDisplayname(value);
			}
			srv.send("OK," + key + "\r\n");
		}
		catch (Throwable e)
		{
			cs.logException(3, "api request", e);
			srv.send("ERROR," + cs.escape(String.valueOf(e.getMessage())) + "\r\n");
		}
	}
}
