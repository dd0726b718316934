/*
 * Stand-in for the host application's class: routes events between the modules. Data sent by a
 * sender goes to every receiver bound to that sender's name for that data class.
 */
package ch.fst.hector.event;

import ch.fst.hector.event.data.EventData;

import java.util.ArrayList;
import java.util.List;

public class EventsManager {

	private static class Binding {
		final String senderName;
		final EventReceiver receiver;
		final Class<? extends EventData> dataClass;

		Binding(String senderName, EventReceiver receiver, Class<? extends EventData> dataClass) {
			this.senderName = senderName;
			this.receiver = receiver;
			this.dataClass = dataClass;
		}
	}

	private static final List<Binding> bindings = new ArrayList<Binding>();

	public static void bindReceiver(String senderName, EventReceiver receiver, Class<? extends EventData> dataClass) {
		bindings.add(new Binding(senderName, receiver, dataClass));
	}

	/** Drops every binding of the receiver (a module that is deactivated). */
	public static void unbindReceiver(EventReceiver receiver) {
		bindings.removeIf(binding -> binding.receiver == receiver);
	}

	public static void sendEvent(EventSender sender, EventData data) {
		for (Binding binding : new ArrayList<Binding>(bindings)) {
			if (binding.senderName.equals(sender.getInternalName()) && binding.dataClass.isInstance(data))
				binding.receiver.receive(binding.senderName, data);
		}
	}
}
