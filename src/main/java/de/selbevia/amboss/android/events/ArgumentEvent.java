package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class with message code and optional message and arguments
 * 
 */
public class ArgumentEvent extends AuthEvent {

	/**
	 * Sent with codes 31, 33, 35 and 36, and the args form carries update data.
	 */
	public ArgumentEvent(int code) {
		super(code);
	}

	public ArgumentEvent(int code, String message, Object... args) {
		super(code, message, args);
	}
}
