/*
 * Stand-in for the host application's type: what sends events, under its internal name.
 */
package ch.fst.hector.event;

public interface EventSender {

	String getInternalName();
}
