package tv.tok.conference.janus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import okio.Buffer;
import tv.tok.AppGlobals;

/**
 * The websocket to the conference server and its JSON dialect. Every request is an object with
 * "request" (login, logout, publish, subscribe, unsubscribe, sdp, candidate, broadcast) and a
 * "transaction" id. Replies carry "response", "payload" and "originating_call" (the request they
 * answer), and go to the callback registered for that request. Messages with "event", "status"
 * or "broadcast" go to the listener.
 */
class JanusConnection {

    private static final String TAG = AppGlobals.logTag + ".JanusConnection";

    private final String url;
    private final String token;

    private volatile JanusConnectionListener listener;

    /**
     * Writes happen here, one at a time and never on the caller's thread, which may be the main
     * thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private WebSocketCall call;
    private WebSocket webSocket;
    private volatile boolean closed = false;
    private volatile boolean loggedIn = false;
    private int nextTransaction = 0;

    /**
     * Requests sent and not yet answered, oldest first. Guarded by itself.
     */
    private final List<PendingRequest> pending = new ArrayList<>();

    JanusConnection(TOKWebRTC webRtc, String url, String token) {
        this.listener = webRtc;
        this.url = url;
        this.token = token;
    }

    void setListener(JanusConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the socket. onWebsocketConnected() follows once it is open.
     */
    synchronized void connect() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        // The socket stays idle between signalling messages, so reads never time out.
        client.setReadTimeout(0, TimeUnit.MILLISECONDS);

        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A URL that does not parse fails like a socket that cannot connect.
            AppGlobals.logDebugWithError(TAG, "Bad server URL: " + url, e);
            JanusConnectionListener l = listener;
            if (l != null) {
                l.onWebsocketError();
            }
            finished();
            return;
        }
        call = WebSocketCall.create(client, request);
        call.enqueue(new SocketListener());
    }

    /**
     * Closes the socket, or cancels it while it is still opening. Unanswered callbacks are
     * dropped.
     */
    synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;

        synchronized (pending) {
            pending.clear();
        }

        final WebSocket socket = webSocket;
        webSocket = null;
        if (socket == null) {
            if (call != null) {
                call.cancel();
            }
        } else {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket.close(1000, "logout");
                    } catch (IOException | IllegalStateException e) {
                        AppGlobals.logDebug(TAG, "close: " + e);
                    }
                }
            });
        }
        sender.shutdown();
    }

    /**
     * The socket is gone: later requests are dropped and the sender thread ends.
     */
    private void finished() {
        synchronized (this) {
            closed = true;
            webSocket = null;
        }
        synchronized (pending) {
            pending.clear();
        }
        sender.shutdown();
    }

    void login(JanusResponseCallback callback) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("token", token);
        send("login", request, callback);
    }

    void logout(JanusResponseCallback callback) {
        send("logout", new HashMap<String, Object>(), callback);
    }

    /**
     * Publishes this client's offer for a medium: "audio", "mix" or "video".
     */
    void publish(String medium, HashMap<String, Object> jsep, JanusResponseCallback callback) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("medium", medium);
        request.put("jsep", jsep);
        send("publish", request, callback);
    }

    void subscribe(String feed, String medium, JanusResponseCallback callback) {
        send("subscribe", feedRequest(feed, medium), callback);
    }

    /**
     * A null feed means one of this client's own publications.
     */
    void unsubscribe(String feed, String medium, JanusResponseCallback callback) {
        send("unsubscribe", feedRequest(feed, medium), callback);
    }

    void sendSdp(String feed, String medium, HashMap<String, Object> jsep, JanusResponseCallback callback) {
        HashMap<String, Object> request = feedRequest(feed, medium);
        request.put("jsep", jsep);
        send("sdp", request, callback);
    }

    /**
     * The candidate is {"sdpMLineIndex", "sdpMid", "candidate"}, or {"completed": "true"}.
     */
    void sendCandidate(String feed, String medium, HashMap<String, Object> candidate, JanusResponseCallback callback) {
        HashMap<String, Object> request = feedRequest(feed, medium);
        request.put("candidate", candidate);
        send("candidate", request, callback);
    }

    /**
     * Relayed by the server to the other participants, who get it through onBroadcast.
     */
    void broadcast(HashMap<String, Object> message) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("broadcast", message);
        send("broadcast", request, null);
    }

    private HashMap<String, Object> feedRequest(String feed, String medium) {
        HashMap<String, Object> request = new HashMap<>();
        if (feed != null) {
            request.put("feed", feed);
        }
        request.put("medium", medium);
        return request;
    }

    /**
     * Requests made before the socket is open, or after it is closed, are dropped with their
     * callback.
     */
    private void send(String name, HashMap<String, Object> fields, JanusResponseCallback callback) {
        final JSONObject json = new JSONObject(fields);

        synchronized (this) {
            if (closed || webSocket == null) {
                AppGlobals.logDebug(TAG, "Not connected, dropping " + name);
                return;
            }
            final WebSocket socket = webSocket;
            final String transaction = name + "-" + (++nextTransaction);

            try {
                json.put("request", name);
                json.put("transaction", transaction);
            } catch (JSONException e) {
                return;
            }

            if (callback != null) {
                synchronized (pending) {
                    pending.add(new PendingRequest(name, transaction, callback));
                }
            }

            sender.execute(new Runnable() {
                @Override
                public void run() {
                    String text = json.toString();
                    AppGlobals.logDebug(TAG, "SEND: " + text);
                    try {
                        socket.sendMessage(RequestBody.create(WebSocket.TEXT, text));
                    } catch (IOException | IllegalStateException e) {
                        AppGlobals.logDebug(TAG, "send failed: " + e);
                        removePending(transaction);
                        JanusConnectionListener l = listener;
                        if (l != null) {
                            l.onWebsocketError();
                        }
                    }
                }
            });
        }
    }

    private void removePending(String transaction) {
        synchronized (pending) {
            Iterator<PendingRequest> it = pending.iterator();
            while (it.hasNext()) {
                if (it.next().transaction.equals(transaction)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * The pending request a reply answers: by its echoed transaction when there is one, else the
     * oldest request of the same name. Null when none matches.
     */
    private PendingRequest takePending(JSONObject originatingCall) {
        if (originatingCall == null) {
            return null;
        }
        String transaction = originatingCall.optString("transaction", null);
        String name = originatingCall.optString("request", null);

        synchronized (pending) {
            Iterator<PendingRequest> it = pending.iterator();
            while (it.hasNext()) {
                PendingRequest request = it.next();
                boolean match = transaction != null ? request.transaction.equals(transaction)
                        : request.name.equals(name);
                if (match) {
                    it.remove();
                    return request;
                }
            }
        }
        return null;
    }

    private void onText(String text) {
        AppGlobals.logDebug(TAG, "RECV: " + text);

        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            AppGlobals.logDebug(TAG, "Not a JSON object: " + text);
            return;
        }

        JanusConnectionListener l = listener;

        if (json.has("response")) {
            PendingRequest request = takePending(json.optJSONObject("originating_call"));
            JanusMessage message = JanusMessage.fromResponse(json);

            // A reply that answers no sent request, while the login is still unanswered, is the
            // login's outcome.
            boolean answersLogin = request == null && !loggedIn;
            if ("login".equals(message.getType())) {
                loggedIn = true;
            }

            if (request != null) {
                request.callback.onResponse(message);
            } else if (answersLogin && l != null) {
                l.onLoginRequest(json);
            }
        } else if (json.has("event")) {
            if (l != null) {
                l.onResponseMessage(json);
            }
        } else if (json.has("status")) {
            if (l != null) {
                l.onEventMessage(json);
            }
        } else if (json.has("broadcast")) {
            JSONObject broadcast = json.optJSONObject("broadcast");
            if (l != null && broadcast != null) {
                l.onBroadcast(broadcast);
            }
        }
    }

    private static class PendingRequest {
        final String name;
        final String transaction;
        final JanusResponseCallback callback;

        PendingRequest(String name, String transaction, JanusResponseCallback callback) {
            this.name = name;
            this.transaction = transaction;
            this.callback = callback;
        }
    }

    private class SocketListener implements WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (JanusConnection.this) {
                if (closed) {
                    // Opened after close(): nobody wants it any more.
                    try {
                        socket.close(1000, "closed");
                    } catch (IOException | IllegalStateException ignored) {
                    }
                    return;
                }
                webSocket = socket;
                if (listener == null) {
                    // The owner let go of the connection while it was opening.
                    close();
                    return;
                }
            }

            JanusConnectionListener l = listener;
            if (l != null) {
                l.onWebsocketConnected();
            }
        }

        @Override
        public void onFailure(IOException e, Response response) {
            AppGlobals.logDebugWithError(TAG, "Websocket failure", e);
            JanusConnectionListener l = listener;
            if (l != null && !closed) {
                l.onWebsocketError();
            }
            finished();
        }

        @Override
        public void onMessage(ResponseBody message) throws IOException {
            String text = message.string();
            onText(text);
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
            AppGlobals.logDebug(TAG, "Websocket closed: " + code + " " + reason);
            JanusConnectionListener l = listener;
            if (l != null && !closed) {
                l.onWebsocketCompleted();
            }
            finished();
        }
    }
}
