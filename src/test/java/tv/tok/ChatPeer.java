package tv.tok;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

import tv.tok.xmpp.accesstoken.AccessTokenRequest;
import tv.tok.xmpp.accesstoken.AccessTokenResult;
import tv.tok.xmpp.extroster.ExtRosterCapability;
import tv.tok.xmpp.loginmessage.ClientInfoRequest;

/**
 * The other user of a chat in the tests: a seeded club user (password 123456) signed in to the
 * TokTv service with a plain Smack connection, as the SDK of another phone would be: the club
 * backend's token gives the account (registration#accesstoken), which then logs in. The messages
 * it receives are kept.
 */
public final class ChatPeer implements AutoCloseable {

    public final XMPPTCPConnection connection;
    public final String jid;
    private final List<Message> received = new ArrayList<>();
    private String friend;

    private ChatPeer(XMPPTCPConnection connection, String jid) {
        this.connection = connection;
        this.jid = jid;
    }

    public static ChatPeer signIn(String phone) throws Exception {
        XMPPTCPConnection anonymous = new XMPPTCPConnection(configuration().build());
        anonymous.connect();
        anonymous.loginAnonymously();
        AccessTokenResult account;
        try {
            account = (AccessTokenResult) anonymous.createPacketCollectorAndSend(
                    new AccessTokenRequest(clubToken(phone))).nextResultOrThrow();
        } finally {
            anonymous.disconnect();
        }
        return connect(account.getJid(), account.getPassword());
    }

    /** Signs the account in, as its phone's SDK does. */
    public static ChatPeer connect(String jid, String password) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration()
                .setUsernameAndPassword(XmppStringUtils.parseLocalpart(jid), password)
                .setResource("peer").setSendPresence(false).build());
        ChatPeer peer = new ChatPeer(connection, jid);
        connection.addAsyncStanzaListener((Stanza stanza) -> {
            synchronized (peer.received) {
                peer.received.add((Message) stanza);
            }
        }, StanzaTypeFilter.MESSAGE);
        connection.connect();
        connection.login();
        // as the other phone's SDK does after its sign-in: the service learns what its client can do, then the
        // others see it online (and ask the service for its details)
        connection.createPacketCollectorAndSend(new ClientInfoRequest(java.util.Arrays.asList(ExtRosterCapability.CHAT,
                ExtRosterCapability.CHAT_PTT, ExtRosterCapability.CHAT_SOUNDS, ExtRosterCapability.CHAT_PICTURES), null))
                .nextResultOrThrow();
        connection.sendStanza(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available));
        return peer;
    }

    private static XMPPTCPConnectionConfiguration.Builder configuration() {
        return XMPPTCPConnectionConfiguration.builder().setServiceName(TokTvServers.DOMAIN).setHost(TokTvServers.DOMAIN)
                .setPort(5222).setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.disabled);
    }

    /** Logs the club user in at the backend stand-in, as the app does, and gives the token. */
    private static String clubToken(String phone) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://club-backend.example/users/login/" + phone
                + "/e10adc3949ba59abbe56e057f20f883e").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().close();
        try (InputStream in = http.getInputStream()) {
            JsonObject reply = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.getAsJsonObject("tag").get("token").getAsString();
        }
    }

    /** The first message received that matches, waiting (with the main looper running) for up to 10 s. */
    public Message await(Predicate<Message> matches) throws InterruptedException {
        return TokTvServers.waitFor(() -> {
            synchronized (received) {
                for (Message message : received) {
                    if (matches.test(message)) return message;
                }
            }
            return null;
        });
    }

    /** Whether a matching message has been received already. */
    public boolean received(Predicate<Message> matches) {
        synchronized (received) {
            for (Message message : received) {
                if (matches.test(message)) return true;
            }
        }
        return false;
    }

    public void send(Message message) throws Exception {
        connection.sendStanza(message);
    }

    /**
     * Asks the user to be friends (a roster subscription), as the phone's SDK does; the user's SDK accepts and
     * the service asks back, so both are friends. Closing ends the friendship: each test starts without it.
     */
    public void befriend(String jid) throws Exception {
        friend = jid;
        Roster.getInstanceFor(connection).createEntry(jid, null, null);
    }

    @Override
    public void close() throws Exception {
        RosterEntry entry = friend != null ? Roster.getInstanceFor(connection).getEntry(friend) : null;
        if (entry != null) {
            Roster.getInstanceFor(connection).removeEntry(entry);
        }
        connection.disconnect();
    }
}
