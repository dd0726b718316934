/*
 * Stand-in for the host application's class: a graphical module whose items the host's scanner
 * goes through, as the lines of the block the module builds.
 */
package ch.fst.hector.module;

import ch.fst.hector.event.data.ContactorData;
import ch.fst.hector.ui.TextButton;
import ch.fst.hector.ui.scan.Block;
import ch.fst.hector.ui.scan.Topology;

import java.util.LinkedList;

public abstract class ScannableGraphicalModule<T extends TextButton> extends GraphicalModule {

	protected LinkedList<T> items = new LinkedList<T>();
	protected int currentScanningMode;

	public ScannableGraphicalModule(String moduleFileName, String language) {
		super(moduleFileName, language);
	}

	public abstract Block getScanningBlock(Topology topology, int mode);

	public int getScanningMode() {
		return currentScanningMode;
	}

	@Override
	public void unbuildModuleUI() {
		for (T item : items)
			item.unbuild();
		items.clear();
		super.unbuildModuleUI();
	}

	/** Lays the items out again from their own positions and sizes, then repaints. */
	@Override
	public void redraw() {
		for (T item : items)
			item.redraw();
		super.redraw();
	}

	public void setItemsDisabled(boolean disabled) {
		for (T item : items) {
			if (disabled)
				item.disableAction();
			else
				item.enableAction();
		}
	}

	public void updateItemsDisabled(ContactorData data) {
		setItemsDisabled(data.getState());
	}
}
