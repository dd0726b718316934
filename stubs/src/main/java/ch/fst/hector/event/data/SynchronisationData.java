/*
 * Stand-in for the host application's class: the host tells a module to show (true) or hide (false) its items, clearing any hilite.
 */
package ch.fst.hector.event.data;

public class SynchronisationData extends EventData {

	private final boolean state;

	public SynchronisationData(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}
}
