package quarivia;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Before;

import com.sun.net.httpserver.HttpServer;

/** Starts the phone as the program does, with its files in a fresh folder of its own. */
public abstract class PhoneTestBase
{
	File dir;

	@Before
	public void makeFolder() throws Exception
	{
		dir = Files.createTempDirectory("quarivia").toFile();
		System.setProperty("user.home", dir.getPath());
		PhoneCore.cfgFileName = new File(dir, "wpcfg.ini").getPath();
	}

	File write(String name, String text) throws Exception
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** runs the applet's init with the config file text and the command line arguments */
	QuariVia start(String cfg, String... args) throws Exception
	{
		if (cfg != null) write("wpcfg.ini", cfg);
		QuariVia phone = new QuariVia();
		phone.isStandalone = true;
		phone.commandline = args.length > 0 ? "\r\n" + String.join("\r\n", args) + "\r\n" : "";
		// on the event thread, as quarivia.main runs it
		SwingUtilities.invokeAndWait(phone::init);
		return phone;
	}

	/** a port that nothing listens on */
	static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** a local HTTP server that answers the path with the text and records each query */
	static HttpServer serve(String path, String text, Vector<String> queries) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, x -> {
			queries.add(String.valueOf(x.getRequestURI().getQuery()));
			byte[] body = text.getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		return server;
	}
}
