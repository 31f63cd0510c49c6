/*
 * IQ holding the rooms that RoomQueryProvider parsed. When serialized, it writes each room inside
 * the query element through RoomXml.writeRoom, and a null rooms array gives an empty query.
 */
package tv.tok.xmpp.room2;

import org.jivesoftware.smack.packet.IQ;

public class RoomsResult extends IQ {
    RoomInfo[] rooms;

    RoomsResult() {
        super("query", "toktv:protocol:room#tokens");
    }

    public RoomInfo[] getRooms() {
        return rooms;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();

        if (rooms != null) {
            for (RoomInfo room : rooms) {
                RoomXml.writeRoom(room, xml);
            }
        }

        return xml;
    }
}
