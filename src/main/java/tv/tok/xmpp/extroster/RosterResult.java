/*
 * Holds the roster items of an extended-roster query result and serializes each one inside the
 * query element.
 */
package tv.tok.xmpp.extroster;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class RosterResult extends IQ {
    /**
     * Package-private. When it is null, the result serializes as an empty query element.
     */
    List<RosterItem> items;

    RosterResult() {
        super("query", "toktv:protocol:extroster");
    }

    public List<RosterItem> getItems() {
        return items;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        if (items != null) {
            for(RosterItem item : items) {
                // Each item supplies its own XML through toXML.
                xml.append(item.toXML());
            }
        }
        return xml;
    }

}
