/*
 * An IQ in the profile namespace whose query element is always empty; only this package can create
 * one, as the profile provider does.
 */
package tv.tok.xmpp.profile;

import org.jivesoftware.smack.packet.IQ;

public class ProfileRequest extends IQ {
    ProfileRequest() {
        super("query", "toktv:protocol:extroster#profile");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.rightAngleBracket();
        return builder;
    }
}
