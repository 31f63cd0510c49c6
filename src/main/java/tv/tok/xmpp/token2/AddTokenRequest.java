/*
 * Builds a set IQ to the jeeves address that registers a device token, sent as an empty add
 * element holding the token and a fixed android os attribute.
 */
package tv.tok.xmpp.token2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class AddTokenRequest extends IQ {

    private String token;


    public AddTokenRequest(String token) {
        super("query", "toktv:protocol:device#token");
        this.setType(Type.set);
        this.token = token;
    }


    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("add");
        // optAttribute leaves out the token when it is null, leaving only os on the element.
        xml.optAttribute("token", this.token);
        xml.attribute("os", "android");
        xml.closeEmptyElement();
        return xml;
    }

}
