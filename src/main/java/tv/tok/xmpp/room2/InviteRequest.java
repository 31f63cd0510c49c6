/*
 * Builds a set-type IQ, sent to the getJeeves address, that lists users who should receive room
 * tokens. The room element carries inviter, node and game when they are non-null, plus a fixed
 * janus="true" flag. It holds one empty token child for each invitee, with that invitee's bare JID
 * as the to attribute.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.user.User;
import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class InviteRequest extends IQ {
    private String inviter;
    private User[] invitees;
    private String node;
    private String game;

    public InviteRequest(String inviter, User[] invitees, String node, String game) {
        super("query", "toktv:protocol:room#tokens");
        setType(Type.set);
        this.inviter = inviter;
        this.invitees = invitees;
        this.node = node;
        this.game = game;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();

        xml.halfOpenElement("room");
        xml.optAttribute("inviter", inviter);
        xml.optAttribute("node", node);
        xml.optAttribute("game", game);
        xml.attribute("janus", "true");
        xml.rightAngleBracket();

        // A null array gives a room with no token children. Null slots inside the array are
        // skipped, so invitees [a, null, b] yield two token elements.
        if (invitees != null) {
            for (User invitee : invitees) {
                if (invitee != null) {
                    xml.halfOpenElement("token");
                    xml.attribute("to", invitee.getJidWithoutResource());
                    xml.closeEmptyElement();
                }
            }
        }

        xml.closeElement("room");

        return xml;
    }
}
