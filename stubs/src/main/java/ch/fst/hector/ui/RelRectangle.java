/*
 * Stand-in for the host application's class: a rectangle whose position and size are fractions of
 * its parent's size.
 */
package ch.fst.hector.ui;

public class RelRectangle {

	public double x;
	public double y;
	public double width;
	public double height;

	public RelRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public RelRectangle(RelRectangle other) {
		this(other.x, other.y, other.width, other.height);
	}

	public int absX(int parentWidth) {
		return (int) Math.round(x * parentWidth);
	}

	public int absY(int parentHeight) {
		return (int) Math.round(y * parentHeight);
	}

	public int absWidth(int parentWidth) {
		return (int) Math.round(width * parentWidth);
	}

	public int absHeight(int parentHeight) {
		return (int) Math.round(height * parentHeight);
	}
}
