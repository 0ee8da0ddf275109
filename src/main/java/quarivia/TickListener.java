package quarivia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The main timer's listener: each tick runs the applet's QuariviaTick. */
public class TickListener implements ActionListener
{
	final QuariVia frame;

	public TickListener(QuariVia frame)
	{
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		frame.QuariviaTick();
	}
}
