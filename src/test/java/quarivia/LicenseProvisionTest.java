package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** J7 and J6: the licence check, and provisioning through a local HTTP server. */
public class LicenseProvisionTest extends PhoneTestBase
{
	QuariVia phone;

	/** starts the phone in a thread and returns the message of the dialog it shows, if any */
	String dialogShownBy(String cfg, String... args) throws Exception
	{
		Thread t = new Thread(() -> { try { phone = start(cfg, args); } catch (Exception e) { throw new RuntimeException(e); } });
		t.start();
		String message = null;
		while (t.isAlive() && message == null)
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isVisible())
				{
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					message = String.valueOf(pane.getMessage());
					w.dispose();
				}
			}
			Thread.sleep(50);
		}
		t.join(10000);
		return message;
	}

	@Test
	public void licenceIdIsRefusedAndNothingRaisesTheLevels() throws Exception
	{
		assertNull(dialogShownBy("serveraddress=a.example\r\n"));
		assertEquals(0, phone.common.licenseResult);
		phone.destroy();

		makeFolder();
		assertEquals("License verification failed", dialogShownBy("serveraddress=a.example\r\nlicenseid=ABC\r\n"));
		assertEquals(1, phone.common.licenseResult);
		assertEquals(0, PhoneCore.licenseLevel);
		assertEquals(0, PhoneCore.voiceRecordLicense);
		assertEquals(0, PhoneCore.streamingLicense);
		phone.destroy();
	}

	@Test
	public void provisioningFailsWhenTheServerIsDownAndAppliesItsFile() throws Exception
	{
		int down = freePort();
		phone = start("serveraddress=acme\r\nautoprovisioning=3\r\nhttp_addr=http://127.0.0.1:" + down + "/prov\r\n");
		assertEquals("Autoprovisioning failed", phone.label5.getText());
		assertEquals("acme", phone.GetFieldServer());
		phone.destroy();

		Vector<String> asked = new Vector<String>();
		HttpServer server = serve("/phone.ini", "username=prov1\r\n", asked);
		try
		{
			makeFolder();
			phone = start("serveraddress=a.example\r\nfautoprovisioning=1\r\nftp_autoprovisioning=http://127.0.0.1:" + server.getAddress().getPort() + "/phone.ini\r\n");
			// the start that fetches the file, once, shows its values (a query is the server key's)
			assertEquals("prov1", phone.GetFieldUsername());
			assertEquals(1, Collections.frequency(asked, "null"));
			// applying it asked for a save, which the main timer carries out
			Thread.sleep(500);
			assertTrue(new String(Files.readAllBytes(new File(dir, ".quarivia/quarivia.cfg").toPath()), "UTF-8").contains("username=prov1"));
			phone.destroy();
		}
		finally
		{
			server.stop(0);
		}
	}
}
