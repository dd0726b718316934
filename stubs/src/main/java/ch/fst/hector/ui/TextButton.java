/*
 * Stand-in for the host application's class: a button drawn in its own child composite, in its up
 * or down colour, with its text centred. A click calls doAction() unless actions are disabled.
 */
package ch.fst.hector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public abstract class TextButton {

	protected static final Cursor MOVE_CURSOR = Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEALL);
	protected static final Cursor HORIZONTAL_CURSOR = Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEWE);
	protected static final Cursor VERTICAL_CURSOR = Display.getDefault().getSystemCursor(SWT.CURSOR_SIZENS);
	protected static final Cursor DIAGONAL_CURSOR_UP = Display.getDefault().getSystemCursor(SWT.CURSOR_SIZENESW);
	protected static final Cursor DIAGONAL_CURSOR_DOWN = Display.getDefault().getSystemCursor(SWT.CURSOR_SIZENWSE);

	protected Canvas composite;
	private boolean downState;
	private boolean actionDisabled;

	/** Calls nothing a subclass overrides: its fields are not set yet. */
	public TextButton(Composite parent) {
		composite = new Canvas(parent, SWT.NONE);
		composite.addListener(SWT.Paint, event -> paint(event.gc));
		composite.addListener(SWT.MouseUp, event -> click(event));
	}

	public abstract void doAction();

	protected abstract String getText();

	protected abstract Color upColor();

	protected abstract Color downColor();

	protected abstract Font getFont();

	public abstract Point getLocation();

	public abstract Point getSize();

	public Composite getComposite() {
		return composite;
	}

	public void setDownState(boolean downState) {
		this.downState = downState;
		composite.redraw();
	}

	public void disableAction() {
		actionDisabled = true;
	}

	public void enableAction() {
		actionDisabled = false;
	}

	/** Places the button from its location and size, and repaints it. */
	public void redraw() {
		Point location = getLocation(), size = getSize();
		composite.setBounds(location.x, location.y, size.x, size.y);
		composite.redraw();
	}

	/** Places and repaints the button at once, with the given graphics context's font. */
	public void updateAndRedraw(GC gc) {
		redraw();
		composite.update();
	}

	public void unbuild() {
		composite.dispose();
	}

	private void paint(GC gc) {
		Point size = composite.getSize();
		gc.setBackground(downState ? downColor() : upColor());
		gc.fillRectangle(0, 0, size.x, size.y);
		gc.setFont(getFont());
		String text = getText();
		Point extent = gc.textExtent(text);
		gc.drawText(text, (size.x - extent.x) / 2, (size.y - extent.y) / 2, true);
		gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
	}

	private void click(Event event) {
		if (event.button == 1 && !actionDisabled)
			doAction();
	}
}
