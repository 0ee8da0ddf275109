/*
 * Starts the phone through quarivia.main and through PhoneTestBase.start, and checks where
 * config-file and command-line values end up. That covers the fields, colours, button layout,
 * saves made by the main timer, the order in which config files are looked up and the rules for
 * unusual command-line lines. Each test works in its own temporary folder from PhoneTestBase. The
 * lookup test drives ConfigLoader directly, with a PhoneCore whose work, data and home folders
 * point into that folder.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** J1-J3: the start-up chain and the rules that initSettings and configureServer rest on. */
public class StartupTest extends PhoneTestBase
{
	@Test
	public void mainOpensTheWindowWithTheFileAndCommandLineValues() throws Exception
	{
		write("wpcfg.ini", "serveraddress=sip.example.test\r\nusername=1001\r\npassword=secret\r\ncallto=777\r\ndisplayname=Alice\r\ncolor_background=black\r\n");
		// The command-line callto 5551234 wins over the file's 777, while the file's other values
		// stay in place.
		quarivia.main(new String[] { "loglevel=5", "callto=5551234" });
		QuariVia phone = quarivia.appletx;
		assertEquals("sip.example.test", phone.GetFieldServer());
		assertEquals("1001", phone.GetFieldUsername());
		assertEquals("secret", phone.GetFieldPwd());
		assertEquals("Alice", phone.GetFieldDisplayname());
		assertEquals("5551234", phone.GetFieldCallto());
		assertEquals(Color.black, phone.getBackground());
		// The black background from color_background comes with white status label text.
		assertEquals(Color.white, phone.label5.getForeground());
		assertTrue(phone.common.initCompleted);
		assertEquals(2, phone.modulestatus);
		QuariviaWindow window = quarivia.mainframe;
		assertTrue(window.isVisible());
		// the buttons wrap into a second row, and each one left visible is seen whole in its panel
		Container buttons = phone.button1.getParent();
		// jButton25 lying lower than button1 shows that the buttons wrapped into a second row.
		assertTrue(phone.jButton25.getY() > phone.button1.getY());
		for (Component c : buttons.getComponents())
		{
			// Each visible button's bottom edge must lie within the panel's height, so no button
			// is cut off.
			if (c.isVisible()) assertTrue(c.getY() + c.getHeight() <= buttons.getHeight());
		}
		// the main timer runs: it carries out the save that a changed value asks for
		phone.common.saveStr("displayname", "Bob");
		// The 500 ms wait gives the main timer time to write .quarivia/quarivia.cfg under the
		// temporary home folder.
		Thread.sleep(500);
		String stored = new String(Files.readAllBytes(new File(dir, ".quarivia/quarivia.cfg").toPath()), "UTF-8");
		assertTrue(stored.contains("displayname=Bob"));
		phone.destroy();
		window.dispose();
	}

	@Test
	public void configValuesReachTheirOwnFields() throws Exception
	{
		QuariVia phone = start("serveraddress=a.example\r\ndisablewbforpstn=2\r\nexternapi_url=http://api.example.test/x\r\nexternapi_line=2\r\n");
		// The config name disablewbforpstn is read into detectLanPeers; a value of 2 shows up
		// there as 0.
		assertEquals(0, phone.common.detectLanPeers);
		// externapi_line=2 becomes the line of the first externApis entry, the one built from
		// externapi_url.
		assertEquals(2, phone.common.externApis.getFirst().line);
		phone.destroy();
	}

	@Test
	public void configFileIsLookedUpInTheWorkDataHomeFolderOrder() throws Exception
	{
		// With a bare file name, the work, data and home folders are tried in turn.
		PhoneCore.cfgFileName = "quarivia-lookup.ini";
		PhoneCore settings = new PhoneCore();
		settings.workDir = dir.getPath() + "/work/";
		settings.dataDir = dir.getPath() + "/data/";
		settings.homeDir = dir.getPath() + "/home/";
		// Nothing is written in work, so data gives the first match and wins over home.
		write("data/quarivia-lookup.ini", "serveraddress=data.example\r\n");
		write("home/quarivia-lookup.ini", "serveraddress=home.example\r\n");
		QuariVia phone = new QuariVia();
		new ConfigLoader(phone, settings).onInit();
		assertEquals("data.example", phone.GetFieldServer());

		// a missing configured name falls back to wpcfg.ini, looked up in the same order
		PhoneCore.cfgFileName = "missing.ini";
		settings = new PhoneCore();
		settings.workDir = dir.getPath() + "/work/";
		settings.homeDir = dir.getPath() + "/home/";
		// Only home holds wpcfg.ini, so the fallback finds it there.
		write("home/wpcfg.ini", "serveraddress=fallback.example\r\n");
		phone = new QuariVia();
		new ConfigLoader(phone, settings).onInit();
		assertEquals("fallback.example", phone.GetFieldServer());
	}

	@Test
	public void commandLineLinesFollowTheirRules() throws Exception
	{
		// The cases: "x" has no separator and "#username=comment" is commented out, so neither
		// changes anything. The quotes around "quoted" are stripped. "callto:123" uses a colon
		// instead of "=". displayname=undefined keeps the file's value. NULL and DEF clear
		// password and serveraddress.
		QuariVia phone = start("serveraddress=file.example\r\nusername=fileuser\r\npassword=filepw\r\ndisplayname=File Name\r\n",
			"x", "#username=comment", "username=\"quoted\"", "callto:123", "displayname=undefined", "password=NULL", "serveraddress=DEF");
		assertEquals("quoted", phone.GetFieldUsername());
		assertEquals("123", phone.GetFieldCallto());
		assertEquals("File Name", phone.GetFieldDisplayname());
		// getStr returns "" rather than the "unset" default, so the key is present with an empty
		// value.
		assertEquals("", phone.common.getStr("password", "unset"));
		assertEquals("", phone.GetFieldPwd());
		assertEquals("", phone.common.getStr("serveraddress", "unset"));
	}

	@Test
	public void placeholderServerAddressIsNotConfigured() throws Exception
	{
		QuariVia phone = start("serveraddress=YOURSIPDOMAIN.COM\r\nusername=1001\r\npassword=pw\r\n");
		// The placeholder YOURSIPDOMAIN.COM counts as no server address, and the status label says
		// so.
		assertTrue(phone.wrongserveraddress);
		assertEquals("Serveraddress is not configured", phone.label5.getText());
	}

	@Test
	public void callerIdBecomesTheUsernameAndPlaceholdersAreBlanked() throws Exception
	{
		QuariVia phone = start("serveraddress=a.example\r\nusername=100\r\ncallerid=555\r\npassword=pw\r\n");
		// callerid becomes the username, and the configured username moves to the auth username
		// field.
		assertEquals("100", phone.GetFieldAuthusername());
		assertEquals("555", phone.GetFieldUsername());

		makeFolder();
		// The values USERNAME and PASSWORD are placeholders that leave their fields empty.
		phone = start("serveraddress=a.example\r\nusername=USERNAME\r\npassword=PASSWORD\r\n");
		assertEquals("", phone.GetFieldUsername());
		assertEquals("", phone.GetFieldPwd());
	}
}
