/*
 * Holds the room carried by an incoming event extension element. RoomEventProvider fills the
 * package-private room field while parsing, and toXML writes it back out through
 * RoomXml.writeRoom.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class RoomEvent implements ExtensionElement {
    RoomInfo room;

    RoomEvent() {

    }

    public RoomInfo getRoom() {
        return room;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();

        // With no room, the event serializes as an event element with no children.
        if (room != null) {
            RoomXml.writeRoom(room, xml);
        }

        xml.closeElement(this);
        return xml.toString();
    }

    @Override
    public String getElementName() {
        return "event";
    }

    @Override
    public String getNamespace() {
        return "toktv:protocol:room#tokens";
    }
}
