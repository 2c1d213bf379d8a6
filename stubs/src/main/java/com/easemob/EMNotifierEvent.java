// Stand-in for the chat SDK's com.easemob.EMNotifierEvent (an event handed to EMEventListener),
// written from the app's calls.
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage,
		EventNewCMDMessage,
		EventOfflineMessage,
		EventConversationListChanged,
		EventDeliveryAck,
		EventReadAck
	}

	private final Event event;
	/** One EMMessage, or a List of EMMessage for EventOfflineMessage. */
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
