/*
 * Parses a query IQ in the toktv:protocol:room#tokens namespace into a RoomsResult, once register
 * has added this provider to Smack's ProviderManager. The loop collects every top-level room child
 * in document order through RoomXml.parseRoom and skips all other content.
 */
package tv.tok.xmpp.room2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoomQueryProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {
        return parseRoomQuery(parser, i);
    }

    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:room#tokens", new RoomQueryProvider());
    }

    private RoomQueryProvider() {

    }

    public RoomsResult parseRoomQuery(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        List<RoomInfo> rooms = new ArrayList<RoomInfo>();

        // depth tracks nesting below query. Any element that is not a top-level room in this
        // namespace raises it, so that element's subtree is passed over. The end tag that takes
        // depth to -1 is the closing query tag, where parsing stops.
        for (int depth = 0; depth >= 0; ) {
            int eventType = parser.next();

            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    String namespace = parser.getNamespace();

                    if (depth != 0 || !namespace.equals("toktv:protocol:room#tokens")) {
                        depth++;
                        continue;
                    }

                    if ("room".equals(name)) {
                        rooms.add(RoomXml.parseRoom(parser));
                        // This will take us back down to depth 0
                        continue;
                    }

                    depth++;

                    break;
                }

                case XmlPullParser.END_TAG: {
                    depth--;
                    break;
                }
            }
        }

        RoomsResult result = new RoomsResult();
        // The array is always allocated, so a query with no room children gives an empty array
        // rather than null.
        result.rooms = rooms.toArray(new RoomInfo[rooms.size()]);

        return result;
    }
}
