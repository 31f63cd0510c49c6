/*
 * A set IQ that sends a first name, last name and nickname in the profile namespace, addressed to
 * the environment's getJeeves value, which is looked up again on every getTo call.
 */
package tv.tok.xmpp.profile;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.util.StringUtils2;

public class ProfileUpdate extends IQ {
    private String firstName;
    private String lastName;
    private String nick;

    public ProfileUpdate(String firstName, String lastName, String nick) {
        super("query", "toktv:protocol:extroster#profile");
        setType(Type.set);
        this.firstName = firstName;
        this.lastName = lastName;
        this.nick = nick;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.rightAngleBracket();
        // An attribute is written only when StringUtils2.isEmpty is false for its value; if all
        // three are skipped, an empty name element is still sent.
        builder.halfOpenElement("name");
        if (!StringUtils2.isEmpty(firstName)) {
            builder.attribute("first", firstName);
        }
        if (!StringUtils2.isEmpty(lastName)) {
            builder.attribute("last", lastName);
        }
        if (!StringUtils2.isEmpty(nick)) {
            builder.attribute("nick", nick);
        }
        builder.closeEmptyElement();
        return builder;
    }
}
