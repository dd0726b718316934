/*
 * Stand-in for the host application's class: a character typed by a module. The flag the module
 * passes along with it is not read by this stand-in.
 */
package ch.fst.hector.event.data;

public class CharData extends EventData {

	private final char character;

	public CharData(char character, boolean pressed) {
		this.character = character;
	}

	public char getCharacter() {
		return character;
	}
}
