/*
 * Drives the keyboard's configuration tab through its widgets and checks what it shows, loads,
 * saves and stores. Each test calls openConfiguration first, because it sets tab and window, which
 * the later helpers and asserts read. Dialogs that block the calling thread are answered ahead of
 * time: answer and withErrorBox queue their work on the display before the blocking step runs, so
 * that work runs inside the dialog's own event loop. Mouse helpers send events straight to a key's
 * composite and pump the display after each one.
 */
package ch.fst.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.fst.hector.Hector;
import ch.fst.hector.ui.ColorField;
import ch.fst.hector.ui.FontField;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class ConfigurationTest extends KeyboardTestCase {

	/**
	 * Set by openConfiguration and null until it runs.
	 */
	VKBConfigurationTab tab;
	Shell window;

	void openConfiguration() {
		click(find(Button.class, "Configuration..."));
		tab = keyboard.getConfigurationTab();
		// Looked up by title once the click has opened the window; shell throws AssertionError
		// when no open window has that title.
		window = shell("Configuration");
	}

	static Shell shell(String title) {
		// Returns the first shell of the display whose title equals the given one exactly.
		for (Shell shell : Hector.hectorDisplay.getShells()) {
			if (title.equals(shell.getText()))
				return shell;
		}
		throw new AssertionError("no window " + title);
	}

	/** Answers the next keyboards dialog: picks or types the choice, or cancels when it is null. */
	static void answer(final String choice) {
		// Queued with asyncExec rather than run now, so it runs only once the caller's blocking
		// dialog spins the event loop; run earlier, shell would not find the dialog.
		Hector.hectorDisplay.asyncExec(() -> {
			Shell dialog = shell("keyboards");
			// A dialog with no list gets the choice typed into its text field, and one with a list
			// gets it selected; with a null choice neither happens and Cancel is pressed.
			if (choice != null && findAll(dialog, List.class, null).isEmpty())
				findAll(dialog, Text.class, null).get(0).setText(choice);
			else if (choice != null)
				findAll(dialog, List.class, null).get(0).setSelection(new String[] { choice });
			// Fires the Selection listeners directly, so the button needs no focus; get(0) throws
			// IndexOutOfBoundsException when the button is absent.
			findAll(dialog, Button.class, choice == null ? "Cancel" : "OK").get(0).notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * Takes the step, which must show an error box, and answers the box with Return as the user does,
	 * the pointer on the box: with no window manager the box opens at the top left and the keys go
	 * to the window under the pointer.
	 */
	static void withErrorBox(Runnable step) {
		// An array, so the anonymous Runnable can set the flag while the local stays effectively
		// final.
		final boolean[] shown = new boolean[1];
		Runnable pressReturn = new Runnable() {
			public void run() {
				shown[0] = true;
				// The move puts the pointer at (5, 5) of the screen, over the box at the top left,
				// and Return is then pressed and released there.
				for (int type : new int[] { SWT.MouseMove, SWT.KeyDown, SWT.KeyUp }) {
					Event event = new Event();
					event.type = type;
					event.x = event.y = 5;
					event.keyCode = SWT.CR;
					Hector.hectorDisplay.post(event);
				}
				// Reschedules itself every 500 ms, so a box that opens late, or needs more than
				// one press, is still answered.
				Hector.hectorDisplay.timerExec(500, this);
			}
		};
		Hector.hectorDisplay.timerExec(500, pressReturn);
		step.run();
		// A negative delay cancels the pending timer, so no key presses reach later steps.
		Hector.hectorDisplay.timerExec(-1, pressReturn);
		// shown is set only if the timer fired while the step was running, that is if the step
		// kept the event loop busy for at least 500 ms.
		assertTrue("no error box", shown[0]);
	}

	/** Saves the map as a writable one, which turns key editing on. */
	void saveAs(String name) {
		// The answer is queued first because saveKeyboardAs opens the name dialog and waits in it.
		answer(name);
		tab.saveKeyboardAs();
		pump();
	}

	Shell popup() {
		// The key-editing popup is reached through its Create a key button; find throws
		// AssertionError when no open shell holds that button.
		return find(Button.class, "Create a key").getShell();
	}

	void mouse(Key key, int type, int stateMask, int x, int y) {
		Event event = new Event();
		event.button = 1;
		event.stateMask = stateMask;
		event.x = x;
		event.y = y;
		// Sent to the key's composite directly, with coordinates relative to it; button 1 is set
		// on every event, and stateMask tells whether it is held.
		key.getComposite().notifyListeners(type, event);
		pump();
	}

	/** Points at (x, y) of the key, then drags it by (dx, dy) pixels. */
	void drag(Key key, int x, int y, int dx, int dy) {
		// Mirrors a real drag: a plain move to the point, the press, a held move at the same
		// point, a held move by (dx, dy), and the release there.
		mouse(key, SWT.MouseMove, 0, x, y);
		mouse(key, SWT.MouseDown, 0, x, y);
		mouse(key, SWT.MouseMove, SWT.BUTTON1, x, y);
		mouse(key, SWT.MouseMove, SWT.BUTTON1, x + dx, y + dy);
		mouse(key, SWT.MouseUp, SWT.BUTTON1, x + dx, y + dy);
	}

	@Test
	public void theTabShowsTheMapTheLockTheColoursTheFontAndTheGrid() {
		openConfiguration();
		assertEquals("Standard QWERTY keyboard", findAll(window, Text.class, null).get(0).getText());
		// The second label carries an image for the default map; after a user map is loaded it has
		// none.
		assertNotNull(findAll(window, Label.class, null).get(1).getImage());
		assertEquals(keyboard.getUpStateColor().getRGB(), findAll(window, ColorField.class, null).get(0).getColor().getRGB());
		assertEquals(keyboard.getDownStateColor().getRGB(), findAll(window, ColorField.class, null).get(1).getColor().getRGB());
		assertEquals(keyboard.getFont().getFontData()[0], findAll(window, FontField.class, null).get(0).getFont().getFontData()[0]);
		assertFalse(find(Button.class, "Modify keys").getSelection());
		assertEquals(25, findAll(window, Spinner.class, null).get(0).getSelection());
		// The keys are hidden while the configuration window is open.
		assertFalse(key("a").getComposite().isVisible());
	}

	@Test
	public void choosingAnotherKeyboardReloadsTheKeysFromItAndEditsThem() throws Exception {
		write("keyboards/small.xml", SMALL_MAP);
		openConfiguration();
		// Cancelling the dialog leaves the keyboard on its map.
		answer(null);
		tab.loadOtherKeyboard();
		assertEquals("default:qwerty", keyboard.getConfiguration().getKeyBoardMapPath());

		answer("user:small");
		tab.loadOtherKeyboard();
		assertEquals("user:small", keyboard.getConfiguration().getKeyBoardMapPath());
		// SMALL_MAP holds two keys; go is found by its action, return, and shows Return.
		assertEquals(2, keys().size());
		assertEquals("Return", key("return").getKeyValue());
		// A user map loads writable, so key editing turns on.
		assertTrue(tab.getModifyKeys());
		assertEquals("No description", findAll(window, Text.class, null).get(0).getText());
		assertNull(findAll(window, Label.class, null).get(1).getImage());

		// A key whose positions cannot be read is shown as an error and placed as a new key is.
		write("keyboards/broken.xml", SMALL_MAP.replace("<size><width>0.5</width><height>1</height></size><location><left>0<", "<location><left>0<"));
		// Dropping the size of x makes its positions unreadable; the load reports it in an error
		// box, and x gets the width 0.05 that a created key has.
		answer("user:broken");
		withErrorBox(tab::loadOtherKeyboard);
		assertEquals(0.05, key("x").dimensions.width, 0);
	}

	@Test
	public void savingAsWritesTheMapToTheUserSpaceAndReloadsItWritable() throws Exception {
		openConfiguration();
		saveAs("mine");
		assertEquals("user:mine", keyboard.getConfiguration().getKeyBoardMapPath());
		assertTrue(keyboard.getKeyBoardMap().isWritable());
		// Read back from the user space on its own, to check what the file holds rather than what
		// the keyboard keeps in memory.
		KeyBoardMap saved = new KeyBoardMap("user:mine");
		// The given name becomes the description in both languages, and all 55 keys of the default
		// map are copied.
		assertEquals("mine", saved.getDescription("en"));
		assertEquals("mine", saved.getDescription("fr"));
		assertEquals(55, saved.getPositionablesList().getLength());
		// Saving turns editing on, so the editing popup shows.
		assertTrue(popup().isVisible());

		// A name that cannot be written is shown as an error, and the keyboard stays on its map.
		new File(userSpace.getRoot(), "keyboards/blocked.xml").mkdir();
		// A folder named blocked.xml takes the file's place, so writing the map there fails.
		answer("blocked");
		withErrorBox(tab::saveKeyboardAs);
		// After the failure the keyboard keeps user:mine and its description.
		assertEquals("user:mine", keyboard.getConfiguration().getKeyBoardMapPath());
		assertEquals("mine", keyboard.getKeyBoardMap().getDescription("en"));
	}

	@Test
	public void coloursAndFontChangeTheKeysAndOkStoresTheColours() throws Exception {
		openConfiguration();
		// Each field change is followed by the matching doSet call, which passes the new value on
		// to the keyboard.
		findAll(window, ColorField.class, null).get(0).setColor(new Color(0x12, 0x34, 0x56));
		tab.doSetUpStateColor();
		findAll(window, ColorField.class, null).get(1).setColor(new Color(0xAB, 0xCD, 0xEF));
		tab.doSetDownStateColor();
		findAll(window, FontField.class, null).get(0).setFont(new Font(Hector.hectorDisplay, "Serif", 12, SWT.BOLD));
		tab.doSetFont();
		click(find(Button.class, "OK"));

		// colour reads the screen at the key, so the key must have been painted with the new up
		// colour; OK stores both colours in the settings file as RRGGBB.
		assertEquals("123456", colour(key("a")));
		assertEquals(SWT.BOLD, key("a").getFont().getFontData()[0].getStyle());
		assertTrue(read("modules/virtualKeyboard.xml").contains("<normalColor>123456</normalColor>"));
		assertTrue(read("modules/virtualKeyboard.xml").contains("<pressedColor>ABCDEF</pressedColor>"));
	}

	@Test
	public void aReadOnlyMapShowsTheLockedWarningNoPopupAndIsNeverWritten() {
		openConfiguration();
		// The default map is read-only, so turning editing on shows the locked warning and no
		// popup.
		click(find(Button.class, "Modify keys"));
		assertTrue(find(Label.class, keyboard.getLocalizer().get("ui/status/lockedKeyboardMap")).isVisible());
		assertFalse(popup().isVisible());
		Key a = key("a");
		double left = a.dimensions.x;
		drag(a, 20, 20, 100, 0);
		// The drag is ignored, and OK writes no keyboards folder into the user space.
		assertEquals(left, a.dimensions.x, 0);
		click(find(Button.class, "OK"));
		assertFalse(new File(userSpace.getRoot(), "keyboards").exists());
	}

	@Test
	public void keyEditingCreatesSelectsEditsAndRemovesKeys() {
		openConfiguration();
		saveAs("edit");
		int count = keys().size();
		tab.addKey();
		// A new char key starts with an empty normal character, which sets it apart from the
		// loaded ones.
		Key created = keys().stream().filter(key -> "".equals(key.getKeyChar(0))).findFirst().get();
		java.util.List<Text> fields = findAll(popup(), Text.class, null);
		fields.get(0).setText("z");
		Event typed = new Event();
		typed.character = 'z';
		// setText fires no KeyUp, so the event is sent by hand for the popup to copy the field
		// into the key.
		fields.get(0).notifyListeners(SWT.KeyUp, typed);
		assertEquals("z", created.getKeyValue());
		fields.get(1).setText("Z");
		// Deselect applies the shift field as well, as the key's shift char shows afterwards.
		click(find(Button.class, "Deselect"));
		assertEquals("Z", created.getKeyChar(VirtualKeyBoard.SHIFT));

		// Pressing the key selects it again and fills the fields from it.
		mouse(created, SWT.MouseDown, 0, 5, 5);
		assertEquals("Z", fields.get(1).getText());
		// The radio group is not updated by a direct selection, so Character is cleared before
		// Action is clicked; the switched key takes the action alt.
		find(Button.class, "Character").setSelection(false);
		click(find(Button.class, "Action"));
		assertFalse(created.isChar());
		assertEquals("alt", created.getKeyAction());
		click(find(Button.class, "Remove the key"));
		// Removing the created key brings the count back to its value before addKey.
		assertEquals(count, keys().size());

		// Closing the popup turns key editing off.
		popup().close();
		assertFalse(tab.getModifyKeys());
		assertFalse(popup().isVisible());
	}

	@Test
	public void movesAndResizesSnapToTheGridWithAMinimumSize() {
		openConfiguration();
		saveAs("grid");
		Key a = key("a");
		int width = keyboard.getWidth(), height = keyboard.getHeight();
		// Grid ratio 25: steps of 0.04 across and 0.2 down, values truncated to the grid.
		drag(a, 20, 20, (int) (0.1 * width), (int) (0.3 * height));
		// From a at left 0.12, top 0.4: 0.12 + 0.1 = 0.22 truncates to 0.20, and 0.4 + 0.3 = 0.7
		// truncates to 0.6.
		assertEquals(0.20, a.dimensions.x, 1e-9);
		assertEquals(0.6, a.dimensions.y, 1e-9);
		// Grabbing near the right edge resizes; dragging a full width left would make the width
		// negative, yet it is held at one step, 0.04, with the left edge unmoved.
		drag(a, a.getWidth() - 2, 20, -width, 0);
		assertEquals(0.04, a.dimensions.width, 1e-9);
		assertEquals(0.20, a.dimensions.x, 1e-9);

		// Turning the grid off sets the ratio to 1, so moves are no longer snapped: 0.20 + 0.1
		// gives 0.3 within two pixels of rounding.
		click(find(Button.class, "Grid"));
		assertFalse(find(Button.class, "Grid").getSelection());
		assertEquals(1, keyboard.getKeyBoardMap().getGridSizeRatio());
		drag(a, 20, 20, (int) (0.1 * width), 0);
		assertEquals(0.3, a.dimensions.x, 2.0 / width);
	}

	@Test
	public void okStoresTheMapAndTheKeysWhichActivatingAgainReadsBackCancelReloads() throws Exception {
		openConfiguration();
		saveAs("kept");
		findAll(window, Text.class, null).get(0).setText("Kept");
		// The description is changed and a moves down a fifth of the height, from 0.4 to 0.6, both
		// of which OK must store.
		drag(key("a"), 20, 20, 0, keyboard.getHeight() / 5);
		click(find(Button.class, "OK"));

		// close and start rebuild the keyboard from what is stored, along the same path the @After
		// and @Before methods take.
		close();
		start();
		assertEquals("user:kept", keyboard.getConfiguration().getKeyBoardMapPath());
		assertEquals("Kept", keyboard.getKeyBoardMap().getDescription("en"));
		assertEquals(0.6, key("a").dimensions.y, 1e-6);

		openConfiguration();
		click(find(Button.class, "Modify keys"));
		drag(key("a"), 20, 20, 0, keyboard.getHeight() / 5);
		// Cancel throws away the second drag, and a is back at the stored 0.6.
		click(find(Button.class, "Cancel"));
		assertEquals(0.6, key("a").dimensions.y, 1e-6);
	}
}
