/*
 * Registers a Smack IQ provider for token queries and parses the reply into a TokenResult.
 * parseToken walks the children of the query element. On a token element in the same namespace it
 * hands off to readTokenFields, which reads the serverURL attribute and gathers the element's
 * direct text as the token. Both methods stop just past the end tag of the element they began on.
 */
package tv.tok.xmpp.token;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TokenProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseToken(parser, initialDepth);
    }

    public static void register() {
        // Without this call Smack has no parser for this element and namespace; the private
        // constructor leaves register as the only place an instance is created.
        ProviderManager.addIQProvider("query", "toktv:protocol:attachments#token", new TokenProvider());
    }

    private TokenProvider() {}

    public TokenResult parseToken(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // Fields stay null if no token element appears. If there are several, each one overwrites
        // the values from the one before.
        TokenResult tokenResult = new TokenResult();
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (parser.getNamespace().equals("toktv:protocol:attachments#token")) {
                    if (tag.equals("token")) {
                        // consumes the whole <token> element, including its end tag
                        readTokenFields(parser, tokenResult);
                    }
                    else {
                        // Only the token element is handed off; other start tags raise depth so
                        // their end tags balance.
                        depth++;
                    }
                }
                else {
                    depth++;
                }
            }
            else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }

        return tokenResult;
    }

    public void readTokenFields(XmlPullParser parser, TokenResult tokenResult) throws XmlPullParserException, IOException, SmackException {
        // Read while the parser is still on the token start tag, before next() moves it.
        tokenResult.serverUrl = parser.getAttributeValue("", "serverURL");
        int depth = 0;
        StringBuilder encoded = null;
        while (depth >= 0) {
            int event = parser.next();
            // Only text directly inside token is kept, and split text events are joined:
            // <token>ab<x>c</x>d</token> gives "abd".
            if (event == XmlPullParser.TEXT && depth == 0) {
                if (encoded == null) {
                    encoded = new StringBuilder();
                }
                encoded.append(parser.getText());
            }
            else if (event == XmlPullParser.START_TAG) {
                depth++;
            }
            else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        // A token element with no direct text leaves the token null rather than "".
        tokenResult.token = encoded != null ? encoded.toString() : null;
    }

}
