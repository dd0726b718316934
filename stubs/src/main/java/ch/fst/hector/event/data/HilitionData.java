/*
 * Stand-in for the host application's class: asks to light up (on) or release (off) the items
 * bound to the given values.
 */
package ch.fst.hector.event.data;

import java.util.LinkedList;

public class HilitionData extends EventData {

	private final boolean onState;
	private final LinkedList<String> hilitionInfos;

	public HilitionData(boolean onState, LinkedList<String> hilitionInfos) {
		this.onState = onState;
		this.hilitionInfos = hilitionInfos;
	}

	public boolean getOnState() {
		return onState;
	}

	public LinkedList<String> getHilitionInfos() {
		return hilitionInfos;
	}
}
