/*
 * Immutable message of an int code, an optional message and an optional argument array; the
 * shorter constructors chain to the full one with null message and null arguments.
 */
package de.selbevia.amboss.android.events;

/**
 * Base of all EventBus events: a message code with an optional message and arguments.
 */
public class AuthEvent {

	private final int code;

	private final String message;

	private final Object[] arguments;

	public AuthEvent(int code) {
		this(code, null);
	}

	public AuthEvent(int code, String message) {
		// The cast passes null as the whole array; without it, varargs would wrap null into a
		// one-element array.
		this(code, message, (Object[]) null);
	}

	public AuthEvent(int code, String message, Object... arguments) {
		this.code = code;
		this.message = message;
		// The varargs array is stored as given, and getArguments returns that same array.
		this.arguments = arguments;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object[] getArguments() {
		return arguments;
	}
}
