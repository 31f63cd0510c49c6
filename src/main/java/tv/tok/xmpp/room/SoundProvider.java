/*
 * Parses sound extension elements of the room-play namespace into SoundElement objects. register
 * adds the provider to ProviderManager. Smack then calls parse, which reads the url attribute and
 * then consumes the rest of the element.
 */
package tv.tok.xmpp.room;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class SoundProvider extends ExtensionElementProvider {

    public Element parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        return parseSound(parser, initialDepth);
    }

    public static void register() {
        SoundProvider provider = new SoundProvider();
        ProviderManager.addExtensionProvider("sound",
                "toktv:protocol:room#play", provider);
    }

    private SoundProvider() {
        super();
    }

    public SoundElement parseSound(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        // The url is read before parser.next runs, while the parser still sits on the sound start
        // tag.
        SoundElement sound = new SoundElement();
        sound.url = StringUtils2
                .decode(StringUtils2.unescape(parser.getAttributeValue("",
                        "url")));

        // Skips any children so the parser ends on sound's own end tag. For an empty sound, the
        // first event is that end tag, which makes depth -1 and stops the loop.
        int depth = 0;
        boolean done = false;
        // Skips the rest of the element up to its closing tag
        while (!done && depth >= 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                depth++;
            } else if (eventType == XmlPullParser.END_TAG) {
                depth--;
                if (depth == -1) {
                    done = true;
                }
            }
        }

        return sound;
    }

}
