package ch.fst.keyboard;

import ch.fst.hector.Hector;
import ch.fst.hector.ui.scan.Item;
import ch.fst.hector.ui.scan.Topology;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;

/**
 * Starts the host stand-in with the keyboard, in a fresh user space, as Hector.main does.
 */
public abstract class KeyboardTestCase extends UserSpaceTestCase {

	protected VirtualKeyBoard keyboard;
	protected Shell workspace;

	/**
	 * Public so a test can start the keyboard again after close.
	 */
	@Before
	public void start() throws Exception {
		// With no arguments the module is the virtual keyboard with its default settings file.
		keyboard = (VirtualKeyBoard) Hector.start(new String[0]);
		workspace = keyboard.getComposite().getShell();
		pump();
	}

	/** Closes the workspace, which deactivates the keyboard, and disposes of the other windows. */
	@After
	public void close() {
		// A test may already have closed the workspace.
		if (!workspace.isDisposed())
			workspace.close();
		// Disposing of every shell leaves getShells empty for the next test.
		for (Shell shell : Hector.hectorDisplay.getShells())
			shell.dispose();
		pump();
	}

	/**
	 * Runs queued events until none are left; it never sleeps.
	 */
	static void pump() {
		while (Hector.hectorDisplay.readAndDispatch()) {
		}
	}

	/** The keys in the order of the keyboard's single-line scanning block. */
	LinkedList<Key> keys() {
		LinkedList<Key> keys = new LinkedList<Key>();
		// Topology mode 2 gives a single line holding every key.
		for (Item item : keyboard.getScanningBlock(new Topology(), 2).getLines().getFirst().getItems())
			keys.add((Key) item.getItem());
		return keys;
	}

	Key key(String name) {
		for (Key key : keys()) {
			// Char keys match on their normal character, action keys on their action name. The
			// first match wins.
			if (name.equals(key.isChar() ? key.getKeyChar(0) : key.getKeyAction()))
				return key;
		}
		throw new AssertionError("no key " + name);
	}

	/** A click of the first mouse button on the key, as the user makes it. */
	void click(Key key) {
		Event event = new Event();
		event.button = 1;
		key.getComposite().notifyListeners(SWT.MouseDown, event);
		key.getComposite().notifyListeners(SWT.MouseUp, event);
		pump();
	}

	/** The colour painted near the top left corner of the key, as "RRGGBB". */
	String colour(Key key) {
		// Five rounds of pumping, updating and sleeping let the paint reach the screen before it
		// is copied. A window covering the key changes the result.
		for (int i = 0; i < 5; i++) {
			pump();
			key.getComposite().update();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// 3 pixels inside the corner, clear of the key's border.
		Point corner = key.getComposite().toDisplay(3, 3);
		Image image = new Image(Hector.hectorDisplay, 1, 1);
		GC gc = new GC(Hector.hectorDisplay);
		gc.copyArea(image, corner.x, corner.y);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		// The palette lookup reads the pixel whether the palette is direct or indexed.
		RGB rgb = data.palette.getRGB(data.getPixel(0, 0));
		return String.format("%02X%02X%02X", rgb.red, rgb.green, rgb.blue);
	}

	/** The widgets of the type under the root whose text is the given one (any when null). */
	static <T extends Widget> List<T> findAll(Control root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		// The text comes from getText by reflection. A widget without it matches only when text is
		// null.
		if (type.isInstance(root) && (text == null || text.equals(textOf(root))))
			found.add(type.cast(root));
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren())
				found.addAll(findAll(child, type, text));
		}
		return found;
	}

	/** The first widget of the type and text in any open window. */
	static <T extends Widget> T find(Class<T> type, String text) {
		for (Shell shell : Hector.hectorDisplay.getShells()) {
			List<T> found = findAll(shell, type, text);
			if (!found.isEmpty())
				return found.get(0);
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	/** A click on the button: it toggles a check box and selects a radio button. */
	static void click(Button button) {
		// A check box toggles, while push and radio buttons are set to true.
		button.setSelection((button.getStyle() & SWT.CHECK) == 0 || !button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
		pump();
	}

	private static String textOf(Control control) {
		try {
			return (String) control.getClass().getMethod("getText").invoke(control);
		} catch (Exception e) {
			return null;
		}
	}
}
