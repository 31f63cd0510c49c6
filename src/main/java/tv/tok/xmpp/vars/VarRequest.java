/*
 * Builds a set IQ in the vars namespace that carries one var element with a name and an optional
 * value, addressed to getJeeves.
 */
package tv.tok.xmpp.vars;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.util.StringUtils2;

public class VarRequest extends IQ {
    private String name;
    private String value;

    public VarRequest(String name, String value) {
        super("query", "toktv:protocol:vars");
        setType(Type.set);
        this.name = name;
        this.value = value;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("var");
        xml.optAttribute("name", name);
        // An empty or null value gives a self-closing var element with no text.
        if (StringUtils2.isEmpty(value)) {
            xml.closeEmptyElement();
        } else {
            xml.rightAngleBracket();
            // Escaping turns XML special characters such as < and & into entities, so the value
            // cannot break the stanza's markup.
            xml.escape(value);
            xml.closeElement("var");
        }
        return xml;
    }
}
