package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** J5: what one start stores and the next one sees, and when the stored settings are reset. */
public class StoredSettingsTest extends PhoneTestBase
{
	String stored() throws Exception
	{
		File f = new File(dir, ".quarivia/quarivia.cfg");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** a start that stores a display name at run time and closes */
	void storeName(String cfg, String... args) throws Exception
	{
		QuariVia phone = start(cfg, args);
		phone.common.saveStr("displayname", "Kept");
		phone.destroy();
	}

	String nameSeenBy(String cfg, String... args) throws Exception
	{
		QuariVia phone = start(cfg, args);
		String name = phone.GetFieldDisplayname();
		phone.destroy();
		return name;
	}

	@Test
	public void changedServerDetailsOrCommandLineOrResetsettingsReset() throws Exception
	{
		storeName("serveraddress=a.example\r\n");
		assertTrue(stored().contains("oldserverdetails=a.example"));
		assertEquals("Kept", nameSeenBy(null));
		assertEquals("", nameSeenBy("serveraddress=b.example\r\n"));
		assertTrue(stored().contains("oldserverdetails=b.example"));

		storeName(null);
		assertEquals("", nameSeenBy(null, "resetsettings=true"));
		// only the start that asks for it resets: what it stores stays for the next
		storeName(null, "resetsettings=true");
		assertEquals("Kept", nameSeenBy(null));

		storeName(null, "callto=1");
		assertEquals("Kept", nameSeenBy(null, "callto=1"));
		assertEquals("", nameSeenBy(null, "callto=2"));
	}

	@Test
	public void configVersionResetsOnceAndAutocfgsaveZeroSavesNothing() throws Exception
	{
		QuariVia phone = start("serveraddress=a.example\r\n", "autocfgsave=0");
		assertFalse(phone.jCheckBox1.isVisible());
		phone.common.saveStr("displayname", "Unsaved");
		phone.destroy();
		// only what writeSetting stores directly
		assertFalse(stored().contains("Unsaved"));
		assertFalse(stored().contains("serveraddress="));
		assertTrue(stored().contains("oldserverdetails=a.example"));

		storeName("serveraddress=a.example\r\n");
		assertEquals("", nameSeenBy("serveraddress=a.example\r\nconfigversion=2\r\n"));
		storeName(null);
		assertEquals("Kept", nameSeenBy(null));
	}

	@Test
	public void userdirectoryIsWhereTheStoredSettingsAreReadAndSaved() throws Exception
	{
		String cfg = "userdirectory=" + new File(dir, "store").getPath() + File.separator + "\r\n";
		storeName(cfg);
		assertTrue(new File(dir, "store/quarivia.cfg").exists());
		assertEquals("Kept", nameSeenBy(null));
	}
}
