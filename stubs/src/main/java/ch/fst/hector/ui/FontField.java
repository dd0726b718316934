/*
 * Stand-in for the host application's class: a field showing a font's name and size in that font.
 * A click opens the font dialog, and a choice notifies the modify listeners.
 */
package ch.fst.hector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;

public class FontField extends Canvas {

	private Font font;

	public FontField(Composite parent) {
		super(parent, SWT.BORDER);
		addListener(SWT.Paint, event -> event.gc.drawText(getText(), 2, 2));
		addListener(SWT.MouseUp, event -> choose());
		addListener(SWT.Dispose, event -> {
			if (font != null)
				font.dispose();
		});
	}

	/**
	 * A null font throws here, whereas SWT's setFont(null) restores the default font.
	 */
	@Override
	public void setFont(Font newFont) {
		setFontData(newFont.getFontData());
	}

	public void addModifyListener(ModifyListener listener) {
		addListener(SWT.Modify, event -> listener.modifyText(new ModifyEvent(event)));
	}

	/**
	 * Both hints are ignored, unlike SWT, which returns a given hint in place of the measured
	 * size.
	 */
	@Override
	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		GC gc = new GC(this);
		Point extent = gc.textExtent(getText());
		gc.dispose();
		return new Point(extent.x + 8, extent.y + 8);
	}

	private String getText() {
		FontData data = getFont().getFontData()[0];
		return data.getName() + " " + data.getHeight();
	}

	private void setFontData(FontData[] data) {
		Font previous = font;
		font = new Font(getDisplay(), data);
		super.setFont(font);
		if (previous != null)
			previous.dispose();
		redraw();
	}

	private void choose() {
		FontDialog dialog = new FontDialog(getShell());
		dialog.setFontList(getFont().getFontData());
		FontData data = dialog.open();
		if (data != null) {
			setFontData(new FontData[] { data });
			notifyListeners(SWT.Modify, new Event());
		}
	}
}
