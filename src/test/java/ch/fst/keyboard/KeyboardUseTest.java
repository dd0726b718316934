/*
 * Exercises the keyboard as it is used: clicks on keys type into the workspace's text zone,
 * modifiers change what keys send and show, events from other modules light keys or disable them,
 * and the keys are grouped into scanning blocks. Events go through EventsManager under a chosen
 * sender name, and each send and click pumps the display so the receiver has run before the
 * asserts. Key colours are checked by reading the screen against the up and down colours of the
 * default settings.
 */
package ch.fst.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.fst.hector.event.EventsManager;
import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.event.data.EventData;
import ch.fst.hector.event.data.HilitionData;
import ch.fst.hector.event.data.SynchronisationData;
import ch.fst.hector.ui.scan.Block;
import ch.fst.hector.ui.scan.Line;
import ch.fst.hector.ui.scan.Topology;

import java.util.Arrays;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class KeyboardUseTest extends KeyboardTestCase {

	/**
	 * The default up and pressed colours, in the RRGGBB form colour returns.
	 */
	static final String UP = "F0F4F8", DOWN = "7AA7D6";

	StyledText textZone() {
		return find(StyledText.class, null);
	}

	void type(String... keys) {
		for (String key : keys)
			click(key(key));
	}

	static void send(final String sender, EventData data) {
		// The sender name is what the keyboard sees, so a test can pose as scanner, textZone or
		// triggersManager.
		EventsManager.sendEvent(() -> sender, data);
		pump();
	}

	static HilitionData hilition(String... values) {
		return new HilitionData(true, new LinkedList<String>(Arrays.asList(values)));
	}

	@Test
	public void typingSendsTheCharacterOfTheModifiersThenResetsThem() {
		// Shift applies to the next a only, and a under alt sends nothing, so four characters
		// arrive and the modifiers end reset.
		type("a", "shift", "a", "a", "alt", "a", "c");
		assertEquals("aAac", textZone().getText());
		assertEquals(VirtualKeyBoard.NORMAL, keyboard.getModifiers());
	}

	@Test
	public void capsLockStaysLatchedAfterACharacterWithShiftOrCtrlAlongside() {
		// Caps lock is not reset by a character, and ctrl set along with it stays set too.
		type("caps-lock", "a", "s");
		assertEquals("AS", textZone().getText());
		keyboard.setModifier(VirtualKeyBoard.CAPSLOCK | VirtualKeyBoard.CTRL);
		type("d");
		assertEquals("ASD", textZone().getText());
		assertTrue(keyboard.modifierIsSet(VirtualKeyBoard.CTRL));
	}

	@Test
	public void modifierKeysToggleAndSwitchTheLabels() {
		Key one = key("1"), e = key("e");
		type("shift");
		// Pressing a modifier again turns it off, and labels follow the modifiers: shift shows !
		// on 1, alt-gr shows € on e.
		assertEquals("!", one.getKeyValue());
		type("shift");
		assertEquals("1", one.getKeyValue());
		type("alt-gr");
		assertEquals("€", e.getKeyValue());
		type("alt");
		// After alt the modifiers hold only ALT and e shows its empty alt char; with ctrl e shows
		// its normal char, and escape clears everything.
		assertEquals(VirtualKeyBoard.ALT, keyboard.getModifiers());
		assertEquals("", e.getKeyValue());
		type("ctrl");
		assertEquals("e", e.getKeyValue());
		type("escape");
		assertEquals(VirtualKeyBoard.NORMAL, keyboard.getModifiers());
	}

	@Test
	public void keyCharPriorityIsAltGrThenAltThenShiftOrCapsLock() {
		Key e = key("e");
		// ALT_GR wins over ALT and SHIFT, ALT over SHIFT, caps lock acts as shift, and CTRL or
		// COMMAND leave the normal char.
		assertEquals("€", e.getKeyChar(VirtualKeyBoard.ALT_GR | VirtualKeyBoard.ALT | VirtualKeyBoard.SHIFT));
		assertEquals("", e.getKeyChar(VirtualKeyBoard.ALT | VirtualKeyBoard.SHIFT));
		assertEquals("E", e.getKeyChar(VirtualKeyBoard.CAPSLOCK | VirtualKeyBoard.CTRL));
		assertEquals("e", e.getKeyChar(VirtualKeyBoard.COMMAND));
		// escape maps to NORMAL, which is how it clears the modifiers.
		assertEquals(VirtualKeyBoard.CAPSLOCK, Key.action2Modifier("caps-lock"));
		assertEquals(VirtualKeyBoard.NORMAL, Key.action2Modifier("escape"));
	}

	@Test
	public void editActionsAreAppliedInTheTextZone() {
		type("a", "b", "arrow-left", "space");
		assertEquals("a b", textZone().getText());
		// Delete removes the space after the caret, right moves past b, then tab, return and c
		// follow; arrow-top moves the caret from column 1 of the second line to offset 1, and
		// arrow-bottom back to 3 + delimiter + 1.
		type("delete", "arrow-right", "tabulation", "return", "c", "arrow-top");
		String delimiter = textZone().getLineDelimiter();
		assertEquals("ab\t" + delimiter + "c", textZone().getText());
		assertEquals(1, textZone().getCaretOffset());
		type("arrow-bottom");
		assertEquals(3 + delimiter.length() + 1, textZone().getCaretOffset());
	}

	@Test
	public void hilitionPressesTheBoundKeysAndOffReleasesThemAll() {
		// Values match the key showing them under any modifier: W lights w, € lights e, space
		// lights its action key, and unbound or empty values light nothing.
		send("scanner", hilition("W", "€", "space", "unbound", ""));
		assertEquals(DOWN, colour(key("w")));
		assertEquals(DOWN, colour(key("e")));
		assertEquals(DOWN, colour(key("space")));
		assertEquals(UP, colour(key("q")));
		// An off hilition from the same sender releases every pressed key.
		send("scanner", new HilitionData(false, new LinkedList<String>()));
		assertEquals(UP, colour(key("w")));

		send("textZone", hilition("q"));
		assertEquals(DOWN, colour(key("q")));
		// An off hilition from someoneElse leaves the key that textZone lit pressed.
		send("someoneElse", new HilitionData(false, new LinkedList<String>()));
		assertEquals(DOWN, colour(key("q")));
	}

	@Test
	public void aPhysicalKeyInTheTextZoneLightsItsKey() {
		Event event = new Event();
		event.character = 'r';
		// A key event in the text zone lights the key showing r on KeyDown and turns it off on
		// KeyUp.
		textZone().notifyListeners(SWT.KeyDown, event);
		pump();
		assertEquals(DOWN, colour(key("r")));
		textZone().notifyListeners(SWT.KeyUp, event);
		pump();
		assertEquals(UP, colour(key("r")));
	}

	@Test
	public void theFirstKeyKeepsASharedValueAndEmptyValuesAreNeverBound() throws Exception {
		KeyBoardMap map = keyboard.getKeyBoardMap();
		// Adds a second key with normal char a at the default left 0.05, so the one right of 0.1
		// is the original.
		map.setText(map.createKey(true), "chars/normal", "a");
		keyboard.reloadKeys();
		Key first = null, second = null;
		for (Key key : keys()) {
			if ("a".equals(key.getKeyChar(0))) {
				if (key.dimensions.x > 0.1)
					first = key;
				else
					second = key;
			}
		}
		// Even with the new key in front, a lights only the key loaded first with that value; the
		// empty value lights none, and 1 stays up.
		keyboard.setFrontMostKey(second);
		send("scanner", hilition("a", ""));
		assertEquals(DOWN, colour(first));
		assertEquals(UP, colour(second));
		assertEquals(UP, colour(key("1")));
	}

	@Test
	public void switchesDisableTheKeysWhileOn() {
		// ContactorData on from triggersManager makes clicks type nothing until an off one
		// arrives.
		send("triggersManager", new ContactorData(true));
		type("a");
		assertEquals("", textZone().getText());
		send("triggersManager", new ContactorData(false));
		type("a");
		assertEquals("a", textZone().getText());
	}

	@Test
	public void synchronisationClearsHilitesAndShowsOrHidesTheKeys() {
		send("scanner", hilition("a"));
		// receive is called directly: a false synchronisation hides the keys, a true one shows
		// them, and the earlier hilite is gone.
		keyboard.receive("hector", new SynchronisationData(false));
		assertFalse(key("a").getComposite().isVisible());
		keyboard.receive("hector", new SynchronisationData(true));
		assertTrue(key("a").getComposite().isVisible());
		assertEquals(UP, colour(key("a")));
	}

	static String names(Line line) {
		StringBuilder names = new StringBuilder();
		// Joins the shown values of the line's keys with single spaces.
		line.getItems().forEach(item -> names.append(((Key) item.getItem()).getKeyValue()).append(' '));
		return names.toString().trim();
	}

	@Test
	public void scanningBlocksHaveALinePerColumnPerRowOrOne() {
		// Kind 0 gives a line per column, 1 a line per row, and 2 a single line of all keys.
		Block columns = keyboard.getScanningBlock(new Topology(), 0);
		assertEquals("Esc Tab Caps Shift Ctrl", names(columns.getLines().getFirst()));
		// A line ends only where the top goes back up: "1" alone at its left is followed by q's column.
		assertEquals("1 q a z Alt", names(columns.getLines().get(1)));
		Block rows = keyboard.getScanningBlock(new Topology(), 1);
		assertEquals(5, rows.getLines().size());
		assertEquals("Esc 1 2 3 4 5 6 7 8 9 0 Delete", names(rows.getLines().getFirst()));
		// Alt Gr is one key whose shown value holds a space.
		assertEquals("Ctrl Alt Space Alt Gr ← ↓ →", names(rows.getLines().getLast()));
		assertEquals(1, keyboard.getScanningBlock(new Topology(), 2).getLines().size());
	}
}
