/*
 * Builds a set IQ that submits an email address, first name and last name in a user element of the
 * email registration namespace.
 */
package tv.tok.xmpp.registrationemail;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class EmailRegistrationRequest extends IQ {
    private String email;
    private String firstName;
    private String lastName;

    public EmailRegistrationRequest(String email, String firstName, String lastName) {
        super("query", "toktv:protocol:registration#email");
        this.setType(IQ.Type.set);
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;

    }

    /**
     * Each request goes to the address TokTvEnvironment.getJeeves returns for the app context.
     */
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }
    @Override
    protected IQChildElementXmlStringBuilder
    getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the query start tag, then writes one empty user element. For email e and a null
        // last name, the output is user email="e" firstname="...", with lastname omitted by
        // optAttribute.
        xml.rightAngleBracket();
        xml.halfOpenElement("user");
        xml.optAttribute("email", email);
        xml.optAttribute("firstname", firstName);
        xml.optAttribute("lastname", lastName);
        xml.closeEmptyElement();
        return xml;
    }
}
