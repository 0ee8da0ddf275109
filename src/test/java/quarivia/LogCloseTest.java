/*
 * Checks that log lines reach the log window and the log file only up to the configured level. It
 * also checks that closing the main window stops the timer and the threads the start launched,
 * disposes the windows and stores the settings. The first test opens the log window with
 * jButton16. The second wraps the phone in a QuariviaWindow, sets quarivia's static fields to the
 * phone and the window, and sends WINDOW_CLOSING.
 */
package quarivia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** J8 and J9: where log lines go, and closing the phone. */
public class LogCloseTest extends PhoneTestBase
{
	@Test
	public void theLogsButtonOpensTheWindowAndLinesAtOrUnderTheLevelReachItAndTheFile() throws Exception
	{
		File logs = new File(dir, "logs");
		QuariVia phone = start("serveraddress=a.example\r\n", "canopenlogview=1", "loglevel=5", "canlogtofile=1", "logpath=" + logs.getPath());
		assertTrue(phone.jButton16.isVisible());
		// No log window exists until the button is clicked.
		assertNull(phone.logframe);
		phone.jButton16.doClick();
		assertTrue(phone.logframe.isVisible());
		phone.common.log(5, "EVENT,level five line");
		phone.common.log(6, "EVENT,level six line");
		// An empty task run with invokeAndWait waits until every event queued before it has run,
		// so the window text is read after the lines were appended.
		SwingUtilities.invokeAndWait(() -> {});
		String window = phone.logframe.text.getText();
		String file = new String(Files.readAllBytes(new File(logs, "quarivia_log.txt").toPath()), "UTF-8");
		// "init finished2" shows that the file also holds lines from start-up, not only those
		// logged after the click.
		assertTrue(file.contains("init finished2"));
		for (String text : new String[] { window, file })
		{
			assertTrue(text.contains("level five line"));
			assertFalse(text.contains("level six line"));
		}
		phone.destroy();
	}

	@Test
	public void closingTheWindowEndsEverythingTheProgramStarted() throws Exception
	{
		int port = freePort();
		QuariVia phone = start("serveraddress=a.example\r\n", "logview=3", "wpapilistenport=" + port, "networkchecks=1",
			"networkchecksdomain=127.0.0.1:" + port, "callto=4711");
		QuariviaWindow window = new QuariviaWindow(phone);
		quarivia.appletx = phone;
		quarivia.mainframe = window;
		window.setVisible(true);
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		// Each join waits up to 3 s before the thread's liveness is checked.
		phone.common.apiServer.join(3000);
		phone.common.inetCheck.join(3000);
		assertFalse(phone.maintimer.isRunning());
		assertFalse(phone.common.apiServer.isAlive());
		assertFalse(phone.common.inetCheck.isAlive());
		assertFalse(window.isDisplayable());
		assertFalse(phone.logframe.isDisplayable());
		String stored = new String(Files.readAllBytes(new File(dir, ".quarivia/quarivia.cfg").toPath()), "UTF-8");
		// callto=4711 came from the command line, so finding it in the stored file shows that
		// closing saved the settings.
		assertTrue(stored.contains("callto=4711"));
	}
}
