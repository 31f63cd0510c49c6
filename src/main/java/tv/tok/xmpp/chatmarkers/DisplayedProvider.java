/*
 * Parses incoming "displayed" chat-marker extensions into DisplayedElement objects. register must
 * be called before Smack can use the provider, since the constructor is private. Parsing reads the
 * id attribute from the start tag, then advances the parser past the element's end tag.
 */
package tv.tok.xmpp.chatmarkers;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class DisplayedProvider extends ExtensionElementProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseDisplayed(parser, initialDepth);
    }

    public static void register() {
        // Binds the element name and namespace that DisplayedElement reports, so Smack sends
        // matching extensions to this provider; inside the class, this is the only place an
        // instance is created.
        ProviderManager.addExtensionProvider("displayed", "urn:xmpp:chat-markers:0", new DisplayedProvider());
    }

    private DisplayedProvider() {}

    public DisplayedElement parseDisplayed(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // The attribute is read before next() is called, so the parser must still sit on the
        // displayed start tag; the id goes through StringUtils2.trim and emptyToNull before it is
        // stored.
        DisplayedElement result = new DisplayedElement(StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "id"))));
        // Skips the whole body: for <displayed id="a"><x/></displayed>, START x gives 1, END x
        // gives 0, and END displayed gives -1, which ends the loop on the element's own end tag.
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return result;
    }
}
