package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class with message code, message and arguments
 * 
 */
public class MessageCodeEvent extends AuthEvent {

	/**
	 * Only constructors are declared here, so code, message and args all live in AuthEvent.
	 */
	public MessageCodeEvent(int code) {
		super(code);
	}

	public MessageCodeEvent(int code, String message) {
		super(code, message);
	}
	
	public MessageCodeEvent(int code, String message, Object... args) {
		super(code, message, args);
	}
}
