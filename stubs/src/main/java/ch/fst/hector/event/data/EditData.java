/*
 * Stand-in for the host application's class: an edit action (space, return, delete, arrows...).
 */
package ch.fst.hector.event.data;

public class EditData extends EventData {

	private final String action;

	public EditData(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
