/*
 * Builds a get-type IQ with an empty query in the toktv:protocol:room#tokens namespace, sent to
 * the getJeeves address. Once RoomQueryProvider is registered, a reply that carries such a query
 * is parsed into a RoomsResult.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class TokensRequest extends IQ {
    public TokensRequest() {
        super("query", "toktv:protocol:room#tokens");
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
