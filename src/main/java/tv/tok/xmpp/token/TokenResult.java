/*
 * Carries the server URL and token from an attachments-token reply, filled in by
 * TokenProvider.readTokenFields through the package-private fields, and serializes them as a token
 * element.
 */
package tv.tok.xmpp.token;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.util.StringUtils2;

public class TokenResult extends IQ {
    String serverUrl;
    String token;

    TokenResult() {
        super("query", "toktv:protocol:attachments#token");
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getToken() {
        return token;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.halfOpenElement("token");
        xml.optAttribute("serverURL", serverUrl);
        xml.rightAngleBracket();
        // The token goes through StringUtils2.trim before output, and optAppend adds nothing when
        // it is null.
        xml.optAppend(StringUtils2.trim(token));
        xml.closeElement("token");
        return xml;
    }
}
