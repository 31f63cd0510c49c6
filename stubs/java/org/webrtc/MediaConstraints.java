// Stand-in for WebRTC's org.webrtc (not loadable here, see PeerConnection): key/value options for creating offers
// and answers. PeerConnection reads OfferToReceiveAudio and OfferToReceiveVideo from them.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** Whether key is set to "true", mandatory entries first. */
    boolean isTrue(String key) {
        List<KeyValuePair> pairs = new ArrayList<>(mandatory);
        pairs.addAll(optional);
        for (KeyValuePair pair : pairs) {
            if (pair.getKey().equals(key)) {
                return "true".equalsIgnoreCase(pair.getValue());
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "mandatory: " + mandatory + ", optional: " + optional;
    }
}
