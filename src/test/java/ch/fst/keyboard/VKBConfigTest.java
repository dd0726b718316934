/*
 * Checks VKBConfig, the module settings: the colours and the map path are read from the settings
 * named in the constructor, written by store to modules/<name>.xml in the user space, and fall
 * back to fixed values when no settings exist.
 */
package ch.fst.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VKBConfigTest extends UserSpaceTestCase {

	@Test
	public void theSettingsReadAndWriteTheColoursAndTheKeyboardPath() throws Exception {
		VKBConfig settings = new VKBConfig("virtualKeyboard");
		assertEquals("F0F4F8", settings.getDefaultColor("normalColor"));
		assertEquals("7AA7D6", settings.getDefaultColor("pressedColor"));
		assertEquals("default:qwerty", settings.getKeyBoardMapPath());
		settings.setDefaultColor("pressedColor", "102030");
		settings.setKeyBoardMapPath("user:mine");
		// store writes both changes; a second VKBConfig reads them back, and the untouched normal
		// colour keeps its value.
		settings.store();

		assertTrue(read("modules/virtualKeyboard.xml").contains("<pressedColor>102030</pressedColor>"));
		VKBConfig read = new VKBConfig("virtualKeyboard");
		assertEquals("102030", read.getDefaultColor("pressedColor"));
		assertEquals("F0F4F8", read.getDefaultColor("normalColor"));
		assertEquals("user:mine", read.getKeyBoardMapPath());
	}

	@Test
	public void missingColoursAreDDDDDDForTheNormalOneAnd999999ForAnyOther() throws Exception {
		// noSettings names settings found nowhere, so colours fall back, DDDDDD for normalColor
		// and 999999 for any other name, and the map path is empty.
		VKBConfig settings = new VKBConfig("noSettings");
		assertEquals("DDDDDD", settings.getDefaultColor("normalColor"));
		assertEquals("999999", settings.getDefaultColor("pressedColor"));
		assertEquals("999999", settings.getDefaultColor("anyOther"));
		assertEquals("", settings.getKeyBoardMapPath());
	}
}
