package quarivia;

import javax.swing.SwingUtilities;

/**
 * Starts the phone in a window: the arguments, key=value each, become the applet's command line.
 */
public class quarivia
{
	static QuariVia appletx = null;
	static QuariviaWindow mainframe = null;
	static int stopfromapi = 0;

	public static void main(final String[] args) throws Exception
	{
		// Swing wants its components made and shown on the event thread; a log window shown from
		// another thread can deadlock with the log lines appended to it
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				start(args);
			}
		});
	}

	static void start(String[] args)
	{
		// initSettings looks for "\r\nkey=" and "value\r\n", so every argument sits between line breaks
		String commandline = "";
		if (args.length > 0) commandline = "\r\n" + String.join("\r\n", args) + "\r\n";
		QuariVia applet = new QuariVia();
		applet.isStandalone = true;
		applet.commandline = commandline;
		QuariviaWindow window = new QuariviaWindow(applet);
		appletx = applet;
		mainframe = window;
		applet.init();
		applet.start();
		window.setVisible(true);
	}
}
