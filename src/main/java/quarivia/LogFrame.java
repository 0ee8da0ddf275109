/*
 * Shows logged lines in a read-only, scrollable text area; append may be called from any thread
 * because it hands the text change to the Swing event thread.
 */
package quarivia;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** The log window: every logged line is appended to its text. */
public class LogFrame extends JFrame
{
	PhoneCore settings = null;
	JTextArea text = new JTextArea();

	public LogFrame(PhoneCore settings)
	{
		this.settings = settings;
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
	}

	public void append(final String line)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				text.append(line + "\n");
			}
		});
	}
}
