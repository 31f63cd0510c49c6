/*
 * Turns the JSON objects received from the Janus connection into one message shape with a type,
 * feed id, medium, payload and transaction, through three factories for status, event and response
 * objects. Each factory swallows JSONException, so a missing key leaves that field and every field
 * read after it null instead of failing the call.
 */
package tv.tok.conference.janus;

import org.json.JSONException;
import org.json.JSONObject;

public class JanusMessage {

    private String feedId;
    private String medium;
    private String status;
    private String type;
    /**
     * Set only by fromResponse, and only when the response type is "error".
     */
    private Error error;
    private JSONObject payload;
    private String transaction;

    public JanusMessage() { }

    public String getFeedId() {
        return this.feedId;
    }

    public String getMedium() {
        return this.medium;
    }

    public String getType() {
        return this.type;
    }

    public JSONObject getPayload() {
        return this.payload;
    }

    public String getTransaction() {
        return this.transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    /**
     * Reads status, feed and medium in that order; only when all three are present are type
     * ("webrtc") and payload (the whole object) set. Example:
     * {"status":"up","feed":"a","medium":"audio"} gives feed "a", medium "audio", type "webrtc".
     */
    public static JanusMessage fromStatus(JSONObject status) {
        JanusMessage message = new JanusMessage();

        try {
            message.status = status.getString("status");
            message.feedId = status.getString("feed");
            message.medium = status.getString("medium");
            message.type = "webrtc";

            message.payload = status;
        } catch (JSONException e) {

        }

        return message;
    }

    /**
     * Feed id and medium come from the nested "feed" object, while the type is the top-level
     * "event" string, such as "new", "gone" or "subscribe".
     */
    public static JanusMessage fromEvent(JSONObject response) {
        JanusMessage message = new JanusMessage();

        try {
            JSONObject feed = response.getJSONObject("feed");

            message.feedId = feed.getString("feed");
            message.medium = feed.getString("medium");
            message.type = response.getString("event");

            message.payload = response;
        } catch (JSONException e) {

        }

        return message;
    }

    public static JanusMessage fromResponse(JSONObject response) {
        JanusMessage message = new JanusMessage();

        // Set before parsing, so an error response, or one with no "response" key, keeps the whole
        // object as its payload.
        message.payload = response;

        try {
            String responseType = response.getString("response");

            JSONObject payload;
            try {
                payload = response.getJSONObject("payload");
            } catch (JSONException e) {
                payload = null;
            }

            JSONObject originatingCall;
            try {
                originatingCall = response.getJSONObject("originating_call");
            } catch (JSONException e) {
                originatingCall = null;
            }

            if (responseType.equals("error")) {

                message.type = "error";
                message.error = new UnknownError();
            } else {
                message.type = responseType;
                message.payload = payload;
            }

            // The transaction is the request name of the originating call. For example,
            // {"response":"publish","originating_call":{"request":"publish"}} yields type
            // "publish" and transaction "publish".
            if (originatingCall != null) {
                String req = originatingCall.getString("request");
                message.transaction = req;
            }
        } catch (JSONException e) {

        }

        return message;
    }
}
