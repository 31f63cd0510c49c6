/*
 * Builds a set-type IQ that sends an access token to the address returned by getJeeves() of
 * TokTvEnvironment, as a single user element inside the query element.
 */
package tv.tok.xmpp.facebooklink;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class FacebookLinkRequest extends IQ {

    private String accessToken;

    public FacebookLinkRequest(String accessToken) {
        super("query", "toktv:protocol:facebook#link");
        this.setType(Type.set);
        this.accessToken = accessToken;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("user");
        // When accessToken is null, optAttribute leaves the attribute out, so the IQ is still sent
        // but carries a user element with no token.
        xml.optAttribute("facebookaccesstoken", accessToken);
        xml.closeEmptyElement();
        return xml;
    }

}
