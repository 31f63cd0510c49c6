package tv.tok.xmpp;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.RosterLoadedListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.bookmarks.BookmarkManager;
import org.jivesoftware.smackx.bookmarks.BookmarkedConference;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.packet.MUCAdmin;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.util.XmppStringUtils;

import tv.tok.AppGlobals;
import tv.tok.MicManager;
import tv.tok.TokTvEnvironment;
import tv.tok.TokTvMessageActivity;
import tv.tok.ads.AdsManager;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.chat.ChatTask;
import tv.tok.chat.GroupChatMember;
import tv.tok.conference.ConferenceManager;
import tv.tok.model.MatchInfo;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.sound.SoundPlayer;
import tv.tok.sound.SoundPreloader;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.StringUtils2;
import tv.tok.variables.CustomVariables;
import tv.tok.xmpp.a.AdvertisingExtension;
import tv.tok.xmpp.a.AdvertisingProvider;
import tv.tok.xmpp.accesstoken.AccessTokenProvider;
import tv.tok.xmpp.accesstoken.AccessTokenRequest;
import tv.tok.xmpp.accesstoken.AccessTokenResult;
import tv.tok.xmpp.b.AttachmentExtension;
import tv.tok.xmpp.b.AttachmentProvider;
import tv.tok.xmpp.chatmarkers.DisplayedElement;
import tv.tok.xmpp.chatmarkers.DisplayedProvider;
import tv.tok.xmpp.delay.DelayInfo;
import tv.tok.xmpp.delay.DelayInfoProvider;
import tv.tok.xmpp.extroster.ExtRosterCapability;
import tv.tok.xmpp.extroster.ExtRosterProvider;
import tv.tok.xmpp.extroster.RosterItem;
import tv.tok.xmpp.extroster.RosterQuery;
import tv.tok.xmpp.extroster.RosterResult;
import tv.tok.xmpp.facebook.FacebookRegistrationProvider;
import tv.tok.xmpp.facebook.FacebookRegistrationRequest;
import tv.tok.xmpp.facebook.FacebookRegistrationResult;
import tv.tok.xmpp.facebooklink.FacebookLinkRequest;
import tv.tok.xmpp.groupphoto.GroupPhotoRequest;
import tv.tok.xmpp.groupphoto.GroupPhotoResponse;
import tv.tok.xmpp.groupphoto.GroupPhotoResponseProvider;
import tv.tok.xmpp.groupphoto2.GroupPhotoProvider;
import tv.tok.xmpp.logactions.LogActionResponse;
import tv.tok.xmpp.logactions.LogActionsProvider;
import tv.tok.xmpp.logactions.LogActionsRequest;
import tv.tok.xmpp.logadvertising.LogAdvertisingRequest;
import tv.tok.xmpp.logemailregistration.LogEmailRegistrationRequest;
import tv.tok.xmpp.logfriends.LogFriendsRequest;
import tv.tok.xmpp.loginmessage.ClientInfoRequest;
import tv.tok.xmpp.loginmessage.LoginMessageProvider;
import tv.tok.xmpp.loginmessage.LoginMessageResponse;
import tv.tok.xmpp.muc.MucAdminQuery;
import tv.tok.xmpp.passwordreset.PasswordResetIq;
import tv.tok.xmpp.profile.ProfileProviders;
import tv.tok.xmpp.profile.ProfileUpdate;
import tv.tok.xmpp.profile.ValidateProfileError;
import tv.tok.xmpp.registrationemail.EmailRegistrationProvider;
import tv.tok.xmpp.registrationemail.EmailRegistrationRequest;
import tv.tok.xmpp.registrationemail.EmailRegistrationResult;
import tv.tok.xmpp.registrationemail.RegistrationEmailException;
import tv.tok.xmpp.room.RoomPlayRequest;
import tv.tok.xmpp.room.SoundElement;
import tv.tok.xmpp.room.SoundProvider;
import tv.tok.xmpp.room.SoundsProvider;
import tv.tok.xmpp.room.SoundsRequest;
import tv.tok.xmpp.room.SoundsResult;
import tv.tok.xmpp.room2.ClaimRequest;
import tv.tok.xmpp.room2.InviteRequest;
import tv.tok.xmpp.room2.RetractRequest;
import tv.tok.xmpp.room2.ReturnRequest;
import tv.tok.xmpp.room2.RoomEvent;
import tv.tok.xmpp.room2.RoomEventProvider;
import tv.tok.xmpp.room2.RoomInfo;
import tv.tok.xmpp.room2.RoomQueryProvider;
import tv.tok.xmpp.room2.RoomsResult;
import tv.tok.xmpp.settings.SettingsProvider;
import tv.tok.xmpp.settings.SettingsRequest;
import tv.tok.xmpp.settings.SettingsResult;
import tv.tok.xmpp.settings.SettingsUpdate;
import tv.tok.xmpp.token.TokenProvider;
import tv.tok.xmpp.token.TokenRequest;
import tv.tok.xmpp.token.TokenResult;
import tv.tok.xmpp.token2.AddTokenRequest;
import tv.tok.xmpp.token2.RemoveTokenRequest;
import tv.tok.xmpp.vars.VarRequest;

/**
 * The XMPP client of the SDK: one connection to the server of the current environment, logged in
 * with the session account. Every request runs on one worker thread, in order; results reach the
 * callbacks on the main thread. The connection is kept open while something holds it (a visible
 * overlay or activity, a running chat task, a ringing service, a conference) and closed a while
 * after the last holder is gone. Incoming stanzas are routed to ChatManager, UserManager and
 * ConferenceManager.
 */
public class TokTvClient {

    private static final String TAG = AppGlobals.logTag + ".TokTvClient";

    /**
     * How long the connection stays open once nothing holds it.
     */
    private static final long IDLE_DISCONNECT_MS = 30000;

    /**
     * Delay before a connection lost while held is opened again.
     */
    private static final long RECONNECT_DELAY_MS = 10000;

    private static final String ATTACHMENTS_NAMESPACE = "toktv:protocol:attachments";

    /**
     * The answer to a request: onSuccess with the result (null for requests without one), or
     * onError.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(Exception e);
    }

    /**
     * Like ResultCallback, with the error type of the operation.
     */
    public interface Callback<T, E> {
        void onSuccess(T result);
        void onError(E error);
    }

    public static class LoginException extends Exception {
        private final boolean wrongCredentials;

        LoginException(String message, Throwable cause, boolean wrongCredentials) {
            super(message, cause);
            this.wrongCredentials = wrongCredentials;
        }

        /**
         * True when the server refused the username and password, rather than failing.
         */
        public boolean isWrongCredentials() {
            return wrongCredentials;
        }
    }

    /**
     * A step run on the worker thread with a logged connection.
     */
    private interface Request<T> {
        T run(XMPPTCPConnection connection) throws Exception;
    }

    private static TokTvClient instance;

    private static boolean providersRegistered = false;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "TOK.tv-TokTvClient");
        }
    });

    private final Set<Object> holders = new HashSet<Object>();

    /**
     * Set and read on the worker thread only.
     */
    private XMPPTCPConnection connection;
    /**
     * Our nickname in the rooms and our JID, read on the stanza threads too.
     */
    private volatile String localPart;
    private volatile String bareJid;

    private final Runnable idleDisconnect = new Runnable() {
        @Override
        public void run() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (isIdle()) {
                        close();
                    }
                }
            });
        }
    };

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            connectIfHeld();
        }
    };

    public TokTvClient(Context context) {
        this.context = context.getApplicationContext();
        registerProviders();
    }

    public static TokTvClient getInstance() {
        return instance;
    }

    public static void setInstance(TokTvClient client) {
        instance = client;
    }

    /**
     * The JID local part of a username (XEP-0106), e.g. "bob@mail.com" gives "bob\40mail.com".
     */
    public static String escapeUsername(String username) {
        return username != null ? XmppStringUtils.escapeLocalpart(username) : null;
    }

    public static String unescapeUsername(String localPart) {
        return localPart != null ? XmppStringUtils.unescapeLocalpart(localPart) : null;
    }

    /**
     * The parsers of the SDK's own elements, registered once per process.
     */
    private static synchronized void registerProviders() {
        if (providersRegistered) {
            return;
        }
        providersRegistered = true;
        AdvertisingProvider.register();
        AccessTokenProvider.register();
        AttachmentProvider.register();
        DisplayedProvider.register();
        DelayInfoProvider.register();
        ExtRosterProvider.register();
        FacebookRegistrationProvider.register();
        GroupPhotoResponseProvider.register();
        GroupPhotoProvider.registerProvider();
        LogActionsProvider.registerProvider();
        LoginMessageProvider.registerProvider();
        ProfileProviders.register();
        EmailRegistrationProvider.register();
        SoundProvider.register();
        SoundsProvider.register();
        RoomEventProvider.register();
        RoomQueryProvider.register();
        SettingsProvider.register();
        TokenProvider.register();
    }

    // HOLDERS --------------------------------------------------------------------------------------

    public void register(Service service) {
        hold(service);
    }

    public void unregister(Service service) {
        release(service);
    }

    public void registerTask(ChatTask task) {
        hold(task);
    }

    public void unregisterTask(ChatTask task) {
        release(task);
    }

    /**
     * The overlay (OverlayView, private to tv.tok) of a visible activity.
     */
    public void addOverlay(View overlay) {
        hold(overlay);
    }

    public void removeOverlay(View overlay) {
        release(overlay);
    }

    public void onActivityStart(Activity activity) {
        hold(activity);
    }

    public void onActivityStop(Activity activity) {
        release(activity);
    }

    /**
     * The conference of ConferenceManager keeps the connection open until it ends.
     */
    public void registerConference(Object conference) {
        hold(conference);
    }

    public void unregisterConference(Object conference) {
        release(conference);
    }

    private void hold(Object holder) {
        synchronized (holders) {
            holders.add(holder);
        }
        mainHandler.removeCallbacks(idleDisconnect);
        connectIfHeld();
    }

    private void release(Object holder) {
        boolean idle;
        synchronized (holders) {
            holders.remove(holder);
            idle = holders.isEmpty();
        }
        if (idle) {
            scheduleIdleDisconnect();
        }
    }

    private boolean isIdle() {
        synchronized (holders) {
            return holders.isEmpty();
        }
    }

    private void scheduleIdleDisconnect() {
        mainHandler.removeCallbacks(idleDisconnect);
        mainHandler.postDelayed(idleDisconnect, IDLE_DISCONNECT_MS);
    }

    /**
     * Opens the connection of the session account when something holds it; a failure is retried
     * after a delay.
     */
    private void connectIfHeld() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isIdle() || !UserSession.isLoggedIn()) {
                    return;
                }
                try {
                    requireConnection();
                } catch (Exception e) {
                    Log.w(TAG, "unable to connect", e);
                    mainHandler.removeCallbacks(reconnect);
                    mainHandler.postDelayed(reconnect, RECONNECT_DELAY_MS);
                }
            }
        });
    }

    // CONNECTION ------------------------------------------------------------------------------------

    /**
     * Worker thread only. Returns the logged connection, opening it with the session account when
     * needed.
     */
    private XMPPTCPConnection requireConnection() throws Exception {
        if (connection != null && connection.isAuthenticated()) {
            return connection;
        }
        Account account = UserSession.getCredentials();
        if (account == null) {
            throw new SmackException.NotLoggedInException();
        }
        open(account);
        afterLogin();
        return connection;
    }

    private XMPPTCPConnectionConfiguration.Builder configuration() {
        TokTvEnvironment environment = TokTvEnvironment.getInstance(context);
        return XMPPTCPConnectionConfiguration.builder()
                .setServiceName(environment.getXmppHost())
                .setHost(environment.getXmppHost())
                .setPort(environment.getXmppPort())
                .setResource(environment.getAppId());
    }

    /**
     * Worker thread only. Replaces the current connection with one logged in as the account.
     */
    private void open(Account account) throws Exception {
        close();

        final String accountLocalPart = escapeUsername(account.username);
        final XMPPTCPConnection newConnection = new XMPPTCPConnection(configuration()
                .setUsernameAndPassword(accountLocalPart, account.password)
                .build());

        newConnection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosed() {
                UserManager.resetOnlineStatus(context);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.w(TAG, "connection lost", e);
                UserManager.resetOnlineStatus(context);
                mainHandler.removeCallbacks(reconnect);
                mainHandler.postDelayed(reconnect, RECONNECT_DELAY_MS);
            }
        });
        newConnection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                try {
                    handleMessage((Message) stanza);
                } catch (Exception e) {
                    Log.e(TAG, "unable to handle message " + stanza.getStanzaId(), e);
                }
            }
        }, StanzaTypeFilter.MESSAGE);
        newConnection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                try {
                    handleRoomPresence((Presence) stanza);
                } catch (Exception e) {
                    Log.e(TAG, "unable to handle group chat presence from " + stanza.getFrom(), e);
                }
            }
        }, new AndFilter(StanzaTypeFilter.PRESENCE, new StanzaExtensionFilter("x", "http://jabber.org/protocol/muc#user")));

        final Roster roster = Roster.getInstanceFor(newConnection);
        final RosterListener rosterListener = new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
                refreshRosterUsers(roster, addresses);
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
                refreshRosterUsers(roster, addresses);
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
                for (String address : addresses) {
                    UserManager.markRosterUserRemoved(context, address);
                }
            }

            @Override
            public void presenceChanged(Presence presence) {
                updateOnline(roster, XmppStringUtils.parseBareJid(presence.getFrom()), false);
            }
        };
        // Changes are followed once the roster has loaded; the loaded entries themselves come
        // with the extended roster sync after login, and their presences are reported silently.
        roster.addRosterLoadedListener(new RosterLoadedListener() {
            @Override
            public void onRosterLoaded(Roster loadedRoster) {
                loadedRoster.addRosterListener(rosterListener);
                for (RosterEntry entry : loadedRoster.getEntries()) {
                    updateOnline(loadedRoster, entry.getUser(), true);
                }
            }
        });

        MultiUserChatManager.getInstanceFor(newConnection).addInvitationListener(new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason,
                    String password, Message message) {
                User from = userFromJid(inviter);
                Date date = delayOf(message);
                ChatManager.onGroupInvite(context, from, room.getRoom(), reason, null, null, password,
                        date != null ? date : new Date());
            }
        });

        // set before login, since the stanzas waiting for us arrive right after it
        localPart = accountLocalPart;
        bareJid = accountLocalPart + "@" + TokTvEnvironment.getInstance(context).getXmppHost();
        newConnection.connect();
        try {
            newConnection.login();
        } catch (Exception e) {
            newConnection.disconnect();
            throw e;
        }
        connection = newConnection;
    }

    /**
     * Worker thread only.
     */
    private void close() {
        if (connection != null) {
            XMPPTCPConnection oldConnection = connection;
            connection = null;
            oldConnection.disconnect();
        }
    }

    /**
     * Worker thread only: the steps that follow every login. Each one failing alone is logged.
     */
    private void afterLogin() {
        XMPPTCPConnection c = connection;
        try {
            LoginMessageResponse response = c.createPacketCollectorAndSend(
                    new ClientInfoRequest(capabilities(), CustomVariables.getVariables())).nextResultOrThrow();
            applyLoginMessage(response);
        } catch (Exception e) {
            Log.w(TAG, "unable to load login message", e);
        }
        try {
            // the soundboard is downloaded again only when the set changed
            SoundsResult sounds = c.createPacketCollectorAndSend(new SoundsRequest()).nextResultOrThrow();
            if (sounds.getTimestamp() != SoundPreloader.getTimestamp()) {
                SoundPreloader.setSounds(context, sounds.getSounds(), false, sounds.getTimestamp());
            }
        } catch (Exception e) {
            Log.w(TAG, "unable to load sounds", e);
        }
        try {
            UserManager.syncFriendRoster(context, fetchRoster(c, null));
            // online flags count for friends only, so presences seen before the sync are given
            // again (UserManager runs its tasks in order)
            Roster roster = Roster.getInstanceFor(c);
            if (roster.isLoaded()) {
                for (RosterEntry entry : roster.getEntries()) {
                    updateOnline(roster, entry.getUser(), true);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "unable to sync roster", e);
        }
        try {
            joinBookmarkedRooms(c);
        } catch (Exception e) {
            Log.w(TAG, "unable to sync group chats", e);
        }
        ChatManager.sendPendingDisplayedMarkers(context);
        String deviceToken = deviceToken();
        if (StringUtils2.isNotEmpty(deviceToken)) {
            try {
                c.createPacketCollectorAndSend(new AddTokenRequest(deviceToken)).nextResultOrThrow();
            } catch (Exception e) {
                Log.w(TAG, "unable to register device token", e);
            }
        }
    }

    /**
     * The push token TokTv.setPushDeviceToken stored, or null.
     */
    private String deviceToken() {
        return AppGlobals.getPreferences(context).getString("toktv.gcm.device_token", null);
    }

    /**
     * Calls need the native WebRTC libraries (supported ABI); video needs them on API 21 or newer.
     */
    private static List<ExtRosterCapability> capabilities() {
        List<ExtRosterCapability> capabilities = new ArrayList<ExtRosterCapability>(Arrays.asList(
                ExtRosterCapability.CHAT, ExtRosterCapability.CHAT_PTT, ExtRosterCapability.CHAT_SOUNDS,
                ExtRosterCapability.CHAT_PICTURES));
        if (AppGlobals.talkSupported) {
            capabilities.add(ExtRosterCapability.TALK);
            capabilities.add(ExtRosterCapability.TALK_WEBRTC);
        }
        if (AppGlobals.s2vSupported) {
            capabilities.add(ExtRosterCapability.TALK_S2V);
        }
        return capabilities;
    }

    /**
     * Applies the server configuration, stores the analytics dimensions and shows the message of
     * the day, if any.
     */
    private void applyLoginMessage(LoginMessageResponse response) {
        LoginMessageResponse.Config config = response.getConfig();
        if (config != null) {
            AppGlobals.pushEnabled = config.isNotificationsEnabled();
            AppGlobals.userSearchUrl = config.getUsersearchServerUrl();
            if (config.isAcrEnabled()) {
                MicManager.getInstance().activate();
            } else {
                MicManager.getInstance().deactivate();
            }
        }
        LoginMessageResponse.Dimension[] dimensions = response.getDimensions();
        if (dimensions != null) {
            SharedPreferences.Editor editor = AppGlobals.getUserPreferences(context).edit();
            for (LoginMessageResponse.Dimension dimension : dimensions) {
                editor.putString("ga.customDimensionValue." + dimension.getIndex(), dimension.getValue());
            }
            editor.apply();
        }
        if (StringUtils2.isNotEmpty(response.getMessageText())) {
            Intent intent = new Intent(context, TokTvMessageActivity.class);
            intent.putExtra("type", "inline");
            intent.putExtra("message", response.getMessageText());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // CALLBACKS ---------------------------------------------------------------------------------------

    private <T> void postSuccess(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void postError(final ResultCallback<?> callback, final Exception e) {
        Log.w(TAG, "request failed", e);
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Runs the request on the worker thread with the logged connection.
     */
    private <T> void submit(final Request<T> request, final ResultCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postSuccess(callback, request.run(requireConnection()));
                } catch (Exception e) {
                    postError(callback, e);
                }
                if (isIdle()) {
                    scheduleIdleDisconnect();
                }
            }
        });
    }

    /**
     * Runs the request on a connection of its own, logged in anonymously: the registration
     * requests are sent before the user has an account.
     */
    private <T> void submitAnonymous(final Request<T> request, final ResultCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XMPPTCPConnection anonymous = new XMPPTCPConnection(configuration().build());
                try {
                    anonymous.connect();
                    anonymous.loginAnonymously();
                    postSuccess(callback, request.run(anonymous));
                } catch (Exception e) {
                    postError(callback, e);
                } finally {
                    anonymous.disconnect();
                }
            }
        });
    }

    /**
     * Sends the IQ and returns its reply, which must be of the given type.
     */
    private static <T extends IQ> Request<T> query(final IQ iq, final Class<T> resultType) {
        return new Request<T>() {
            @Override
            public T run(XMPPTCPConnection connection) throws Exception {
                IQ reply = connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
                return resultType.cast(reply);
            }
        };
    }

    /**
     * Sends the IQ and waits for its empty reply.
     */
    private static Request<Void> command(final IQ iq) {
        return new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection connection) throws Exception {
                connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
                return null;
            }
        };
    }

    // SESSION -------------------------------------------------------------------------------------------

    /**
     * Logs in with the account and makes it the session account.
     */
    public void login(final Account account, final Callback<Void, LoginException> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LoginException error = null;
                try {
                    open(account);
                } catch (SASLErrorException e) {
                    error = new LoginException("wrong credentials", e, true);
                } catch (Exception e) {
                    error = new LoginException("unable to login", e, false);
                }
                if (error != null) {
                    Log.w(TAG, "login failed", error);
                    final LoginException finalError = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(finalError);
                        }
                    });
                    return;
                }
                UserSession.setSession(context, account, UserManager.getUserByUsername(context, account.username));
                // the user's own profile (names, avatar), which no friend's roster brings
                UserManager.refreshUser(context, UserManager.getUserByUsername(context, account.username));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(null);
                    }
                });
                afterLogin();
                if (isIdle()) {
                    scheduleIdleDisconnect();
                }
            }
        });
    }

    /**
     * Unregisters the push token of this device and closes the connection; the friends of the
     * account are forgotten.
     */
    public void logout(final Callback<Void, Exception> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String deviceToken = deviceToken();
                if (connection != null && connection.isAuthenticated() && StringUtils2.isNotEmpty(deviceToken)) {
                    try {
                        connection.createPacketCollectorAndSend(new RemoveTokenRequest(deviceToken)).nextResultOrThrow();
                    } catch (Exception e) {
                        Log.w(TAG, "unable to unregister device token", e);
                    }
                }
                close();
                UserManager.resetFriendStatus(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(null);
                    }
                });
            }
        });
    }

    public void changePassword(final String newPassword, final Callback<Void, Exception> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                AccountManager.getInstance(c).changePassword(newPassword);
                return null;
            }
        }, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }

    /**
     * Without a logged user the token is only kept: TokTv stores it and it is sent after login.
     */
    public void registerDeviceToken(String token, ResultCallback<Void> callback) {
        submit(command(new AddTokenRequest(token)), callback);
    }

    // REGISTRATION ----------------------------------------------------------------------------------------

    /**
     * The result carries the JID and password of the new account; every error is a
     * RegistrationEmailException, whose isConflict() tells an address already registered.
     */
    public void registerEmail(String email, String firstName, String lastName,
            final ResultCallback<EmailRegistrationResult> callback) {
        submitAnonymous(query(new EmailRegistrationRequest(email, firstName, lastName), EmailRegistrationResult.class),
                new ResultCallback<EmailRegistrationResult>() {
                    @Override
                    public void onSuccess(EmailRegistrationResult result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.onError(e instanceof RegistrationEmailException ? e : new RegistrationEmailException(e));
                    }
                });
    }

    public void registerFacebook(String facebookToken, String privacy, ResultCallback<FacebookRegistrationResult> callback) {
        submitAnonymous(query(new FacebookRegistrationRequest(facebookToken, privacy), FacebookRegistrationResult.class), callback);
    }

    /**
     * Registers (or finds) the account of a user of the host app by its access token.
     */
    public void registerAccessToken(String accessToken, ResultCallback<AccessTokenResult> callback) {
        submitAnonymous(query(new AccessTokenRequest(accessToken), AccessTokenResult.class), callback);
    }

    /**
     * The server mails a new password to the user, in the language of the SDK.
     */
    public void resetPassword(User user, ResultCallback<Void> callback) {
        submitAnonymous(command(new PasswordResetIq(user, AppGlobals.language)), callback);
    }

    public void linkFacebook(String facebookToken, ResultCallback<Void> callback) {
        submit(command(new FacebookLinkRequest(facebookToken)), callback);
    }

    /**
     * Records the privacy choice made at registration.
     */
    public void sendPrivacySettings(String privacy, ResultCallback<Void> callback) {
        submit(command(new LogEmailRegistrationRequest(privacy)), callback);
    }

    // PROFILE ---------------------------------------------------------------------------------------------

    /**
     * Asks the server to check the names without saving them: the result lists the rejected ones,
     * empty when all are accepted.
     */
    public void validateProfile(final String firstName, final String lastName, final String nickName,
            ResultCallback<ValidateProfileError[]> callback) {
        submit(new Request<ValidateProfileError[]>() {
            @Override
            public ValidateProfileError[] run(XMPPTCPConnection c) throws Exception {
                ProfileUpdate check = new ProfileUpdate(firstName, lastName, nickName);
                check.setType(IQ.Type.get);
                try {
                    c.createPacketCollectorAndSend(check).nextResultOrThrow();
                    return new ValidateProfileError[0];
                } catch (XMPPException.XMPPErrorException e) {
                    ValidateProfileError[] errors = ProfileProviders.getErrors(e.getXMPPError());
                    if (errors.length == 0) {
                        throw e;
                    }
                    return errors;
                }
            }
        }, callback);
    }

    /**
     * Saves the names and, when given, the picture as the avatar of the user's vCard.
     */
    public void updateProfile(final String firstName, final String lastName, final String nickName,
            final byte[] picture, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                c.createPacketCollectorAndSend(new ProfileUpdate(firstName, lastName, nickName)).nextResultOrThrow();
                if (picture != null) {
                    VCardManager vCardManager = VCardManager.getInstanceFor(c);
                    VCard vCard = vCardManager.loadVCard();
                    vCard.setAvatar(picture, "image/jpeg");
                    vCardManager.saveVCard(vCard);
                }
                return null;
            }
        }, callback);
    }

    // ROSTER ----------------------------------------------------------------------------------------------

    /**
     * Uploads the address book, when READ_CONTACTS is granted, so the server can find friends in
     * it; then syncs the friends.
     */
    public void syncRoster() {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    uploadContacts(c);
                }
                UserManager.syncFriendRoster(context, fetchRoster(c, null));
                return null;
            }
        }, null);
    }

    /**
     * The result is null when the server has no item for the JID.
     */
    public void loadExtRosterItem(final String jid, ResultCallback<RosterItem> callback) {
        submit(new Request<RosterItem>() {
            @Override
            public RosterItem run(XMPPTCPConnection c) throws Exception {
                List<RosterItem> items = fetchRoster(c, jid);
                return items.isEmpty() ? null : items.get(0);
            }
        }, callback);
    }

    /**
     * Asks the user with the bare JID to be friends (a presence subscription through the roster).
     */
    public void addFriend(final String jid, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                Roster.getInstanceFor(c).createEntry(jid, null, null);
                return null;
            }
        }, callback);
    }

    public void removeFriend(final User user, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                String jid = user.getJidWithoutResource();
                Roster roster = Roster.getInstanceFor(c);
                RosterEntry entry = roster.getEntry(jid);
                if (entry != null) {
                    roster.removeEntry(entry);
                } else {
                    Presence unsubscribe = new Presence(Presence.Type.unsubscribe);
                    unsubscribe.setTo(jid);
                    c.sendStanza(unsubscribe);
                    Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
                    unsubscribed.setTo(jid);
                    c.sendStanza(unsubscribed);
                }
                UserManager.markRosterUserRemoved(context, jid);
                return null;
            }
        }, callback);
    }

    /**
     * The extended roster items of all friends, or of the one JID given.
     */
    private static List<RosterItem> fetchRoster(XMPPTCPConnection c, String jid) throws Exception {
        RosterResult result = query(jid != null ? new RosterQuery(jid) : new RosterQuery(), RosterResult.class).run(c);
        return result.getItems() != null ? result.getItems() : new ArrayList<RosterItem>();
    }

    private void refreshRosterUsers(final Roster roster, Collection<String> addresses) {
        for (final String address : addresses) {
            loadExtRosterItem(address, new ResultCallback<RosterItem>() {
                @Override
                public void onSuccess(RosterItem result) {
                    UserManager.updateRosterUser(context, result);
                    // a presence that came before the friendship counts once it is saved
                    updateOnline(roster, address, true);
                }

                @Override
                public void onError(Exception e) {
                    // logged by postError
                }
            });
        }
    }

    private void updateOnline(Roster roster, String jid, boolean silent) {
        User user = userFromJid(jid);
        if (user != null) {
            UserManager.setOnline(context, user, roster.getPresence(jid).isAvailable(), silent);
        }
    }

    /**
     * Sends the addresses of the device owner (profile card) and of the contacts.
     */
    private void uploadContacts(XMPPTCPConnection c) throws Exception {
        Uri profileData = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        String[] ownEmails = readContactValues(profileData, ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        String[] ownPhones = readContactValues(profileData, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        String[] friendEmails = readContactValues(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, null);
        String[] friendPhones = readContactValues(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, null);
        command(new LogFriendsRequest(ownEmails, ownPhones, friendEmails, friendPhones)).run(c);
    }

    /**
     * Distinct non-empty values of one column, optionally of one MIME type only.
     */
    private String[] readContactValues(Uri uri, String column, String mimeType) {
        Set<String> values = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            if (mimeType != null) {
                cursor = context.getContentResolver().query(uri, new String[] { column },
                        ContactsContract.Data.MIMETYPE + " = ?", new String[] { mimeType }, null);
            } else {
                cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String value = StringUtils2.emptyToNull(StringUtils2.trim(cursor.getString(0)));
                    if (value != null) {
                        values.add(value);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "unable to read contacts from " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values.toArray(new String[values.size()]);
    }

    // SETTINGS ------------------------------------------------------------------------------------------

    public void requestUploadToken(ResultCallback<TokenResult> callback) {
        submit(query(new TokenRequest(), TokenResult.class), callback);
    }

    public void getNotificationSettings(ResultCallback<SettingsResult> callback) {
        submit(query(new SettingsRequest(), SettingsResult.class), callback);
    }

    public void updateNotificationSettings(Map<String, Boolean> settings, ResultCallback<Void> callback) {
        submit(command(new SettingsUpdate(settings)), callback);
    }

    /**
     * Sends a custom variable of the host app; an empty value clears it.
     */
    public void setVariable(String name, String value, ResultCallback<Void> callback) {
        submit(command(new VarRequest(name, value)), callback);
    }

    public void logAdvertising(LogAdvertisingRequest.Event event, String adId) {
        submit(command(new LogAdvertisingRequest(event, adId)), null);
    }

    public void logAction(String actionType, ResultCallback<LogActionResponse> callback) {
        submit(query(new LogActionsRequest(actionType), LogActionResponse.class), callback);
    }

    // CHAT ------------------------------------------------------------------------------------------------

    /**
     * A chat message to a user (bare JID) or a group (room JID), carrying the pid as stanza id.
     */
    private Message newMessage(XMPPTCPConnection c, String pid, String to, boolean group) throws Exception {
        if (group) {
            joinIfNeeded(c, to);
        }
        Message message = new Message(to, group ? Message.Type.groupchat : Message.Type.chat);
        if (pid != null) {
            message.setStanzaId(pid);
        }
        return message;
    }

    private void sendMessage(final String pid, final String to, final boolean group, final String body,
            final ExtensionElement extension, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                Message message = newMessage(c, pid, to, group);
                message.setBody(body);
                if (extension != null) {
                    message.addExtension(extension);
                }
                c.sendStanza(message);
                return null;
            }
        }, callback);
    }

    public void sendText(String pid, String to, boolean group, String text, ResultCallback<Void> callback) {
        sendMessage(pid, to, group, text, null, callback);
    }

    /**
     * The body repeats the picture URL for clients without attachment support.
     */
    public void sendPicture(String pid, String to, boolean group, String url, int width, int height, byte[] thumbnail,
            ResultCallback<Void> callback) {
        sendMessage(pid, to, group, url, new AttachmentExtension(
                new AttachmentExtension.ImageAttachment(url, null, width, height, thumbnail)), callback);
    }

    public void sendSound(String pid, String to, boolean group, String iconUrl, String soundUrl, String name, String author,
            ResultCallback<Void> callback) {
        sendMessage(pid, to, group, soundUrl, new AttachmentExtension(
                new AttachmentExtension.SoundAttachment(name, author, iconUrl, soundUrl)), callback);
    }

    public void sendAudio(String pid, String to, boolean group, String url, String mimeType, long duration,
            ResultCallback<Void> callback) {
        sendMessage(pid, to, group, url, new AttachmentExtension(
                new AttachmentExtension.AudioAttachment(url, mimeType, (int) duration)), callback);
    }

    /**
     * Tells the sender (or the group) that the message with the pid has been displayed.
     */
    public void sendDisplayedMarker(String to, boolean group, String pid, ResultCallback<Void> callback) {
        sendMessage(null, to, group, null, new DisplayedElement(pid), callback);
    }

    // GROUP CHATS -------------------------------------------------------------------------------------------

    /**
     * Creates a persistent members-only room with the subject and bookmarks it; the result is the
     * room JID, the group id of the chat.
     */
    public void createRoom(final String subject, ResultCallback<String> callback) {
        submit(new Request<String>() {
            @Override
            public String run(XMPPTCPConnection c) throws Exception {
                MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(c);
                List<String> services = manager.getServiceNames();
                if (services.isEmpty()) {
                    throw new Exception("no group chat service available");
                }
                String room = UUID.randomUUID().toString() + "@" + services.get(0);
                MultiUserChat muc = manager.getMultiUserChat(room);
                muc.create(localPart);
                Form form = muc.getConfigurationForm().createAnswerForm();
                if (form.getField("muc#roomconfig_persistentroom") != null) {
                    form.setAnswer("muc#roomconfig_persistentroom", true);
                }
                if (form.getField("muc#roomconfig_membersonly") != null) {
                    form.setAnswer("muc#roomconfig_membersonly", true);
                }
                muc.sendConfigurationForm(form);
                muc.changeSubject(subject);
                BookmarkManager.getBookmarkManager(c).addBookmarkedConference(subject, room, true, localPart, null);
                return room;
            }
        }, callback);
    }

    /**
     * Joins the room the user was invited to and bookmarks it; the history since tearBelow is
     * received as delayed messages.
     */
    public void joinRoom(final String groupId, final String subject, final String password, final Date tearBelow,
            ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                join(c, groupId, password, tearBelow);
                BookmarkManager.getBookmarkManager(c).addBookmarkedConference(subject != null ? subject : roomName(groupId),
                        groupId, true, localPart, password);
                return null;
            }
        }, callback);
    }

    /**
     * Joins again a room the user had left.
     */
    public void rejoinRoom(final String groupId, final String password, final Date tearBelow, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                join(c, groupId, password, tearBelow);
                BookmarkManager.getBookmarkManager(c).addBookmarkedConference(roomName(groupId), groupId, true, localPart, password);
                return null;
            }
        }, callback);
    }

    /**
     * Gives up the membership of the room, leaves it and drops its bookmark.
     */
    public void leaveRoom(final String groupId, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(groupId);
                try {
                    muc.revokeMembership(bareJid);
                } catch (XMPPException.XMPPErrorException e) {
                    // an owner keeps the affiliation: leaving the room is enough
                    Log.w(TAG, "unable to give up membership of " + groupId, e);
                }
                if (muc.isJoined()) {
                    muc.leave();
                }
                BookmarkManager.getBookmarkManager(c).removeBookmarkedConference(groupId);
                return null;
            }
        }, callback);
    }

    /**
     * Owners and admins are ADMIN, members MEMBER. A list the user may not read is skipped.
     */
    public void getRoomMembers(final String groupId, ResultCallback<Collection<MUCUser>> callback) {
        submit(new Request<Collection<MUCUser>>() {
            @Override
            public Collection<MUCUser> run(XMPPTCPConnection c) throws Exception {
                Map<String, MUCUser> members = new LinkedHashMap<String, MUCUser>();
                Exception error = null;
                for (String affiliation : new String[] { "owner", "admin", "member" }) {
                    MUCAdmin result;
                    try {
                        result = query(new MucAdminQuery(groupId, affiliation), MUCAdmin.class).run(c);
                    } catch (XMPPException.XMPPErrorException e) {
                        error = e;
                        continue;
                    }
                    MUCUser.Role role = "member".equals(affiliation) ? MUCUser.Role.MEMBER : MUCUser.Role.ADMIN;
                    for (MUCItem item : result.getItems()) {
                        User user = userFromJid(item.getJid());
                        if (user != null && !members.containsKey(user.getJidWithoutResource())) {
                            members.put(user.getJidWithoutResource(), new MUCUser(user, role));
                        }
                    }
                }
                if (members.isEmpty() && error != null) {
                    throw error;
                }
                return members.values();
            }
        }, callback);
    }

    public void setRoomSubject(final String groupId, final String subject, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                joinIfNeeded(c, groupId).changeSubject(subject);
                BookmarkManager.getBookmarkManager(c).addBookmarkedConference(subject, groupId, true, localPart,
                        roomPassword(groupId));
                return null;
            }
        }, callback);
    }

    /**
     * Makes the user a member of the room and invites them, with the subject as reason.
     */
    public void addMember(final User user, final String groupId, final String subject, ResultCallback<Void> callback) {
        submit(new Request<Void>() {
            @Override
            public Void run(XMPPTCPConnection c) throws Exception {
                MultiUserChat muc = joinIfNeeded(c, groupId);
                try {
                    muc.grantMembership(user.getJidWithoutResource());
                } catch (XMPPException.XMPPErrorException e) {
                    // only owners and admins grant membership: the invitation is sent anyway
                    Log.w(TAG, "unable to grant membership of " + groupId, e);
                }
                muc.invite(user.getJidWithoutResource(), subject);
                return null;
            }
        }, callback);
    }

    /**
     * Worker thread only. Without a date no history is asked for.
     */
    private MultiUserChat join(XMPPTCPConnection c, String groupId, String password, Date since) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(groupId);
        if (!muc.isJoined()) {
            DiscussionHistory history = new DiscussionHistory();
            if (since != null) {
                history.setSince(since);
            } else {
                history.setMaxStanzas(0);
            }
            muc.join(localPart, password, history, c.getPacketReplyTimeout());
        }
        return muc;
    }

    private MultiUserChat joinIfNeeded(XMPPTCPConnection c, String groupId) throws Exception {
        Chat chat = ChatManager.getGroupChat(context, groupId, false);
        return join(c, groupId, roomPassword(groupId), chat != null ? chat.getLastMessageTimestamp() : null);
    }

    /**
     * The subject of the stored chat, else the room JID.
     */
    private String roomName(String groupId) {
        Chat chat = ChatManager.getGroupChat(context, groupId, false);
        return chat != null && chat.getGroupSubject() != null ? chat.getGroupSubject() : groupId;
    }

    private String roomPassword(String groupId) {
        Chat chat = ChatManager.getGroupChat(context, groupId, false);
        return chat != null ? StringUtils2.emptyToNull(chat.getGroupPassword()) : null;
    }

    /**
     * The bookmarks list the group chats of the account: ChatManager follows them, and the rooms
     * to join again are joined with the history since their last message.
     */
    private void joinBookmarkedRooms(XMPPTCPConnection c) throws Exception {
        List<BookmarkedConference> bookmarks = BookmarkManager.getBookmarkManager(c).getBookmarkedConferences();
        ChatManager.syncBookmarks(context, bookmarks);
        for (BookmarkedConference bookmark : bookmarks) {
            if (bookmark.isAutoJoin()) {
                try {
                    Chat chat = ChatManager.getGroupChat(context, bookmark.getJid(), false);
                    join(c, bookmark.getJid(), bookmark.getPassword(), chat != null ? chat.getLastMessageTimestamp() : null);
                } catch (Exception e) {
                    Log.w(TAG, "unable to join group chat " + bookmark.getJid(), e);
                }
            }
        }
    }

    // CONFERENCES -------------------------------------------------------------------------------------------

    /**
     * Asks for a room and invites the users into it, for the match (node) and game given.
     */
    public void requestRoom(final User[] users, final String node, final String game, ResultCallback<RoomsResult> callback) {
        submit(new Request<RoomsResult>() {
            @Override
            public RoomsResult run(XMPPTCPConnection c) throws Exception {
                return query(new InviteRequest(bareJid, users, node, game), RoomsResult.class).run(c);
            }
        }, callback);
    }

    public void claimRoom(User user, String node, String channel, String server, ResultCallback<Void> callback) {
        submit(command(new ClaimRequest(user, node, channel, server)), callback);
    }

    public void retractInvite(User user, String node, String channel, String server, ResultCallback<Void> callback) {
        submit(command(new RetractRequest(user, node, channel, server)), callback);
    }

    public void endRoom(String node, String channel, String server, ResultCallback<Void> callback) {
        submit(command(new ReturnRequest(node, channel, server)), callback);
    }

    /**
     * Plays the sound at the URL for everyone in the room.
     */
    public void sendAction(String server, String channel, String soundUrl, ResultCallback<Void> callback) {
        submit(command(new RoomPlayRequest(server, channel, soundUrl)), callback);
    }

    public void fetchGroupPhoto(String channel, MatchInfo matchInfo, ResultCallback<GroupPhotoResponse> callback) {
        submit(query(new GroupPhotoRequest(channel, matchInfo), GroupPhotoResponse.class), callback);
    }

    // INCOMING ----------------------------------------------------------------------------------------------

    private static Date delayOf(Stanza stanza) {
        ExtensionElement legacy = stanza.getExtension("x", "jabber:x:delay");
        if (legacy instanceof DelayInfo && ((DelayInfo) legacy).getStamp() != null) {
            return ((DelayInfo) legacy).getStamp();
        }
        ExtensionElement delay = stanza.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE);
        if (delay instanceof DelayInformation) {
            return ((DelayInformation) delay).getStamp();
        }
        return null;
    }

    private User userFromJid(String jid) {
        if (StringUtils2.isEmpty(jid)) {
            return null;
        }
        try {
            return UserManager.getUserByJid(context, XmppStringUtils.parseBareJid(jid));
        } catch (InvalidJidException e) {
            Log.w(TAG, "invalid jid " + jid, e);
            return null;
        }
    }

    /**
     * Runs on the stanza thread of the connection, in arrival order.
     */
    private void handleMessage(Message message) {
        String from = message.getFrom();
        if (from == null) {
            return;
        }
        if (message.getType() == Message.Type.error) {
            // a message of ours the server could not deliver
            if (message.getStanzaId() != null) {
                ChatManager.failMessagesByPid(context, message.getStanzaId());
            }
            return;
        }
        // invitations are handled by the invitation listener
        org.jivesoftware.smackx.muc.packet.MUCUser mucUser = org.jivesoftware.smackx.muc.packet.MUCUser.from(message);
        if (mucUser != null && mucUser.getInvite() != null) {
            return;
        }

        final RoomEvent roomEvent = message.getExtension("event", "toktv:protocol:room#tokens");
        if (roomEvent != null && roomEvent.getRoom() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRoomEvent(roomEvent.getRoom());
                }
            });
        }
        final AdvertisingExtension advertising = message.getExtension("advertising", "toktv:protocol:advertising#manual");
        if (advertising != null && advertising.getServerUrl() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AdsManager.getInstance().requestAd(advertising.getServerUrl(), advertising.getAdvertisingId());
                }
            });
        }
        final SoundElement sound = message.getExtension("sound", "toktv:protocol:room#play");
        if (sound != null && sound.getUrl() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ConferenceManager.isInConference()) {
                        SoundPlayer.playCached(context, 3, sound.getUrl());
                    }
                }
            });
        }

        Date delay = delayOf(message);
        Date date = delay != null ? delay : new Date();
        boolean silent = delay != null;
        String groupId = null;
        User user;
        if (message.getType() == Message.Type.groupchat) {
            groupId = XmppStringUtils.parseBareJid(from);
            String nick = XmppStringUtils.parseResource(from);
            User sender = StringUtils2.isEmpty(nick) ? null : UserManager.getUserFromLocalPart(context, nick);
            if (message.getSubject() != null && message.getBody() == null) {
                ChatManager.onGroupSubjectChanged(context, groupId, sender, message.getSubject(), date);
                return;
            }
            // messages of the room itself, and the copies of our own messages
            if (sender == null || nick.equals(localPart)) {
                return;
            }
            user = sender;
        } else {
            // messages of the server components carry no user
            if (StringUtils2.isEmpty(XmppStringUtils.parseLocalpart(from))) {
                return;
            }
            user = userFromJid(from);
            if (user == null) {
                return;
            }
        }

        DisplayedElement displayed = message.getExtension("displayed", "urn:xmpp:chat-markers:0");
        if (displayed != null && displayed.getId() != null) {
            ChatManager.onMessageDisplayed(context, groupId, user, date, displayed.getId());
        }

        String pid = message.getStanzaId();
        // the history of a room repeats messages already stored
        if (pid != null && ChatManager.hasMessage(context, pid)) {
            return;
        }
        AttachmentExtension attachment = message.getExtension("attachment", ATTACHMENTS_NAMESPACE);
        if (attachment != null && attachment.getAttachment() != null) {
            AttachmentExtension.AttachmentBase content = attachment.getAttachment();
            if (content instanceof AttachmentExtension.ImageAttachment) {
                AttachmentExtension.ImageAttachment image = (AttachmentExtension.ImageAttachment) content;
                ChatManager.onPictureReceived(context, pid, groupId, user, date, image.getSource(), image.getUrl(),
                        image.getWidth(), image.getHeight(), image.getData(), silent);
            } else if (content instanceof AttachmentExtension.SoundAttachment) {
                AttachmentExtension.SoundAttachment soundAttachment = (AttachmentExtension.SoundAttachment) content;
                ChatManager.onSoundReceived(context, pid, groupId, user, date, soundAttachment.getIconUrl(),
                        soundAttachment.getSoundUrl(), soundAttachment.getName(), soundAttachment.getAuthor(), silent);
            } else if (content instanceof AttachmentExtension.AudioAttachment) {
                AttachmentExtension.AudioAttachment audio = (AttachmentExtension.AudioAttachment) content;
                ChatManager.onAudioReceived(context, pid, groupId, user, date, audio.getSourceUrl(), audio.getMimeType(),
                        audio.getLength(), silent);
            }
        } else if (StringUtils2.isNotEmpty(message.getBody())) {
            ChatManager.onTextReceived(context, pid, groupId, user, date, message.getBody(), silent);
        }
    }

    /**
     * Affiliation changes in a room: owners and admins are ADMIN, members MEMBER, and a user whose
     * affiliation is gone has been removed (the chat is left when it is us).
     */
    private void handleRoomPresence(Presence presence) {
        org.jivesoftware.smackx.muc.packet.MUCUser mucUser = org.jivesoftware.smackx.muc.packet.MUCUser.from(presence);
        if (mucUser == null || mucUser.getItem() == null || mucUser.getItem().getAffiliation() == null) {
            return;
        }
        String groupId = XmppStringUtils.parseBareJid(presence.getFrom());
        String nick = XmppStringUtils.parseResource(presence.getFrom());
        MUCItem item = mucUser.getItem();
        User user = item.getJid() != null ? userFromJid(item.getJid())
                : (StringUtils2.isEmpty(nick) ? null : UserManager.getUserFromLocalPart(context, nick));
        if (user == null) {
            return;
        }
        MUCAffiliation affiliation = item.getAffiliation();
        if (affiliation == MUCAffiliation.owner || affiliation == MUCAffiliation.admin) {
            ChatManager.setMemberRole(context, groupId, user, GroupChatMember.Role.ADMIN);
        } else if (affiliation == MUCAffiliation.member) {
            ChatManager.setMemberRole(context, groupId, user, GroupChatMember.Role.MEMBER);
        } else if (user.getJidWithoutResource().equals(bareJid)) {
            Chat chat = ChatManager.getGroupChat(context, groupId, false);
            if (chat != null) {
                ChatManager.markLeftGroup(context, chat, user);
            }
        } else {
            ChatManager.onMemberRemoved(context, groupId, user);
        }
    }

    /**
     * Main thread. A token to us is a call offer: from one user it rings, from a group it waits
     * for the host's connection provider. Claims are answers; retracts and returns end the call or
     * the offer.
     */
    private void handleRoomEvent(RoomInfo room) {
        User me = UserSession.getCurrentUser();
        if (me == null) {
            return;
        }
        String myJid = me.getJidWithoutResource();
        String server = room.getServer();
        String channel = room.getChannel();

        User inviter = null;
        List<User> others = new ArrayList<User>();
        for (RoomInfo.TokenEntry token : room.getTokens()) {
            if (myJid.equals(token.getTo()) && token.getFrom() != null && !myJid.equals(token.getFrom())) {
                inviter = userFromJid(token.getFrom());
            }
            for (String jid : new String[] { token.getFrom(), token.getTo() }) {
                User user = jid != null && !myJid.equals(jid) ? userFromJid(jid) : null;
                if (user != null && !others.contains(user)) {
                    others.add(user);
                }
            }
        }
        if (inviter != null) {
            RoomInfo.JanusInfo janus = room.getJanus();
            String janusToken = janus != null ? janus.getToken() : null;
            boolean mixed = janus != null && "mix".equals(janus.getMode());
            String[] iceServers = janus != null ? janus.getIceServers() : null;
            if (others.size() > 1) {
                ConferenceManager.queueGroupCall(context, others.toArray(new User[others.size()]), server, room.getPort(),
                        room.getNode(), channel, janusToken, mixed, iceServers);
            } else {
                ConferenceManager.startDirectCall(context, inviter, server, room.getPort(), room.getNode(), channel,
                        janusToken, mixed, iceServers);
            }
        }

        for (RoomInfo.ClaimEntry claim : room.getClaims()) {
            User user = userFromJid(claim.getFrom());
            if (user != null && !user.equals(me)) {
                ConferenceManager.userAnswered(user, server, channel);
            }
        }
        for (RoomInfo.RetractEntry retract : room.getRetracts()) {
            User user = userFromJid(retract.getFrom());
            if (user != null && !user.equals(me)) {
                ConferenceManager.retractConference(context, server, channel);
            }
        }
        for (RoomInfo.ReturnEntry ret : room.getReturns()) {
            User user = userFromJid(ret.getFrom());
            if (user != null && !user.equals(me)) {
                if (ConferenceManager.isInitiator()) {
                    ConferenceManager.handleUserDeclined(context, user, server, channel);
                } else {
                    ConferenceManager.retractConference(context, server, channel);
                }
            }
        }
    }
}
