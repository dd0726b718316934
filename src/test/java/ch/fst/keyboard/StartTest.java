/*
 * Checks the keyboard right after start: it loads the map named in the settings with one key per
 * map entry, places each key by its relative rectangle, paints it in the up colour, and is
 * disposed when the workspace closes.
 */
package ch.fst.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.Rectangle;
import org.junit.Test;

public class StartTest extends KeyboardTestCase {

	@Test
	public void startShowsTheMapOfTheSettingsAndClosingDeactivates() {
		assertEquals("default:qwerty", keyboard.getConfiguration().getKeyBoardMapPath());
		assertEquals(keyboard.getKeyBoardMap().getPositionablesList().getLength(), keys().size());

		// "a": left 0.12, top 0.4, width 0.08, height 0.2 of the keyboard.
		Key a = key("a");
		int width = keyboard.getWidth(), height = keyboard.getHeight();
		// Each relative value is scaled by the keyboard size and rounded, so a at 0.12 of a
		// 500-pixel width starts at pixel 60.
		assertEquals(new Rectangle(Math.round(0.12f * width), Math.round(0.4f * height), Math.round(0.08f * width),
				Math.round(0.2f * height)), a.getComposite().getBounds());
		assertTrue(a.getComposite().isVisible());
		assertEquals("a", a.getKeyValue());
		assertEquals("Space", key("space").getKeyValue());
		assertEquals("F0F4F8", colour(a));

		workspace.close();
		assertTrue(keyboard.getComposite().isDisposed());
	}
}
