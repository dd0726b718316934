/*
 * Stand-in for the host application's class: a line of a scanning block, made of items.
 */
package ch.fst.hector.ui.scan;

import java.util.LinkedList;

public class Line {

	private final LinkedList<Item> items = new LinkedList<Item>();

	public Line(Block block) {
	}

	public void addScannableItem(Item item) {
		items.add(item);
	}

	public LinkedList<Item> getItems() {
		return items;
	}
}
