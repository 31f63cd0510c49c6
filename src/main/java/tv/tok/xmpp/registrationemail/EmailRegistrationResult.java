/*
 * Holds the jid and password returned for an email registration. The fields are package-private
 * and set by EmailRegistrationProvider.
 */
package tv.tok.xmpp.registrationemail;

import org.jivesoftware.smack.packet.IQ;

public class EmailRegistrationResult extends IQ {
    String jid;
    String password;

    EmailRegistrationResult() {
        super("query", "toktv:protocol:registration#email");
    }

    public String getJid() {
        return jid;
    }

    public String getPassword() {
        return password;
    }

    @Override
    protected IQChildElementXmlStringBuilder
    getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // Writes the values back as user attributes, leaving out nulls.
            xml.openElement("user");
            xml.optAttribute("jid", jid);
            xml.optAttribute("password", password);
            xml.closeEmptyElement();
            return xml;
    }
}
