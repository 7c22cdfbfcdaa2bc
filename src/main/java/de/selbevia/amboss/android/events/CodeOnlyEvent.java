package de.selbevia.amboss.android.events;

/**
 * EventBus definition Class with message code only
 * 
 */
public class CodeOnlyEvent extends AuthEvent {

	/**
	 * Only the code constructor exists, so this class never sets a message or args.
	 */
	public CodeOnlyEvent(int code) {
		super(code);
	}
}
