/*
 * Checks that settings given under config names reach the fields and widgets the phone reads them
 * through. Each phone is started with PhoneTestBase.start and ended with destroy. The first test
 * looks at the defaults before it sets the window options. The second compares a start without
 * autoprovisioning against one with it, using a local HTTP server that records each query.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Values the config sets under one name and the code reads under another, joined. */
public class JoinTest extends PhoneTestBase
{
	@Test
	public void windowSettingsReachTheWidgets() throws Exception
	{
		// defaults first: the settings below are static and stay for the rest of the run
		QuariVia phone = start("serveraddress=a.example\r\n");
		assertFalse(phone.jButton13.isVisible());
		assertFalse(phone.jScrollPane1.isVisible());
		assertTrue(phone.field_username.isVisible());
		assertTrue(phone.jSlider1.isVisible());
		phone.destroy();

		// A fresh folder keeps the first start's stored settings away from the second start.
		makeFolder();
		phone = start("serveraddress=a.example\r\n", "logview=3", "hideusernamepwdinput=true", "textmessaging=4",
			"displaychat=1", "haslogo=true", "maintimer=250", "displayvolumecontrols=false");
		assertTrue(phone.logframe.isVisible());
		assertFalse(phone.field_username.isVisible());
		assertFalse(phone.field_password.isVisible());
		assertTrue(phone.jButton13.isVisible());
		assertEquals("SMS", phone.jButton13.getText());
		assertTrue(phone.jScrollPane1.isVisible());
		assertTrue(phone.jButton28.isVisible());
		// maintimer=250 sets the Swing timer's delay, which is in milliseconds.
		assertEquals(250, phone.maintimer.getDelay());
		assertFalse(phone.jSlider1.isVisible());
		assertFalse(phone.jSlider2.isVisible());
		phone.destroy();
	}

	@Test
	public void autoprovisioningSettingMakesAShortServerNameProvision() throws Exception
	{
		Vector<String> asked = new Vector<String>();
		HttpServer server = serve("/prov", "serveraddress=sip.acme.test\r\n", asked);
		try
		{
			String cfg = "serveraddress=acme\r\nhttp_addr=http://127.0.0.1:" + server.getAddress().getPort() + "/prov\r\n";
			QuariVia phone = start(cfg);
			assertEquals("acme", phone.GetFieldServer());
			// Without autoprovisioning, the short name "acme" stays as given and the server is
			// never asked.
			assertEquals(0, asked.size());
			phone.destroy();

			makeFolder();
			phone = start(cfg, "autoprovisioning=1");
			assertEquals("sip.acme.test", phone.GetFieldServer());
			// With autoprovisioning=1, the phone sends serverkey=acme as the query and takes
			// serveraddress from the reply.
			assertEquals("serverkey=acme", asked.get(0));
			phone.destroy();
		}
		finally
		{
			// Stopping the server in finally frees its port even when an assertion fails.
			server.stop(0);
		}
	}
}
