/*
 * Builds a get IQ in the MUC admin namespace, addressed to the given JID, that can ask for one
 * affiliation; for example, "member" puts <item affiliation='member'/> inside the query.
 */
package tv.tok.xmpp.muc;

import org.jivesoftware.smack.packet.IQ;

public class MucAdminQuery extends IQ {
    private String jid;
    private String affiliation;

    public MucAdminQuery(String jid, String affiliation) {
        super("query", "http://jabber.org/protocol/muc#admin");
        setType(Type.get);
        this.jid = jid;
        this.affiliation = affiliation;
    }

    @Override
    public String getTo() {
        return jid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        // Closes the query's opening tag; with a null affiliation the query stays empty.
        builder.rightAngleBracket();
        if (affiliation != null) {
            builder.halfOpenElement("item");
            builder.attribute("affiliation", affiliation);
            builder.closeEmptyElement();
        }
        return builder;
    }
}
