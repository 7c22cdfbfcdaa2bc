package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class with message code, message and arguments
 * 
 */
public class MessageAndArgumentsEvent extends AuthEvent {

	/**
	 * Same constructors as MessageCodeEvent and MessageEvent, and it differs from them only by
	 * type.
	 */
	public MessageAndArgumentsEvent(int code) {
		super(code);
	}

	public MessageAndArgumentsEvent(int code, String message) {
		super(code, message);
	}

	public MessageAndArgumentsEvent(int code, String message, Object... args) {
		super(code, message, args);
	}
}
