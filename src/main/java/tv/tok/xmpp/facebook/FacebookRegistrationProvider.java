/*
 * Parses the server's reply in the Facebook registration namespace into a
 * FacebookRegistrationResult. register puts one instance into ProviderManager. Smack then calls
 * parse for each matching IQ, and parse delegates to parseResult, which reads the jid and password
 * of the user element.
 */
package tv.tok.xmpp.facebook;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class FacebookRegistrationProvider extends IQProvider {

    public Element parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        return parseResult(parser, initialDepth);
    }

    /**
     * Has to be called before the reply comes in, so Smack can map query in this namespace to this
     * provider.
     */
    public static void register() {
        FacebookRegistrationProvider fbPa = new FacebookRegistrationProvider();

        ProviderManager.addIQProvider("query",
                "toktv:protocol:facebook#registration", fbPa);

    }

    /**
     * Private, so instances come only from register.
     */
    private FacebookRegistrationProvider() {
        super();
    }

    /**
     * The parser must stand on the opening query tag. initialDepth is ignored, and depth is
     * tracked locally from zero. Only a user element at depth 0 is read. A second one replaces the
     * first, and if there is none, both fields remain null.
     */
    public FacebookRegistrationResult parseResult(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        FacebookRegistrationResult result = new FacebookRegistrationResult();
        int depth = 0;
        boolean done = false;
        // Reads until the closing tag of the enclosing element
        while (!done && depth >= 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName2 = parser.getName();
                String namespace = parser.getNamespace();
                if ((depth == 0)
                        && namespace
                                .equals("toktv:protocol:facebook#registration")
                        && (elementName2.equals("user"))) {
                    result.jid = StringUtils2.decode(StringUtils2
                            .unescape(parser.getAttributeValue("", "jid")));
                    result.password = StringUtils2.decode(StringUtils2
                            .unescape(parser.getAttributeValue("",
                                    "password")));
                }
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
                // Depth -1 is reached only at query's end tag, leaving the parser there. For
                // example, query holding one empty user goes 0, 1, 0, -1.
                if (depth == -1) {
                    done = true;
                }
            }
        }

        return result;
    }

}
