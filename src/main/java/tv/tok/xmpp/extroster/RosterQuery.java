/*
 * Builds a get IQ in the extended-roster namespace, addressed to the value returned by getJeeves.
 */
package tv.tok.xmpp.extroster;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.util.StringUtils2;

public class RosterQuery extends IQ {
    private String jid;

    public RosterQuery() {
        super("query", "toktv:protocol:extroster");
        setType(Type.get);
    }

    /**
     * With a non-empty jid, the query carries a single item child naming that JID; otherwise the
     * query element is empty.
     */
    public RosterQuery(String jid) {
        this();
        this.jid = jid;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        if (!StringUtils2.isEmpty(jid)) {
            xml.halfOpenElement("item");
            xml.attribute("jid", jid);
            xml.closeEmptyElement();
        }
        return xml;
    }
}
