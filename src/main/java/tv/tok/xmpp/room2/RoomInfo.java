/*
 * Plain holder for one room as RoomXml.parseRoom reads it: the attribute strings, the first janus
 * child, and one array each for token, retract, claim and return entries. After parsing, those
 * arrays are never null but may be empty. The getters return the stored arrays themselves, so
 * writing into a returned array changes this object.
 */
package tv.tok.xmpp.room2;

public class RoomInfo {
    String node;
    String channel;
    String server;
    String port;
    String claimed;
    String role;
    /**
     * Null when the room element had no janus child. When there are several, only the first is
     * parsed.
     */
    JanusInfo janus;
    TokenEntry[] tokens;
    RetractEntry[] retracts;
    ClaimEntry[] claims;
    ReturnEntry[] returns;

    public String getNode() {
        return node;
    }

    public String getChannel() {
        return channel;
    }

    public String getServer() {
        return server;
    }

    public String getPort() {
        return port;
    }

    public JanusInfo getJanus() {
        return janus;
    }

    public String getRole() {
        return role;
    }

    public String getClaimed() {
        return claimed;
    }

    public TokenEntry[] getTokens() {
        return tokens;
    }

    public RetractEntry[] getRetracts() {
        return retracts;
    }

    public ClaimEntry[] getClaims() {
        return claims;
    }

    public ReturnEntry[] getReturns() {
        return returns;
    }

    public static class JanusInfo {
        String token;
        String mode;
        /**
         * Filled from the iceserver children in document order, with empty and repeated values
         * dropped.
         */
        String[] iceServers;

        public String getToken() {
            return token;
        }

        public String getMode() {
            return mode;
        }

        public String[] getIceServers() {
            return iceServers;
        }
    }

    public static class TokenEntry {
        String from;
        String to;

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }

    public static class RetractEntry {
        String from;

        public String getFrom() {
            return from;
        }
    }

    public static class ClaimEntry {
        String from;

        public String getFrom() {
            return from;
        }
    }

    public static class ReturnEntry {
        String from;

        public String getFrom() {
            return from;
        }
    }
}
