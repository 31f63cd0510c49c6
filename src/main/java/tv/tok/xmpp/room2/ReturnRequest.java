/*
 * Builds a set-type IQ, sent to the address from getJeeves in TokTvEnvironment, that returns the
 * token for one room. The query wraps a room element identified by its node, channel and server,
 * and a single empty return child.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class ReturnRequest extends IQ {
    private String node;
    private String channel;
    private String server;

    public ReturnRequest(String node,
                         String channel, String server) {
        super("query", "toktv:protocol:room#tokens");
        setType(Type.set);
        this.node = node;
        this.channel = channel;
        this.server = server;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();

        xml.halfOpenElement("room");
        xml.optAttribute("node", node);
        xml.optAttribute("channel", channel);
        xml.optAttribute("server", server);
        xml.rightAngleBracket();

        // No user is named here, unlike the claim and retract requests, so the return element is
        // always empty.
        xml.halfOpenElement("return");
        xml.closeEmptyElement();

        xml.closeElement("room");

        return xml;
    }
}
