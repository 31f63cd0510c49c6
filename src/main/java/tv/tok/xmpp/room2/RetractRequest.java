/*
 * Builds a set-type IQ, sent to the getJeeves address, that retracts a room token. The query holds
 * a room element located by node, channel and server, each attribute left out when null, and one
 * empty retract child.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.user.User;
import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class RetractRequest extends IQ {
    private User user;
    private String node;
    private String channel;
    private String server;

    public RetractRequest(User user, String node,
                          String channel, String server) {
        super("query", "toktv:protocol:room#tokens");
        setType(Type.set);
        this.user = user;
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

        xml.halfOpenElement("retract");
        // Here the user's bare JID goes in a to attribute, while ClaimRequest puts it in from. A
        // null user leaves the retract element with no attributes.
        if (user != null) {
            xml.attribute("to", user.getJidWithoutResource());
        }
        xml.closeEmptyElement();

        xml.closeElement("room");

        return xml;
    }
}
