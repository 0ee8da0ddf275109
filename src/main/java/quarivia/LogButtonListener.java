package quarivia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The Logs button's listener: each press runs the applet's ShowLogWindow. */
public class LogButtonListener implements ActionListener
{
	final QuariVia frame;

	public LogButtonListener(QuariVia frame)
	{
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		frame.ShowLogWindow();
	}
}
