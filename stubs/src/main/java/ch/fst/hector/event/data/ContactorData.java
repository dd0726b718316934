/*
 * Stand-in for the host application's class: a switch (contactor) is pressed (true) or released (false).
 */
package ch.fst.hector.event.data;

public class ContactorData extends EventData {

	private final boolean state;

	public ContactorData(boolean state) {
		this.state = state;
	}

	public boolean getState() {
		return state;
	}
}
