/*
 * Checks KeyBoardMap against files written to a fresh user space: reading and writing positions,
 * descriptions and the grid ratio, which path prefix makes a map writable, failures on unknown key
 * names, and the shape of created keys. Maps are named as prefix:name, and each test builds its
 * maps anew so that what store wrote is read back by a separate instance.
 */
package ch.fst.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.ui.RelRectangle;

import org.junit.Test;
import org.w3c.dom.Node;

public class KeyBoardMapTest extends UserSpaceTestCase {

	@Test
	public void aMapReadsAndWritesItsKeysPositionsDescriptionsAndGrid() throws Exception {
		write("keyboards/small.xml", SMALL_MAP);
		KeyBoardMap map = new KeyBoardMap("user:small");
		// Names come back in file order.
		assertArrayEquals(new String[] { "x", "go" }, map.getPositionablesNames());
		// Positions are read by a path under the key; location/left of go is 0.5 in SMALL_MAP.
		assertEquals(0.5f, map.getPositioning("go", "location/left"), 0);
		map.setPositioning("x", "size/height", 0.25f);
		map.setDescription("fr", "Petit");
		map.setGridSizeRatio(10);
		map.removeKey("go");
		map.createKey(false);
		// store writes every change above at once; the second map reads the file back.
		map.store();

		KeyBoardMap read = new KeyBoardMap("user:small");
		assertTrue(read.hasKey("x"));
		assertFalse(read.hasKey("go"));
		// Removing go and creating one key leaves two.
		assertEquals(2, read.getPositionablesList().getLength());
		RelRectangle x = read.getPositioning(read.getPositionableItem("x"));
		assertEquals(0.25, x.height, 1e-6);
		assertEquals(0.5, x.width, 1e-6);
		assertEquals("Petit", read.getDescription("fr"));
		assertEquals("", read.getDescription("en"));
		assertEquals(10, read.getGridSizeRatio());
		assertEquals(0.5, read.getVerticalGridRatio(), 1e-6);
		assertTrue(read.gridEnabled());
	}

	@Test
	public void onlyTheUserPrefixPicksTheWritableSpace() throws Exception {
		write("keyboards/userqwerty.xml", SMALL_MAP);
		// Only the exact prefix user: makes a map writable; userqwerty without the colon is kept
		// whole as its name.
		assertTrue(new KeyBoardMap("user:qwerty").isWritable());
		assertFalse(new KeyBoardMap("default:qwerty").isWritable());
		assertFalse(new KeyBoardMap("other:qwerty").isWritable());
		KeyBoardMap unprefixed = new KeyBoardMap("userqwerty");
		assertFalse(unprefixed.isWritable());
		assertEquals("userqwerty", unprefixed.getConfigName());
		assertEquals("qwerty", new KeyBoardMap("user:qwerty").getConfigName());
		// A user map missing from the user space is read from the default space.
		assertEquals(55, new KeyBoardMap("user:qwerty").getPositionablesList().getLength());
	}

	@Test
	public void aMissingKeyNameFailsToLoadOrStoreAndIsNotRemoved() throws Exception {
		KeyBoardMap map = new KeyBoardMap("default:qwerty");
		try {
			// An unknown name throws ConfigLoadingException on read and ConfigStoringException on
			// write, while removeKey ignores it and leaves all 55 keys.
			map.getPositioning("nothing", "size/width");
			fail();
		} catch (ConfigLoadingException expected) {
		}
		try {
			map.setPositioning("nothing", "size/width", 1f);
			fail();
		} catch (ConfigStoringException expected) {
		}
		map.removeKey("nothing");
		assertEquals(55, map.getPositionablesNames().length);
	}

	@Test
	public void createdKeysHaveTheirKindsChildrenAndTheDefaultPositions() throws Exception {
		KeyBoardMap map = new KeyBoardMap("user:new");
		Node charKey = map.createKey(true);
		assertEquals("char", map.getValue(charKey, "@type"));
		// A char key gets the four chars children, an action key one action child, and both take
		// the default position 0.05, 0.05, sized 0.05 by 0.1.
		assertEquals(4, map.getNodeList(charKey, "chars/normal | chars/shift | chars/alt | chars/alt-gr").getLength());
		Node actionKey = map.createKey(false);
		assertEquals("action", map.getValue(actionKey, "@type"));
		assertEquals(1, map.getNodeList(actionKey, "action").getLength());
		RelRectangle position = map.getPositioning(actionKey);
		assertEquals(0.05, position.x, 1e-6);
		assertEquals(0.05, position.y, 1e-6);
		assertEquals(0.05, position.width, 1e-6);
		assertEquals(0.1, position.height, 1e-6);
	}

	@Test
	public void aMissingGridRatioIsOneWithTheGridOff() throws Exception {
		write("keyboards/small.xml", SMALL_MAP);
		KeyBoardMap map = new KeyBoardMap("user:small");
		// SMALL_MAP has no grid ratio: it reads as 1, the grid counts as off, and the horizontal
		// ratio is 1.0.
		assertEquals(1, map.getGridSizeRatio());
		assertFalse(map.gridEnabled());
		assertEquals(1.0, map.getHorizontalGridRatio(), 0);
	}
}
