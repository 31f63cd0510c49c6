package tv.tok.xmpp.room;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.tok.sound.SoundPreloader;
import tv.tok.util.StringUtils2;

/**
 * Parses the soundboard query replies into SoundsResult: query@timestamp and one
 * sound@url,@icon,@name,@author per sound. Sounds without a url or icon are skipped.
 */
public class SoundsProvider extends IQProvider<SoundsResult> {

    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:room#play", new SoundsProvider());
    }

    private SoundsProvider() {
    }

    @Override
    public SoundsResult parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        SoundsResult result = new SoundsResult();
        try {
            result.timestamp = Long.parseLong(StringUtils2.nullToEmpty(parser.getAttributeValue("", "timestamp")));
        } catch (NumberFormatException e) {
            result.timestamp = 0;
        }
        List<SoundPreloader.SoundEntry> sounds = new ArrayList<SoundPreloader.SoundEntry>();

        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "sound".equals(parser.getName())) {
                SoundPreloader.SoundEntry sound = new SoundPreloader.SoundEntry();
                sound.id = StringUtils2.nullIfEmpty(parser.getAttributeValue("", "url"));
                sound.url = StringUtils2.nullIfEmpty(parser.getAttributeValue("", "icon"));
                sound.extraOne = StringUtils2.nullToEmpty(parser.getAttributeValue("", "name"));
                sound.extraTwo = StringUtils2.nullToEmpty(parser.getAttributeValue("", "author"));
                if (sound.id != null && sound.url != null) {
                    sounds.add(sound);
                }
            }
        }

        result.sounds = sounds.toArray(new SoundPreloader.SoundEntry[sounds.size()]);
        return result;
    }
}
