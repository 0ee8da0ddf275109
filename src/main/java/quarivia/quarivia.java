package quarivia;

/**
 * Starts the phone in a window: the arguments, key=value each, become the applet's command line.
 */
public class quarivia
{
	static QuariVia appletx = null;
	static QuariviaWindow mainframe = null;
	static int stopfromapi = 0;

	public static void main(String[] args)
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
