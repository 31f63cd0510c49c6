package tv.tok.xmpp.extroster;

import org.jivesoftware.smack.packet.NamedElement;

/**
 * One item of the extended roster. ExtRosterParser sets the jid as received.
 */
public abstract class RosterItem implements NamedElement {
    String jid;

    public String getJid() {
        return jid;
    }

    @Override
    public String getElementName() {
        return "item";
    }

    @Override
    public abstract CharSequence toXML();
}
