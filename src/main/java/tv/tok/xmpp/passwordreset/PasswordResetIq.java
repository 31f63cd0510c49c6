/*
 * Builds a set IQ in the password-reset namespace that names a user by jid and carries a language
 * value.
 */
package tv.tok.xmpp.passwordreset;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.user.User;

public class PasswordResetIq extends IQ
{
    private User user;
    private String lang;

    public PasswordResetIq(User user, String lang) {
        super("query", "toktv:protocol:password#reset");
        this.setType(IQ.Type.set);
        this.user = user;
        this.lang = lang;
    }

    /**
     * Addressed to the host TokTvEnvironment.getJeeves returns for the app context.
     */
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }
    @Override
    protected IQChildElementXmlStringBuilder
    getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("user");
        // With a null user the jid attribute is left out, so the user element may carry only lang,
        // or nothing when lang is null too.
        if (user!=null) {
            xml.attribute("jid", user.getJidWithoutResource());
        }
        xml.optAttribute("lang", lang);
        xml.closeEmptyElement();
        return xml;
    }
}
