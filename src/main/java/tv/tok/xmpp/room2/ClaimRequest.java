/*
 * Builds a set-type IQ that asks the room service to record a claim. The query in the
 * toktv:protocol:room#tokens namespace wraps a room element located by node, channel and server,
 * with a null attribute left out. Inside it is one empty claim child that carries the user's bare
 * JID as from.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.user.User;
import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class ClaimRequest extends IQ {
    private User user;
    private String node;
    private String channel;
    private String server;

    public ClaimRequest(User user, String node,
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
        // The address is not stored in a field; each call looks it up through TokTvEnvironment and
        // returns whatever getJeeves reports at that moment.
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Smack has already opened the query start tag, so this call only closes it. Smack appends
        // the closing query tag after this method returns.
        xml.rightAngleBracket();

        xml.halfOpenElement("room");
        xml.optAttribute("node", node);
        xml.optAttribute("channel", channel);
        xml.optAttribute("server", server);
        xml.rightAngleBracket();

        xml.halfOpenElement("claim");
        // With a null user the claim element is written with no attributes at all.
        if (user != null) {
            xml.attribute("from", user.getJidWithoutResource());
        }
        xml.closeEmptyElement();

        xml.closeElement("room");

        return xml;
    }
}
