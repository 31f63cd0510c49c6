/*
 * Turns an event element in the toktv:protocol:room#tokens namespace into a RoomEvent, once
 * register has added this provider to Smack's ProviderManager. parseEvent walks the event's
 * children and hands a top-level room child to RoomXml.parseRoom. It passes over everything else.
 */
package tv.tok.xmpp.room2;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoomEventProvider extends ExtensionElementProvider {
    @Override
    public Element parse(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {
        return parseEvent(parser, i);
    }

    public static void register() {
        ProviderManager.addExtensionProvider("event", "toktv:protocol:room#tokens", new RoomEventProvider());
    }

    private RoomEventProvider() {

    }

    public RoomEvent parseEvent(XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        RoomEvent event = new RoomEvent();

        // depth counts the open elements below event. Any element that is not a top-level room in
        // this namespace raises it, so that element's subtree is ignored. The end tag that brings
        // depth to -1 is the closing event tag, where the loop stops.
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
                        // If several room children appear, each one replaces the one before it, so
                        // only the last is kept.
                        event.room = RoomXml.parseRoom(parser);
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

        return event;
    }
}
