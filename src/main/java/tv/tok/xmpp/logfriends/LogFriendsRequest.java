/*
 * Builds a set-type IQ to the getJeeves() address. It lists the user's own emails and phones as me
 * elements and the friends' emails and phones as friend elements, with each value in its own empty
 * element.
 */
package tv.tok.xmpp.logfriends;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class LogFriendsRequest extends IQ {

    private String[] ownEmails;
    private String[] ownPhones;
    private String[] friendEmails;
    private String[] friendPhones;

    /**
     * The arrays are stored as references, not copied, so any change to them before the IQ is
     * serialized shows up in the output.
     */
    public LogFriendsRequest(String[] ownEmails, String[] ownPhones, String[] friendEmails, String[] friendPhones) {
        super("query", "toktv:protocol:log#friends");
        this.setType(Type.set);
        this.ownEmails = ownEmails;
        this.ownPhones = ownPhones;
        this.friendEmails = friendEmails;
        this.friendPhones = friendPhones;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The output order is fixed: own emails, own phones, friend emails, friend phones. A null
        // array is skipped, null entries inside an array are skipped too, and an empty array adds
        // nothing. For example, ownPhones {"p1"} and friendPhones {"p2", null}, with the other
        // arrays null, give <me phone="p1"/><friend phone="p2"/>.
        xml.rightAngleBracket();
        if (this.ownEmails != null) {
            for (String value : this.ownEmails) {
                if (value != null) {
                    xml.halfOpenElement("me");
                    xml.optAttribute("email", value);
                    xml.closeEmptyElement();
                }
            }
        }
        if (this.ownPhones != null) {
            for (String value : this.ownPhones) {
                if (value != null) {
                    xml.halfOpenElement("me");
                    xml.optAttribute("phone", value);
                    xml.closeEmptyElement();
                }
            }
        }
        if (this.friendEmails != null) {
            for (String value : this.friendEmails) {
                if (value != null) {
                    xml.halfOpenElement("friend");
                    xml.optAttribute("email", value);
                    xml.closeEmptyElement();
                }
            }
        }
        if (this.friendPhones != null) {
            for (String value : this.friendPhones) {
                if (value != null) {
                    xml.halfOpenElement("friend");
                    xml.optAttribute("phone", value);
                    xml.closeEmptyElement();
                }
            }
        }
        return xml;
    }
}
