package tv.tok.conference.janus;

/**
 * Receives the server's reply to one request sent through JanusConnection, on the socket's reader
 * thread.
 */
interface JanusResponseCallback {

    void onResponse(JanusMessage message);
}
