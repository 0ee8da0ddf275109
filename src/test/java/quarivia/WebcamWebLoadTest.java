/*
 * Hosts the phone as an applet whose code base and document base point to a local HTTP server that
 * serves the built libwebcamenum.so. With video_download set, the library is fetched from the code
 * base as webcamenum.so and cached in the user's .quarivia folder. It is used only when its
 * SHA-256 matches video_download_sha256. hosted gives the applet a stub, an empty command line and
 * a PhoneCore with an empty workDir, then runs init on the event thread.
 */
package quarivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** J13 with the web-load flag: the library comes from the applet's code base (a JVM of its own). */
public class WebcamWebLoadTest extends PhoneTestBase
{
	QuariVia hosted(URL base) throws Exception
	{
		QuariVia phone = new QuariVia();
		// The stub supplies the base URL; its other methods return nothing.
		phone.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return base; }
			public URL getCodeBase() { return base; }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		phone.commandline = "";
		phone.common = new PhoneCore();
		phone.common.workDir = "";
		phone.common.attach(phone);
		SwingUtilities.invokeAndWait(phone::init);
		return phone;
	}

	@Test
	public void webLoadDownloadsCachesAndLoadsTheLibraryWithItsSha256() throws Exception
	{
		WebcamTest.devices("Integrated Camera", "USB Cam");
		byte[] lib = Files.readAllBytes(new File("target/native/libwebcamenum.so").toPath());
		Vector<String> asked = new Vector<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			asked.add(x.getRequestURI().getPath());
			x.sendResponseHeaders(200, lib.length);
			x.getResponseBody().write(lib);
			x.close();
		});
		server.start();
		try
		{
			// the browser's part: it hosts the applet with the server as its code base
			URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			String cfg = "serveraddress=a.example\r\nhas_video=true\r\nvideo_webcamname=USB\r\nvideo_download=1\r\n";
			// a library without the configured SHA-256 is not loaded
			write("wpcfg.ini", cfg + "video_download_sha256=" + "00".repeat(32) + "\r\n");
			QuariVia phone = hosted(base);
			// The library is requested exactly once, at the path /webcamenum.so.
			assertEquals("[/webcamenum.so]", asked.toString());
			// With the library not loaded, the configured USB stays as given and is not resolved
			// to a device.
			assertEquals("USB", phone.common.videoDevice);
			phone.destroy();

			makeFolder();
			// This is the hex digest of the served bytes, so this time the check passes.
			String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(lib));
			write("wpcfg.ini", cfg + "video_download_sha256=" + sha + "\r\n");
			phone = hosted(base);
			// with no work folder, the cache is the user's data folder
			File cache = new File(dir, ".quarivia");
			assertArrayEquals(lib, Files.readAllBytes(new File(cache, "webcamenum.so").toPath()));
			// The download is stored under two names, both equal to the served library byte for
			// byte.
			assertArrayEquals(lib, Files.readAllBytes(new File(cache, "webcamenum1.so").toPath()));
			// With the library loaded, USB resolves to USB Cam from the listed devices.
			assertEquals("USB Cam", phone.common.videoDevice);
			phone.destroy();
		}
		finally
		{
			// Stopping the server in finally frees its port even when an assertion fails.
			server.stop(0);
		}
	}
}
