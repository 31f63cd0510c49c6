package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the TokTv conference server the calls' media sessions log in to, which can't be had:
 * a websocket server (wss, the backend's certificate) speaking the SDK's JSON signalling. Run from
 * the project directory with the hosts file as argument, it listens on the hosts file's address at
 * the port of the "conference" member of stubs/prosody/jeeves.json, whose secret checks the room
 * tokens jeeves signs (channel:signature:username). It keeps each room's participants and their
 * published feeds: "login" joins the token's room and lists the feeds there ("new" events),
 * "publish" keeps the offer and answers it, "subscribe" offers a feed as its publisher offered it,
 * "unsubscribe" of an own feed, "logout" and a closed socket tell the others it is "gone", and
 * "broadcast" goes to the others. It forwards no media: the SDP it writes only mirrors the offers.
 */
public final class ConferenceServer {
    private static final Path CONFIG = Paths.get("stubs/prosody/jeeves.json");

    /** Rooms by channel; all state is guarded by the map. */
    private static final Map<String, List<Peer>> rooms = new HashMap<>();

    private static String secret;

    private ConferenceServer() {
    }

    public static void main(String[] args) throws Exception {
        JsonObject conference = new JsonParser().parse(new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("conference");
        secret = conference.get("secret").getAsString();
        int port = conference.get("port").getAsInt();
        Path hosts = args.length > 0 ? Paths.get(args[0]) : Paths.get("stubs/backend/hosts");
        InetAddress address = InetAddress.getByName(Files.readAllLines(hosts).stream()
                .filter(line -> !line.trim().isEmpty() && !line.startsWith("#")).findFirst().get().trim().split("\\s+")[0]);
        SSLServerSocket server = (SSLServerSocket) ClubBackend.sslContext().getServerSocketFactory().createServerSocket();
        try {
            server.bind(new InetSocketAddress(address, port));
        } catch (BindException taken) {
            System.out.println("ConferenceServer: port " + port + " is already taken (another instance running?); exiting");
            System.exit(0);
        }
        System.out.println("ConferenceServer: listening on " + address.getHostAddress() + " port " + port + " (wss)");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket), "conference " + socket.getPort()).start();
        }
    }

    private static final class Peer {
        final OutputStream out;
        String room;
        String user;
        /** Published offers by medium. */
        final Map<String, String> feeds = new LinkedHashMap<>();

        Peer(OutputStream out) {
            this.out = out;
        }

        void send(JsonObject message) {
            byte[] payload = message.toString().getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x81);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) frame.write((int) ((long) payload.length >> shift) & 0xff);
            }
            frame.write(payload, 0, payload.length);
            synchronized (out) {
                try {
                    out.write(frame.toByteArray());
                    out.flush();
                } catch (IOException gone) {
                    // the reader sees the socket go
                }
            }
        }
    }

    private static void serve(Socket socket) {
        Peer peer = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            }
            OutputStream out = s.getOutputStream();
            if (key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            peer = new Peer(out);
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int head = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) length = in.readUnsignedShort();
                else if (length == 127) length = in.readLong();
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) in.readFully(mask);
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    synchronized (out) {
                        out.write(new byte[] {(byte) 0x88, 0});
                        out.flush();
                    }
                    return;
                } else if (opcode == 9) {
                    synchronized (out) {
                        out.write(new byte[] {(byte) 0x8a, (byte) payload.length});
                        out.write(payload);
                        out.flush();
                    }
                } else if (opcode == 0 || opcode == 1) {
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        handle(peer, new JsonParser().parse(message.toString("UTF-8")).getAsJsonObject());
                        message.reset();
                    }
                }
            }
        } catch (EOFException closed) {
            // the client went
        } catch (Exception e) {
            System.err.println("ConferenceServer: " + e);
        } finally {
            if (peer != null) leave(peer);
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new EOFException();
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void handle(Peer peer, JsonObject request) {
        String name = string(request, "request");
        JsonObject call = new JsonObject();
        call.addProperty("request", name);
        call.addProperty("transaction", string(request, "transaction"));
        synchronized (rooms) {
            if (peer.room == null && !"login".equals(name)) {
                peer.send(reply("error", call, error("not logged in")));
                return;
            }
            switch (name == null ? "" : name) {
                case "login": {
                    String[] token = String.valueOf(string(request, "token")).split(":", 3);
                    if (peer.room != null || token.length < 3 || !token[1].equals(sign(token[0] + ":" + token[2]))) {
                        peer.send(reply("error", call, error("invalid token")));
                        return;
                    }
                    peer.room = token[0];
                    peer.user = token[2];
                    List<Peer> room = rooms.computeIfAbsent(peer.room, r -> new ArrayList<>());
                    room.add(peer);
                    peer.send(reply("login", call, new JsonObject()));
                    for (Peer other : room) {
                        if (other == peer) continue;
                        for (String medium : other.feeds.keySet()) peer.send(feedEvent("new", other.user, medium));
                    }
                    return;
                }
                case "publish": {
                    String medium = string(request, "medium");
                    JsonObject jsep = request.getAsJsonObject("jsep");
                    if (medium == null || jsep == null || string(jsep, "sdp") == null) {
                        peer.send(reply("error", call, error("no offer")));
                        return;
                    }
                    boolean republished = peer.feeds.containsKey(medium);
                    peer.feeds.put(medium, string(jsep, "sdp"));
                    JsonObject payload = new JsonObject();
                    payload.add("jsep", jsep("answer", answer(string(jsep, "sdp"))));
                    peer.send(reply("publish", call, payload));
                    if (!republished) others(peer, feedEvent("new", peer.user, medium));
                    return;
                }
                case "subscribe": {
                    String feed = string(request, "feed");
                    String medium = string(request, "medium");
                    Peer publisher = publisher(peer.room, feed, medium);
                    if (publisher == null) {
                        peer.send(reply("error", call, error("no such feed")));
                        return;
                    }
                    JsonObject payload = new JsonObject();
                    payload.addProperty("feed", feed);
                    payload.addProperty("medium", medium);
                    payload.add("jsep", jsep("offer", offer(publisher.feeds.get(medium))));
                    peer.send(reply("subscribe", call, payload));
                    return;
                }
                case "unsubscribe": {
                    // without a feed: the client's own publication ends
                    String medium = string(request, "medium");
                    if (string(request, "feed") == null && peer.feeds.remove(medium) != null) {
                        others(peer, feedEvent("gone", peer.user, medium));
                    }
                    peer.send(reply("unsubscribe", call, new JsonObject()));
                    return;
                }
                case "sdp":
                case "candidate":
                    // the subscriber's answer and the ICE candidates: nothing to connect here
                    peer.send(reply(name, call, new JsonObject()));
                    return;
                case "broadcast": {
                    JsonObject message = new JsonObject();
                    message.add("broadcast", request.get("broadcast"));
                    others(peer, message);
                    return;
                }
                case "logout":
                    peer.send(reply("logout", call, new JsonObject()));
                    leave(peer);
                    return;
                default:
                    peer.send(reply("error", call, error("unknown request")));
            }
        }
    }

    /** The peer's feeds are gone for the others in its room. */
    private static void leave(Peer peer) {
        synchronized (rooms) {
            List<Peer> room = peer.room != null ? rooms.get(peer.room) : null;
            if (room == null || !room.remove(peer)) return;
            for (String medium : peer.feeds.keySet()) others(peer, feedEvent("gone", peer.user, medium));
            peer.feeds.clear();
            if (room.isEmpty()) rooms.remove(peer.room);
        }
    }

    private static void others(Peer peer, JsonObject message) {
        for (Peer other : rooms.getOrDefault(peer.room, new ArrayList<>())) {
            if (other != peer) other.send(message);
        }
    }

    private static Peer publisher(String room, String feed, String medium) {
        for (Peer other : rooms.getOrDefault(room, new ArrayList<>())) {
            if (other.user.equals(feed) && other.feeds.containsKey(medium)) return other;
        }
        return null;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server receives what the publisher sends: each sending section answered as receive-only. */
    private static String answer(String offer) {
        StringBuilder sdp = new StringBuilder();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("a=ssrc:") || line.startsWith("a=msid")) continue;
            if (line.equals("a=sendrecv") || line.equals("a=sendonly")) line = "a=recvonly";
            else if (line.equals("a=recvonly")) line = "a=inactive";
            else if (line.equals("a=setup:actpass")) line = "a=setup:active";
            sdp.append(line).append("\r\n");
        }
        return sdp.toString();
    }

    /** A subscriber is offered the publisher's sections, send-only, with its streams' msid. */
    private static String offer(String published) {
        StringBuilder sdp = new StringBuilder();
        for (String line : published.split("\r?\n")) {
            if (line.equals("a=sendrecv")) line = "a=sendonly";
            else if (line.equals("a=recvonly")) line = "a=inactive";
            sdp.append(line).append("\r\n");
        }
        return sdp.toString();
    }

    private static JsonObject reply(String response, JsonObject call, JsonObject payload) {
        JsonObject reply = new JsonObject();
        reply.addProperty("response", response);
        reply.add("payload", payload);
        reply.add("originating_call", call);
        return reply;
    }

    private static JsonObject feedEvent(String event, String feed, String medium) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        JsonObject f = new JsonObject();
        f.addProperty("feed", feed);
        f.addProperty("medium", medium);
        message.add("feed", f);
        return message;
    }

    private static JsonObject jsep(String type, String sdp) {
        JsonObject jsep = new JsonObject();
        jsep.addProperty("type", type);
        jsep.addProperty("sdp", sdp);
        return jsep;
    }

    private static JsonObject error(String reason) {
        JsonObject payload = new JsonObject();
        payload.addProperty("reason", reason);
        return payload;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
