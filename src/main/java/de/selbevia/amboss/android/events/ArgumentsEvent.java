package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class with message code and optional message and arguments
 * 
 */
public class ArgumentsEvent extends AuthEvent {

	/**
	 * There is no two-argument form, so a message comes together with optional args.
	 */
	public ArgumentsEvent(int code) {
		super(code);
	}

	public ArgumentsEvent(int code, String message, Object... args) {
		super(code, message, args);
	}
}
