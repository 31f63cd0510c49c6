package tv.tok.xmpp.extroster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses extroster query replies into a RosterResult, one RosterItem per item the parser keeps.
 */
public class ExtRosterProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseRoster(parser, initialDepth);
    }

    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:extroster", new ExtRosterProvider());
    }

    private ExtRosterProvider() {
    }

    /**
     * Direct item children are read by ExtRosterParser, which consumes them up to their end tag;
     * the items it drops (null) are left out. Anything else is skipped. No items gives an empty
     * list.
     */
    public RosterResult parseRoster(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        List<RosterItem> items = new ArrayList<RosterItem>();
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (depth == 0 && "toktv:protocol:extroster".equals(parser.getNamespace()) && "item".equals(parser.getName())) {
                    RosterItem item = ExtRosterParser.parseItem(parser);
                    if (item != null) {
                        items.add(item);
                    }
                } else {
                    depth++;
                }
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        RosterResult result = new RosterResult();
        result.items = items;
        return result;
    }
}
