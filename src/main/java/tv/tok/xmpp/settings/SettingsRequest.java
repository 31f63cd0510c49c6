/*
 * A get IQ with an empty query in the notification settings namespace, addressed to the
 * environment's getJeeves value on each getTo call; SettingsProvider parses the reply.
 */
package tv.tok.xmpp.settings;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class SettingsRequest extends IQ {
    public SettingsRequest() {
        super("query", "toktv:protocol:notifications#settings");
        setType(Type.get);
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.rightAngleBracket();
        return builder;
    }
}
