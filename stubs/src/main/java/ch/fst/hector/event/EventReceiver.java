/*
 * Stand-in for the host application's type: what receives the events the EventsManager delivers.
 */
package ch.fst.hector.event;

import ch.fst.hector.event.data.EventData;

public interface EventReceiver {

	void receive(String senderName, EventData data);
}
