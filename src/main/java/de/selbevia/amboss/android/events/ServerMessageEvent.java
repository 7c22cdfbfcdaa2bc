package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class to send a human-readable Message (via dialog)
 *
 */
public class ServerMessageEvent extends AuthEvent {

	/**
	 * The dispatcher sends this with code 60 to show a message in the info dialog.
	 */
	public ServerMessageEvent(int code) {
		super(code);
	}

	public ServerMessageEvent(int code, String message) {
		super(code, message);
	}

	public ServerMessageEvent(int code, String message, Object... args) {
		super(code, message, args);
	}
}
