/*
 * Reads and writes the room element shared by room events and room query results. parseRoom copies
 * the room's attributes, then gives each top-level child to a helper that reads it and consumes it
 * up to its end tag. writeRoom emits a room element from a RoomInfo. Every parse helper must be
 * called with the parser on its own start tag, and each returns with the parser on the matching
 * end tag.
 */
package tv.tok.xmpp.room2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

class RoomXml {
    /**
     * The parser must be on a room start tag, because the attributes are read before the first
     * call to next. Each value passes through StringUtils2.normalize and then nullIfEmpty before
     * it is stored.
     */
    static RoomInfo parseRoom(XmlPullParser parser) throws XmlPullParserException, IOException {
        RoomInfo room = new RoomInfo();
        room.node = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "node")));
        room.channel = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "channel")));
        room.server = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "server")));
        room.port = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "port")));
        room.role = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "role")));
        room.claimed = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "claimed")));

        List<RoomInfo.TokenEntry> tokens = new ArrayList<RoomInfo.TokenEntry>();
        List<RoomInfo.RetractEntry> retracts = new ArrayList<RoomInfo.RetractEntry>();
        List<RoomInfo.ClaimEntry> claims = new ArrayList<RoomInfo.ClaimEntry>();
        List<RoomInfo.ReturnEntry> returns = new ArrayList<RoomInfo.ReturnEntry>();
        RoomInfo.JanusInfo janus = null;

        // depth starts at 0, rises for each element not handled here and falls on each end tag;
        // reaching -1 means </room> and ends the loop. For <room><x><token/></x></room>, depth
        // goes 1 at x and 2 at the nested token, then 1, 0 and -1, so that token is ignored.
        for (int depth = 0; depth >= 0; ) {
            int eventType = parser.next();

            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    String namespace = parser.getNamespace();

                    // Elements in other namespaces, and anything nested inside an unhandled
                    // element, are skipped by counting alone.
                    if (depth != 0 || !namespace.equals("toktv:protocol:room#tokens")) {
                        depth++;
                        continue;
                    }

                    // Each entry helper consumes its element through the matching end tag, so
                    // depth is not changed and the next child is again read at level 0.
                    if ("token".equals(name)) {
                        tokens.add(parseToken(parser));
                        // This will take us back down to depth 0
                        continue;
                    }
                    else
                    if ("retract".equals(name)) {
                        retracts.add(parseRetract(parser));
                        // This will take us back down to depth 0
                        continue;
                    }
                    else
                    if ("claim".equals(name)) {
                        claims.add(parseClaim(parser));
                        // This will take us back down to depth 0
                        continue;
                    }
                    else
                    if ("return".equals(name)) {
                        returns.add(parseReturn(parser));
                        // This will take us back down to depth 0
                        continue;
                    }
                    else
                    if ("janus".equals(name) && janus == null) {
                        janus = parseJanus(parser);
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

        // All four arrays are created even when no matching child was found. janus stays null when
        // no janus child appeared.
        room.tokens = tokens.toArray(new RoomInfo.TokenEntry[tokens.size()]);
        room.retracts = retracts.toArray(new RoomInfo.RetractEntry[retracts.size()]);
        room.claims = claims.toArray(new RoomInfo.ClaimEntry[claims.size()]);
        room.returns = returns.toArray(new RoomInfo.ReturnEntry[returns.size()]);
        room.janus = janus;

        return room;
    }

    /**
     * The from and to attributes are read while the parser is still on the token start tag, where
     * XmlPullParser exposes attributes. skipElement is called only afterwards.
     */
    private static RoomInfo.TokenEntry parseToken(XmlPullParser parser) throws XmlPullParserException, IOException {
        RoomInfo.TokenEntry token = new RoomInfo.TokenEntry();
        token.from = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "from")));
        token.to = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "to")));

        // Skip this entry
        skipElement(parser);

        return token;
    }

    /**
     * Follows the same pattern as parseToken but reads a single from attribute. Any content inside
     * retract is discarded by skipElement.
     */
    private static RoomInfo.RetractEntry parseRetract(XmlPullParser parser) throws XmlPullParserException, IOException {
        RoomInfo.RetractEntry retract = new RoomInfo.RetractEntry();
        retract.from = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "from")));

        // Skip this entry
        skipElement(parser);

        return retract;
    }

    private static RoomInfo.ClaimEntry parseClaim(XmlPullParser parser) throws XmlPullParserException, IOException {
        RoomInfo.ClaimEntry claim = new RoomInfo.ClaimEntry();
        claim.from = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "from")));

        // Skip this entry
        skipElement(parser);

        return claim;
    }

    private static RoomInfo.ReturnEntry parseReturn(XmlPullParser parser) throws XmlPullParserException, IOException {
        RoomInfo.ReturnEntry ret = new RoomInfo.ReturnEntry();
        ret.from = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "from")));

        // Skip this entry
        skipElement(parser);

        return ret;
    }

    /**
     * Starts on a janus start tag and ends on its end tag. It reads the token and mode attributes
     * first, then collects the iceserver children found directly under janus.
     */
    private static RoomInfo.JanusInfo parseJanus(XmlPullParser parser) throws XmlPullParserException, IOException {
        RoomInfo.JanusInfo janus = new RoomInfo.JanusInfo();
        janus.token = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "token")));
        janus.mode = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getAttributeValue("", "mode")));
        List<String> iceServers = new ArrayList<String>();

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

                    if ("iceserver".equals(name)) {
                        String iceServer = parseIceServer(parser);
                        // Empty results and repeats are dropped while first-seen order is kept, so
                        // iceserver values a, a, b give [a, b].
                        if (!StringUtils2.isEmpty(iceServer) &&
                                !iceServers.contains(iceServer)) {
                            iceServers.add(iceServer);
                        }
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

        janus.iceServers = iceServers.toArray(new String[iceServers.size()]);

        return janus;
    }

    /**
     * Joins only text that sits directly inside iceserver; text in nested elements is ignored
     * because depth is above 0 there. Each chunk is normalized and dropped if empty before it is
     * appended, and the joined result is trimmed. For <iceserver>A<x>B</x>C</iceserver>, the
     * result is the processed A followed by C, without B.
     */
    private static String parseIceServer(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder url = new StringBuilder();

        for (int depth = 0; depth >= 0; ) {
            int eventType = parser.next();

            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    depth++;
                    break;
                }

                case XmlPullParser.END_TAG: {
                    depth--;
                    break;
                }

                case XmlPullParser.TEXT: {
                    if (depth != 0) {
                        break;
                    }

                    String text = StringUtils2.nullIfEmpty(StringUtils2.normalize(parser.getText()));
                    if (text != null) {
                        url.append(text);
                    }

                    break;
                }
            }
        }

        return url.toString().trim();
    }

    /**
     * Consumes events up to and including the end tag that matches the start tag the parser is on,
     * and leaves the parser on that end tag. For <token><x/></token>, the x start raises depth to
     * 1, its end brings it back to 0, and </token> takes it to -1.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        for (int depth = 0; depth >= 0; ) {
            int eventType = parser.next();

            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    depth++;
                    break;
                }

                case XmlPullParser.END_TAG: {
                    depth--;
                    break;
                }
            }
        }
    }

    /**
     * Writes node, channel, server and port, then role, each left out when null. It then writes
     * all tokens, retracts, claims and returns grouped in that order, whatever their order in the
     * source. claimed and janus are not written, so a room that is parsed and then written again
     * loses them.
     */
    static void writeRoom(RoomInfo room, XmlStringBuilder xml) {
        xml.halfOpenElement("room");
        xml.optAttribute("node", room.node);
        xml.optAttribute("channel", room.channel);
        xml.optAttribute("server", room.server);
        xml.optAttribute("port", room.port);
        xml.optAttribute("role", room.role);
        xml.rightAngleBracket();

        if (room.tokens != null) {
            for (RoomInfo.TokenEntry token : room.tokens) {
                xml.halfOpenElement("token");
                xml.optAttribute("from", token.from);
                xml.optAttribute("to", token.to);
                xml.closeEmptyElement();
            }
        }
        if (room.retracts != null) {
            for (RoomInfo.RetractEntry retract : room.retracts) {
                xml.halfOpenElement("retract");
                xml.optAttribute("from", retract.from);
                xml.closeEmptyElement();
            }
        }
        if (room.claims != null) {
            for (RoomInfo.ClaimEntry claim : room.claims) {
                xml.halfOpenElement("claim");
                xml.optAttribute("from", claim.from);
                xml.closeEmptyElement();
            }
        }
        if (room.returns != null) {
            for (RoomInfo.ReturnEntry ret : room.returns) {
                xml.halfOpenElement("return");
                xml.optAttribute("from", ret.from);
                xml.closeEmptyElement();
            }
        }

        xml.closeElement("room");
    }
}
