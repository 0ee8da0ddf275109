package quarivia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
 * Lays the buttons out in rows from the left as FlowLayout does, and asks for the height of all
 * the rows they wrap into at the width of the given pane, so no row falls outside the panel.
 */
public class ButtonRowLayout extends FlowLayout
{
	final Container pane;

	public ButtonRowLayout(Container pane)
	{
		super(FlowLayout.LEFT);
		this.pane = pane;
	}

	public Dimension preferredLayoutSize(Container target)
	{
		Dimension size = super.preferredLayoutSize(target);
		int width = pane.getWidth() - 2 * getHgap();
		if (width < 1) return size;
		int x = 0;
		int row = 0;
		int height = getVgap();
		for (Component c : target.getComponents())
		{
			if (!c.isVisible()) continue;
			Dimension d = c.getPreferredSize();
			if (x > 0 && x + d.width > width)
			{
				height += row + getVgap();
				x = 0;
				row = 0;
			}
			x += d.width + getHgap();
			row = Math.max(row, d.height);
		}
		return new Dimension(size.width, height + row + getVgap());
	}
}
