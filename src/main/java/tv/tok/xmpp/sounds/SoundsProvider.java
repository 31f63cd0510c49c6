package tv.tok.xmpp.sounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.sound.SoundPreloader;
import tv.tok.util.StringUtils2;

/**
 * IQ provider for <query xmlns="toktv:protocol:sounds" timestamp="..."> with one
 * <sound name author iconURL soundURL/> a sound; sounds without icon or sound URL are left out.
 */
public class SoundsProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        SoundsResult result = new SoundsResult();
        try {
            result.timestamp = Long.parseLong(StringUtils2.nullToEmpty(parser.getAttributeValue("", "timestamp")).trim());
        } catch (NumberFormatException e) {
            result.timestamp = 0;
        }
        List<SoundPreloader.SoundEntry> sounds = new ArrayList<SoundPreloader.SoundEntry>();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "sound".equals(parser.getName())) {
                SoundPreloader.SoundEntry sound = new SoundPreloader.SoundEntry();
                sound.url = StringUtils2.emptyToNull(parser.getAttributeValue("", "iconURL"));
                sound.id = StringUtils2.emptyToNull(parser.getAttributeValue("", "soundURL"));
                sound.extraOne = StringUtils2.nullToEmpty(parser.getAttributeValue("", "name"));
                sound.extraTwo = StringUtils2.nullToEmpty(parser.getAttributeValue("", "author"));
                if (sound.url != null && sound.id != null) {
                    sounds.add(sound);
                }
            }
        }
        result.sounds = sounds.toArray(new SoundPreloader.SoundEntry[sounds.size()]);
        return result;
    }

    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:sounds", new SoundsProvider());
    }

    private SoundsProvider() {
    }
}
