/*
 * Holds the jid and password returned for a Facebook registration. Its package-private fields and
 * constructor let FacebookRegistrationProvider create and fill it.
 */
package tv.tok.xmpp.facebook;

import org.jivesoftware.smack.packet.IQ;

public class FacebookRegistrationResult extends IQ {
    String jid;
    String password;

    FacebookRegistrationResult() {
        super("query", "toktv:protocol:facebook#registration");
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
			// Serialises the values as attributes of a user element, dropping null ones.
			xml.openElement("user");
			xml.optAttribute("jid", jid);
			xml.optAttribute("password", password);
			xml.closeEmptyElement();
			return xml;
    }
}
