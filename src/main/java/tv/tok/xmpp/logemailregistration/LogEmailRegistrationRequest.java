/*
 * Builds a set-type IQ, addressed to the result of getJeeves(), that reports the given privacy
 * setting as the privacy attribute of a single user element.
 */
package tv.tok.xmpp.logemailregistration;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class LogEmailRegistrationRequest extends IQ {

    private String privacySetting;

    public LogEmailRegistrationRequest(String privacySetting) {
        super("query", "toktv:protocol:log#emailregistration");
        this.setType(Type.set);
        this.privacySetting = privacySetting;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("user");
        // optAttribute leaves out a null privacySetting, which gives a user element with no
        // attributes.
        xml.optAttribute("privacy", this.privacySetting);
        xml.closeEmptyElement();
        return xml;
    }

}
