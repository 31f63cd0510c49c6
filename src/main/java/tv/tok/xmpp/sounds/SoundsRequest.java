package tv.tok.xmpp.sounds;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

/**
 * Empty get query asking for the soundboard's sound set, always addressed to the JID from
 * getJeeves(); the reply is parsed by SoundsProvider.
 */
public class SoundsRequest extends IQ {
    public SoundsRequest() {
        super("query", "toktv:protocol:sounds");
        setType(Type.get);
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
