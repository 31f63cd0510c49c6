/*
 * Checked exception carrying a message about an invalid JID.
 */
package tv.tok.user;

public class InvalidJidException extends Exception {

	public InvalidJidException(final String s) {
		super(s);
	}
}
