/*
 * Holds the action type and expiry parsed from a log-actions reply; LogActionsProvider fills the
 * package-private fields directly.
 */
package tv.tok.xmpp.logactions;

import org.jivesoftware.smack.packet.IQ;

public class LogActionResponse extends IQ {

    String actionType;
    int expireSeconds;

    LogActionResponse() {
        super("query", "toktv:protocol:log#actions");
    }

    public int getExpireSeconds() {
        return expireSeconds;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.halfOpenElement("action");
        xml.optAttribute("type", actionType);
        // Only positive values are written. The parser stores -1 for a missing or bad expiry, and
        // the default is 0, so neither of these produces an expire attribute.
        if (this.expireSeconds > 0) {
            xml.attribute("expire", String.valueOf(this.expireSeconds));
        }
        xml.closeEmptyElement();
        return xml;
    }
}
