package quarivia;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;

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
		phone.init();
		return phone;
	}
}
