/*
 * Builds a folder laid out like sysfs, with one videoN folder per device and a name file in each.
 * It checks how the phone lists webcam names and resolves a configured name or number to one of
 * them. devices first deletes the folders left by an earlier call, so each test sees only its own
 * list.
 */
package quarivia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** J13: the webcam list from the webcamenum stand-in, pointed at a folder laid out as sysfs. */
public class WebcamTest extends PhoneTestBase
{
	/** fills the folder the stand-in reads (QUARIVIA_V4L_SYSFS, set by the build) with the devices */
	static void devices(String... names) throws Exception
	{
		File v4l = new File(System.getenv("QUARIVIA_V4L_SYSFS"));
		// Each device folder's name file is deleted before the folder itself, because a folder can
		// only be deleted once it is empty.
		if (v4l.isDirectory()) for (File d : v4l.listFiles()) { new File(d, "name").delete(); d.delete(); }
		for (int i = 0; i < names.length; i++)
		{
			File d = new File(v4l, "video" + i);
			d.mkdirs();
			// The name file ends with a newline; the names in the list come back trimmed.
			Files.write(new File(d, "name").toPath(), (names[i] + "\n").getBytes("UTF-8"));
		}
	}

	@Test
	public void configuredWebcamNameResolvesToTheListedDevice() throws Exception
	{
		devices("Integrated Camera", "USB Cam");
		QuariVia phone = start("serveraddress=a.example\r\nhas_video=true\r\nvideo_webcamname=USB\r\n");
		assertEquals(Arrays.asList("Integrated Camera", "USB Cam"), phone.common.webcamNames);
		assertEquals("USB Cam", phone.common.videoDevice);
		phone.destroy();
	}

	@Test
	public void aNumberPicksByPositionAndAPartByName() throws Exception
	{
		devices("Integrated Camera", "USB Cam", "Capture  ");
		PhoneCore settings = new PhoneCore();
		// "1" picks the second entry because counting starts at 0. "cam" matches ignoring case,
		// and the first match, Integrated Camera, wins. "7" is past the end and comes back
		// unchanged.
		assertEquals("USB Cam", settings.resolveVideoDevice("1"));
		assertEquals(Arrays.asList("Integrated Camera", "USB Cam", "Capture"), settings.webcamNames);
		assertEquals("Integrated Camera", settings.resolveVideoDevice("cam"));
		assertEquals("7", settings.resolveVideoDevice("7"));
	}

	@Test
	public void noDeviceGivesNoWebcamFoundAndKeepsTheName() throws Exception
	{
		devices();
		PhoneCore settings = new PhoneCore();
		assertEquals("cam", settings.resolveVideoDevice("cam"));
		// With no devices, the list holds only NoWebcamFound, and both a name and a number come
		// back as given.
		assertEquals(Arrays.asList("NoWebcamFound"), settings.webcamNames);
		assertEquals("0", settings.resolveVideoDevice("0"));
	}
}
