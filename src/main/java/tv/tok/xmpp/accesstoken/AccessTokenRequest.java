/*
 * Builds a set IQ that sends an access token in a user element of the registration access-token
 * namespace.
 */
package tv.tok.xmpp.accesstoken;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class AccessTokenRequest extends IQ {
    private String accessToken;

    public AccessTokenRequest(String accessToken) {
        super("query", "toktv:protocol:registration#accesstoken");
        this.setType(IQ.Type.set);
        this.accessToken = accessToken;
    }

    /**
     * Each request is addressed to whatever TokTvEnvironment.getJeeves returns for the app
     * context.
     */
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }
    @Override
    protected IQChildElementXmlStringBuilder
    getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
			// Closes the query start tag, then writes an empty user element. optAttribute leaves
			// out accesstoken when it is null.
			xml.rightAngleBracket();
			xml.halfOpenElement("user");
			xml.optAttribute("accesstoken", accessToken);
			xml.closeEmptyElement();
			return xml;
    }
}
