/*
 * Maps capability strings from the extended roster protocol to enum constants and back.
 * ExtRosterParser decodes the name attribute of each capability element, and ExtRosterUser encodes
 * them again when rebuilding XML.
 */
package tv.tok.xmpp.extroster;

import tv.tok.util.StringUtils2;

public enum ExtRosterCapability {
    CHAT,
    CHAT_PTT,
    CHAT_SOUNDS,
    CHAT_PICTURES,
    TALK,
    TALK_WEBRTC,
    TALK_S2V,
    BOT,
    PERMANENT;

    /**
     * Null or empty input returns null, as does any string without a case. Matching uses
     * String.equals, so it is exact and case-sensitive: "talk.webrtc" gives TALK_WEBRTC, while
     * "Talk" or " talk" gives null, which is why callers trim first.
     */
    static public ExtRosterCapability decode(String s) {
        if (!StringUtils2.isEmpty(s)) {
            switch (s) {
                case "chat":
                    return CHAT;
                case "chat.ptt":
                    return CHAT_PTT;
                case "chat.sounds":
                    return CHAT_SOUNDS;
                case "chat.pictures":
                    return CHAT_PICTURES;
                case "talk":
                    return TALK;
                case "talk.webrtc":
                    return TALK_WEBRTC;
                case "talk.s2v":
                    return TALK_S2V;
                case "permanent":
                    return PERMANENT;
            }
        }
        return null;
    }

    static public String encode(ExtRosterCapability c) {
        // A null capability encodes to null, and callers skip null results rather than emitting an
        // empty name.
        if (c == null) {
            return null;
        } else {
            switch (c) {
                case CHAT:
                    return "chat";
                case CHAT_PTT:
                    return "chat.ptt";
                case CHAT_SOUNDS:
                    return "chat.sounds";
                case CHAT_PICTURES:
                    return "chat.pictures";
                case TALK:
                    return "talk";
                case TALK_WEBRTC:
                    return "talk.webrtc";
                case TALK_S2V:
                    return "talk.s2v";
                case PERMANENT:
                    return "permanent";
                default:
                    return null;
            }
        }
    }
}
