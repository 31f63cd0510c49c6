// Stand-in for WebRTC's org.webrtc (the served libjingle is older than the code and its native engine can't load
// on the JVM): an SDP text and whether it is an offer or an answer.
package org.webrtc;

public class SessionDescription {

    public enum Type {
        OFFER,
        ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    public String toString() {
        return type + ": " + description;
    }
}
