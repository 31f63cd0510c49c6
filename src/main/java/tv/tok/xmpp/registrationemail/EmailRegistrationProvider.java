/*
 * Parses the server's reply in the email registration namespace into an EmailRegistrationResult.
 * register places one instance in ProviderManager. For each matching IQ, Smack calls parse, which
 * passes the work to parseResult to copy the jid and password from the user element.
 */
package tv.tok.xmpp.registrationemail;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class EmailRegistrationProvider extends IQProvider {

    public Element parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        return parseResult(parser, initialDepth);
    }

    /**
     * Call before sending the registration request, so the reply's query element has a provider.
     */
    public static void register() {
        EmailRegistrationProvider tokPa = new EmailRegistrationProvider();

        ProviderManager.addIQProvider("query",
                "toktv:protocol:registration#email", tokPa);

    }

    /**
     * Private, so register is where the single instance is created.
     */
    private EmailRegistrationProvider() {
        super();
    }

    /**
     * Starts with the parser on the opening query tag. initialDepth goes unused, since depth is
     * counted here from zero. Only user at depth 0 is read, and the last one wins. Without it, jid
     * and password stay null.
     */
    public EmailRegistrationResult parseResult(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        EmailRegistrationResult result = new EmailRegistrationResult();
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
                                .equals("toktv:protocol:registration#email")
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
                // At -1 the end tag of query has been consumed, so parsing stops on it. For
                // instance, query with one empty user steps depth through 1, 0, then -1.
                if (depth == -1) {
                    done = true;
                }
            }
        }

        return result;
    }

}
