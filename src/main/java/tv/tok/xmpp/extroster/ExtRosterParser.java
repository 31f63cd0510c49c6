/*
 * Turns an extended-roster item element into an ExtRosterUser, or into null when the item is
 * dropped. parseItem picks a path from the jid and type attributes. parseUser walks the item's
 * direct children for the name, avatar, subscription and capabilities elements. parseCapabilities
 * consumes the capabilities element. Each method leaves the parser just past the end tag of the
 * element it started on, so the caller's own depth count stays balanced.
 */
package tv.tok.xmpp.extroster;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

class ExtRosterParser {
    static RosterItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        RosterItem rosterItem = null;
        // Both attributes are read before any next() call, so the parser must be positioned on the
        // item start tag.
        String jid = parser.getAttributeValue("", "jid");
        String type = parser.getAttributeValue("", "type");
        // A jid is needed for both the user and the bot types; the bot flag is the only difference
        // between the two branches.
        if (!StringUtils2.isEmpty(jid) && "user".equals(type)) {
            rosterItem = parseUser(parser);
            if (rosterItem != null) {
                ((ExtRosterUser)rosterItem).bot = false;
            }
        } else if (!StringUtils2.isEmpty(jid) && "bot".equals(type)) {
            rosterItem = parseUser(parser);
            if (rosterItem != null) {
                ((ExtRosterUser)rosterItem).bot = true;
            }
        } else {
            // A missing jid or any other type skips the whole item, using the same depth walk, and
            // the method returns null.
            int depth = 0;
            while (depth >= 0) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
            }
        }
        if (rosterItem != null) {
            // The jid is set here, not in parseUser, so it is filled in only for items that
            // survive the subscription filter.
            rosterItem.jid = jid;
        }
        return rosterItem;
    }

    private static ExtRosterUser parseUser(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        ExtRosterUser item = new ExtRosterUser();
        // BOTH is the default, so an item with no subscription element, or one with a missing or
        // empty value, is kept as a full friend.
        item.friendStatus = ExtRosterUser.FriendStatus.BOTH;
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String ns = parser.getNamespace();
                // Only direct children (depth 0) in the extroster namespace are read; a name
                // element nested deeper falls through to the final branch and is skipped.
                if (depth == 0 && ns.equals("toktv:protocol:extroster") && tag.equals("name")) {
                    item.firstName = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "first")));
                    item.lastName = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "last")));
                    item.nickName = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "nick")));
                    // The name element's end tag will decrement depth, so the increment here keeps
                    // the count balanced.
                    depth++;
                } else if (depth == 0 && ns.equals("toktv:protocol:extroster") && tag.equals("avatar")) {
                    item.avatarUrl = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "url")));
                    depth++;
                } else if (depth == 0 && ns.equals("toktv:protocol:extroster") && tag.equals("subscription")) {
                    String s = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "value")));
                    if (s != null) {
                        switch (s) {
                            case "both": item.friendStatus = ExtRosterUser.FriendStatus.BOTH; break;
                            case "from": item.friendStatus = ExtRosterUser.FriendStatus.FROM; break;
                            case "to": item.friendStatus = ExtRosterUser.FriendStatus.TO; break;
                            case "blocked": item.friendStatus = ExtRosterUser.FriendStatus.BLOCKED; break;
                            case "none": item.friendStatus = ExtRosterUser.FriendStatus.NONE; break;
                            // An unrecognised value sets the status to null, so the filter at the
                            // end drops the user, just as it drops BLOCKED.
                            default: item.friendStatus = null;
                        }
                    }
                    depth++;
                } else if (depth == 0 && ns.equals("toktv:protocol:extroster") && tag.equals("capabilities")) {
                    // consumes the whole <capabilities> element, including its end tag
                    item.capabilities = parseCapabilities(parser);
                }  else {
                    // Every other start tag, including foreign-namespace or nested ones, raises
                    // depth so that its end tag is matched and the loop only ends on the item's
                    // own end tag.
                    depth++;
                }
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        // users with an active subscription are kept, and those with none (a user asked for by JID, such as
        // the signed-in user: their profile)
        return (item.friendStatus == ExtRosterUser.FriendStatus.BOTH
                || item.friendStatus == ExtRosterUser.FriendStatus.FROM
                || item.friendStatus == ExtRosterUser.FriendStatus.TO
                || item.friendStatus == ExtRosterUser.FriendStatus.NONE) ? item : null;
    }

    private static List<ExtRosterCapability> parseCapabilities(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        // Starts empty, so a capabilities element with no usable children yields an empty list
        // rather than null.
        List<ExtRosterCapability> capabilityList = new ArrayList<>();
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String ns = parser.getNamespace();
                if (depth == 0 && ns.equals("toktv:protocol:extroster") && tag.equals("capability")) {
                    // A missing name becomes "" and decodes to null. For example, name=" chat "
                    // trims to "chat" and decodes to CHAT.
                    String v = StringUtils2.nullToEmpty(parser.getAttributeValue("", "name")).trim();
                    ExtRosterCapability c = ExtRosterCapability.decode(v);
                    // Unknown names and repeats are dropped, so two children both named chat give
                    // a list holding CHAT once, in first-seen order.
                    if (c != null && !capabilityList.contains(c)) {
                        capabilityList.add(c);
                    }
                }
                // Depth rises for every start tag, matched or not, so the loop exits only on the
                // capabilities end tag.
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return capabilityList;
    }
}
