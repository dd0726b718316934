/*
 * Stand-in for the host application's class: tells in which margin zone of a control a point lies.
 */
package ch.fst.hector.ui;

import org.eclipse.swt.graphics.Rectangle;

public class Margins {

	/**
	 * Zone of the point (x, y), relative to the control of the given bounds: 8 near the left or
	 * right edge, plus 4 when left; 2 near the top or bottom edge, plus 1 when top; 0 inside.
	 */
	public static int getZoneRelativePosition(Rectangle bounds, int x, int y, int margin) {
		int zone = 0;
		if (x < margin)
			zone |= 8 | 4;
		else if (x >= bounds.width - margin)
			zone |= 8;
		if (y < margin)
			zone |= 2 | 1;
		else if (y >= bounds.height - margin)
			zone |= 2;
		return zone;
	}
}
