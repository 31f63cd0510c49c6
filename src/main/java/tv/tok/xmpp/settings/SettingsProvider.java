/*
 * Parses notification settings replies into a SettingsResult. register installs one shared
 * instance for the query element in the settings namespace, and the private constructor keeps that
 * the only instance. parseSettings walks the query's children and hands each top-level entry
 * element to parseEntry, which returns once that entry's end tag is consumed; the collected
 * entries are then stored as an array.
 */
package tv.tok.xmpp.settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class SettingsProvider extends IQProvider {
    @Override
    public Element parse(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseSettings(parser, initialDepth);
    }

    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:notifications#settings", new SettingsProvider());
    }

    private SettingsProvider() {
    }

    public SettingsResult parseSettings(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        List<SettingsResult.Entry> entries = new ArrayList<SettingsResult.Entry>();

        // d counts open non-entry elements only, because parseEntry has already consumed each
        // entry's end tag; the loop therefore stops on the query's own end tag, and an empty query
        // gives an empty array.
        int d = 0;
        while (d >= 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if (d == 0 && namespace.equals("toktv:protocol:notifications#settings") && name.equals("entry")) {
                    entries.add(parseEntry(parser));
                } else {
                    ++d;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                --d;
            }
        }

        SettingsResult result = new SettingsResult();
        result.entries = entries.toArray(new SettingsResult.Entry[entries.size()]);

        return result;
    }

    public SettingsResult.Entry parseEntry(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        SettingsResult.Entry e = new SettingsResult.Entry();
        // Each attribute is passed through normalize first and then sanitize.
        e.id = StringUtils2.sanitize(StringUtils2.normalize(parser.getAttributeValue("", "id")));
        e.description = StringUtils2.sanitize(StringUtils2.normalize(parser.getAttributeValue("", "description")));
        // Only a value equal to "true", ignoring case, turns active on; a missing attribute or a
        // value such as "yes" leaves it false.
        e.active = "true".equalsIgnoreCase(StringUtils2.sanitize(StringUtils2.normalize(parser.getAttributeValue("", "active"))));
        // Skips any children of the entry and stops just after reading the entry's end tag.
        int d = 0;
        while (d >= 0) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                ++d;
            } else if (eventType == XmlPullParser.END_TAG) {
                --d;
            }
        }
        return e;
    }
}
