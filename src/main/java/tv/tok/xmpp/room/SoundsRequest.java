package tv.tok.xmpp.room;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

/**
 * A get query in the soundboard namespace: the sounds the user can play, answered with a
 * SoundsResult once SoundsProvider is registered.
 */
public class SoundsRequest extends IQ {
    public SoundsRequest() {
        super("query", "toktv:protocol:room#play");
        setType(Type.get);
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        return xml;
    }
}
