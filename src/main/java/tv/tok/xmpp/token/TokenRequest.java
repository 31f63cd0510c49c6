/*
 * Builds an empty get query in the attachments-token namespace, addressed to getJeeves; replies
 * with a query element in that namespace go to TokenProvider, which builds a TokenResult.
 */
package tv.tok.xmpp.token;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class TokenRequest extends IQ {
    public TokenRequest() {
        super("query", "toktv:protocol:attachments#token");
        setType(Type.get);
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the query start tag with no children, so the request carries only the namespace.
        xml.rightAngleBracket();
        return xml;
    }
}
