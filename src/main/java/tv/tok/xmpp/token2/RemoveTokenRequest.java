/*
 * Builds a set IQ to the jeeves address that unregisters a device token, sent as an empty remove
 * element in the same namespace as AddTokenRequest.
 */
package tv.tok.xmpp.token2;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class RemoveTokenRequest extends IQ {

    private String token;


    public RemoveTokenRequest(String token) {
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
        xml.halfOpenElement("remove");
        xml.optAttribute("token", this.token);
        // os is a constant and never null, so optAttribute always writes it, just like the plain
        // attribute call in AddTokenRequest.
        xml.optAttribute("os", "android");
        xml.closeEmptyElement();
        return xml;
    }

}
