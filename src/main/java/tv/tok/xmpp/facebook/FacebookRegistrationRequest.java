/*
 * Builds a set IQ carrying a Facebook access token and a privacy value in a user element of the
 * Facebook registration namespace.
 */
package tv.tok.xmpp.facebook;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class FacebookRegistrationRequest extends IQ {
    private String facebookAccessToken;
    private String privacy;

    public FacebookRegistrationRequest(String facebookAccessToken, String privacy) {
        super("query", "toktv:protocol:facebook#registration");
        this.setType(IQ.Type.set);
        this.facebookAccessToken = facebookAccessToken;
        this.privacy = privacy;
    }

    /**
     * Always addressed to the value TokTvEnvironment.getJeeves gives for the app context.
     */
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }
    @Override
    protected IQChildElementXmlStringBuilder
    getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            // Ends the query start tag, then writes an empty user element. With token t and a null
            // privacy, the output is user facebookaccesstoken="t", because optAttribute skips null
            // values.
            xml.rightAngleBracket();
            xml.halfOpenElement("user");
            xml.optAttribute("facebookaccesstoken", facebookAccessToken);
            xml.optAttribute("privacy", privacy);
            xml.closeEmptyElement();
            return xml;
    }
}
