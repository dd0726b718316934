/*
 * Stand-in for the host application's class: a point whose coordinates are fractions of a size.
 */
package ch.fst.hector.ui;

import org.eclipse.swt.graphics.Point;

public class RelPoint {

	public double x;
	public double y;

	public RelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** From absolute coordinates inside the given width and height. */
	public RelPoint(double x, double y, int width, int height) {
		this(x / width, y / height);
	}

	public RelPoint(double x, double y, Point size) {
		this(x, y, size.x, size.y);
	}

	public Point absolute(Point size) {
		return new Point((int) Math.round(x * size.x), (int) Math.round(y * size.y));
	}

	public RelPoint subtract(RelPoint other) {
		return new RelPoint(x - other.x, y - other.y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
