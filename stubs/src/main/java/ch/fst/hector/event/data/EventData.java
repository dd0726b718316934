/*
 * Stand-in for the host application's class: the base of all data carried by events.
 */
package ch.fst.hector.event.data;

public abstract class EventData {
}
