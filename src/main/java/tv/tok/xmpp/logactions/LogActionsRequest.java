/*
 * Builds a set-type IQ, addressed to the result of getJeeves(), that reports one action of the
 * given type, tagged with the app's package name as clientId.
 */
package tv.tok.xmpp.logactions;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class LogActionsRequest extends IQ {


    private String actionType;

    public LogActionsRequest(String actionType) {
        super("query", "toktv:protocol:log#actions");
        this.setType(Type.set);
        this.actionType = actionType;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("action");
        // optAttribute drops either attribute when its value is null, which leaves an action
        // element with fewer attributes instead of failing.
        xml.optAttribute("type", actionType);
        xml.optAttribute("clientId", AppGlobals.packageName);
        xml.closeEmptyElement();
        return xml;
    }

}
