/*
 * Parses an advertising element into an AdvertisingExtension, and register() adds this parser
 * under the same element name and namespace the extension reports. The id and server URL
 * attributes are read first, then the parser is advanced past the element's end.
 */
package tv.tok.xmpp.a;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

/**
 * @brief Provide Advertising Extension object
 */
public class AdvertisingProvider extends ExtensionElementProvider<AdvertisingExtension> {
    /**
     * Private, so register() is the only place an instance is made.
     */
    private AdvertisingProvider() {

    }

    /** {@inheritDoc} */
    @Override
    public AdvertisingExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseAdvertising(parser, initialDepth);
    }

    public static void register() {
        ProviderManager.addExtensionProvider("advertising", "toktv:protocol:advertising#manual", new AdvertisingProvider());
    }

    public AdvertisingExtension parseAdvertising(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        AdvertisingExtension advertising = new AdvertisingExtension();
        advertising.advertisingId = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "id")));
        advertising.serverUrl = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "serverURL")));
        // skip the rest of the element
        int depth = 0;
        // Depth starts at 0 on the advertising start tag; nested start tags raise it and end tags
        // lower it. For <advertising><x/></advertising> it goes 1, 0, then -1 on the closing tag,
        // which ends the loop.
        while (depth >= 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return advertising;
    }
}
