/*
 * Holds the jid and password from the access-token reply. The fields are package-private so
 * AccessTokenProvider can fill them directly.
 */
package tv.tok.xmpp.accesstoken;

import org.jivesoftware.smack.packet.IQ;

public class AccessTokenResult extends IQ {
    String jid;
    String password;

    AccessTokenResult() {
        super("query", "toktv:protocol:registration#accesstoken");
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
			// Writes the values back as attributes of a user element, omitting any that are null.
			xml.openElement("user");
			xml.optAttribute("jid", jid);
			xml.optAttribute("password", password);
			xml.closeEmptyElement();
			return xml;
    }
}
