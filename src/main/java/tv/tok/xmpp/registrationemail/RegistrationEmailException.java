/*
 * Signals a failed email registration and records whether the server refused it with an XMPP
 * conflict error, which callers read through isConflict.
 */
package tv.tok.xmpp.registrationemail;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

public class RegistrationEmailException extends Exception {
    private boolean conflict=false;
    public RegistrationEmailException(String message, Exception cause) {
        super(message, cause);
        // conflict becomes true only when the cause is an XMPPErrorException whose condition is
        // conflict. Any other cause, or a null cause as passed by the message-only constructor,
        // leaves it false.
        if( cause!=null && cause instanceof XMPPException.XMPPErrorException) {
            XMPPError xe = ((XMPPException.XMPPErrorException)cause).getXMPPError();
            if (xe!=null && XMPPError.Condition.conflict.equals( xe.getCondition())) {
                conflict=true;
            }
        }
    }

    public RegistrationEmailException(Exception cause) {
        this("unable to complete email registration",cause);
    }

    public RegistrationEmailException(String message) {
        this(message, null);
    }

    public boolean isConflict() {
        return conflict;
    }

}
