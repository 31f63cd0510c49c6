/*
 * Parses the server's reply in the registration access-token namespace into an AccessTokenResult.
 * register installs one instance in Smack's ProviderManager. For each matching IQ, Smack calls
 * parse, which hands off to parseResult to walk the child elements and copy the jid and password
 * attributes of the user element.
 */
package tv.tok.xmpp.accesstoken;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class AccessTokenProvider extends IQProvider {

    public Element parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        return parseResult(parser, initialDepth);
    }

    /**
     * Must run before the reply arrives, or Smack has no provider for a query element in this
     * namespace.
     */
    public static void register() {
        AccessTokenProvider tokPa = new AccessTokenProvider();

        ProviderManager.addIQProvider("query",
                "toktv:protocol:registration#accesstoken", tokPa);

    }

    /**
     * Private, so the only instance is the one register creates.
     */
    private AccessTokenProvider() {
        super();
    }

    /**
     * Expects the parser on the opening query tag. initialDepth is not used; depth is counted from
     * zero here. Only a user element directly inside query is read, and a later one overwrites an
     * earlier one. With no such element, jid and password stay null.
     */
    public AccessTokenResult parseResult(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        AccessTokenResult result = new AccessTokenResult();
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
                                .equals("toktv:protocol:registration#accesstoken")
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
                // Depth -1 means query's own end tag was reached, so the parser stops there. For a
                // query holding one empty user: user's start makes depth 1, its end makes 0, and
                // query's end makes -1.
                if (depth == -1) {
                    done = true;
                }
            }
        }

        return result;
    }

}
