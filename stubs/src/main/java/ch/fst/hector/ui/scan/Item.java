/*
 * Stand-in for the host application's class: an item of a scanning line, wrapping a module's item.
 */
package ch.fst.hector.ui.scan;

public class Item {

	private final Object item;

	public Item(Line line, Object item) {
		this.item = item;
	}

	public Object getItem() {
		return item;
	}
}
