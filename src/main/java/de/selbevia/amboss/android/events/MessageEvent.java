package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class with message code, message and arguments
 *
 */
public class MessageEvent extends AuthEvent {

	/**
	 * Only constructors are declared here, so code, message and args are held by AuthEvent.
	 */
	public MessageEvent(int code) {
		super(code);
	}

	public MessageEvent(int code, String message) {
		super(code, message);
	}

	public MessageEvent(int code, String message, Object... args) {
		super(code, message, args);
	}
}
