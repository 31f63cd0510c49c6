package tv.tok.conference.janus;

import org.json.JSONObject;

/**
 * Socket state and unsolicited server messages of a JanusConnection. Calls come on the socket's
 * threads.
 */
interface JanusConnectionListener {

    void onWebsocketError();

    void onWebsocketConnected();

    /**
     * The server closed the socket.
     */
    void onWebsocketCompleted();

    /**
     * A reply that answers no pending request while the login is still unanswered, taken as the
     * login's answer.
     */
    void onLoginRequest(JSONObject response);

    /**
     * A {"status", "feed", "medium"} message.
     */
    void onEventMessage(JSONObject response);

    /**
     * An {"event", "feed": {"feed", "medium"}} message.
     */
    void onResponseMessage(JSONObject response);

    /**
     * The object another participant sent with a broadcast request.
     */
    void onBroadcast(JSONObject response);
}
