package quarivia;

import javax.swing.JFrame;

/** The main window that holds the applet; closing it ends the phone through CloseHandler. */
public class QuariviaWindow extends JFrame
{
	final QuariVia owner;

	public QuariviaWindow(QuariVia owner)
	{
		this.owner = owner;
		setTitle("Quarivia");
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().add(owner);
		setSize(520, 720);
		addWindowListener(new CloseHandler(this));
	}
}
