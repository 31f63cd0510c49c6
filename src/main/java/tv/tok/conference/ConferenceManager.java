/*
 * Coordinates one app-wide conference call through static state guarded by a single lock. That
 * state holds a waiting incoming offer, the active conference with its invitees and joined
 * participants, the talk flags, the published videos and per-user no-answer timers. Incoming
 * offers arrive through startDirectCall, queueUserCall or queueGroupCall and wait in pendingCall
 * until a connector or ConnectionProvider reports ready; claimConference or startInvitedConference
 * then turns them into an ActiveConference. Outgoing calls go through startConference, which
 * requests a room from the server before joining. joinConference connects the shared MediaSession,
 * whose listener, installed in the static block, feeds joins, leaves and video changes back into
 * the state, and endConference tears it all down. Listener events are always posted to the main
 * thread.
 */
package tv.tok.conference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.ActivityTracker;
import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTv;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.TokTvEnvironment;
import tv.tok.TokTvSocialSelfieDataProvider;
import tv.tok.model.MatchInfo;
import tv.tok.onboarding.ActionLogger;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.sound.RingbackPlayer;
import tv.tok.sound.SoundPlayer;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.conference.CallToActionActivity;
import tv.tok.ui.conference.ConferenceService;
import tv.tok.ui.conference.VideoConferenceActivity;
import tv.tok.ui.groupphoto.GroupPhotoActivity;
import tv.tok.user.User;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.groupphoto.GroupPhoto;
import tv.tok.xmpp.groupphoto.GroupPhotoResponse;
import tv.tok.xmpp.groupphoto.ShareTexts;
import tv.tok.xmpp.room2.RoomInfo;
import tv.tok.xmpp.room2.RoomsResult;

/**
 * This class is responsible for managing conferences within the app.
 * There may only be one conference active at any given time.
 */
@SuppressWarnings("WeakerAccess")
public class ConferenceManager {

    /**
     * Tag for the Log.e and AppGlobals.logDebug calls, prefixed with the app-wide tag so entries
     * from this class can be filtered together.
     */
    private static final String logTag = AppGlobals.logTag + ".ConferenceManager";

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread: all listener
     * events, most callback results, the no-answer timers and the delayed call-to-action check.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One media session shared by every conference: joinConference connects it and endConference
     * releases it, and its listener is installed once in the static block below rather than per
     * call.
     */
    @SuppressLint("StaticFieldLeak")
    private static final MediaSession mediaSession = new MediaSession();

    /**
     * Monitor for every field marked GuardedBy; nearly every public method and each notify helper
     * takes it, and Java monitors are reentrant, so helpers may be called while it is already
     * held.
     */
    private static final Object lock = new Object();

    // GuardedBy lock
    private static final List<ConferenceListener> listeners = new ArrayList<>();

    // GuardedBy lock
    private static final List<ConnectionProvider> connectionProviders = new ArrayList<>();

    // GuardedBy lock
    private static boolean inConference;

    // GuardedBy lock
    private static ActiveConference conference;

    // GuardedBy lock
    private static PendingConference pendingCall;

    /**
     * Connector offering the direct call set by startDirectCall; cleared when that connector
     * reports ready, cancelled or chat, or by releasePendingConnector and cancelPending, which
     * also cancel it.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConferenceConnector pendingConnector;

    // GuardedBy lock
    private static boolean talking;

    // GuardedBy lock
    private static boolean talkReady;

    // GuardedBy lock
    private static final List<PublishedVideo> publishedVideos = new ArrayList<>();

    // GuardedBy lock
    private static final Map<User, Runnable> ringTimeouts = new HashMap<>();

    /**
     * Ringback for an outgoing conference; startRinger leaves an existing player running, so at
     * most one exists, and userAnswered or endConference stops and clears it.
     */
    private static RingbackPlayer mRinger;

    // GuardedBy lock
    private static boolean scheduledTimeout;

    static {
        // Each callback first checks inConference under the lock, so media events that arrive
        // before a conference exists or after endConference cleared the flag are dropped without
        // touching any state.
        mediaSession.setListener(new MediaSession.MediaSessionListener() {
            @Override
            public void onUserJoined(final User user) {
                synchronized (lock) {
                    if (!inConference) {
                        return;
                    }

                    // Only a non-initiator reports a media join as onUserJoined; for the
                    // initiator, userAnswered, inviteUsers and startInvitedConference already send
                    // onUserJoined for invited users.
                    boolean initiator = conference.initiator;
                    if (!initiator) {
                        notifyUserJoined(user);
                    }

                    // Added without a duplicate check, so a user reported twice appears twice;
                    // onUserLeft removes one occurrence per leave, and startVideoPublish counts
                    // the entries here.
                    conference.participants.add(user);

                    // The call-to-action check is armed at most once per conference, 5000 ms after
                    // the join that arms it: scheduledTimeout stays true until endConference or a
                    // failed start or claim resets it, so later joins do not re-arm it.
                    if (AppGlobals.s2vSupported && !scheduledTimeout) {
                        scheduledTimeout = true;
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs later on the main thread; if the conference ended during
                                // those 5 seconds, inConference is false and nothing is shown.
                                if (inConference) {
                                    int activeCount = VideoConferenceActivity.getActiveCount();
                                    // The call-to-action is shown only when getActiveCount()
                                    // returns 0. Any other value drops it for this conference,
                                    // because scheduledTimeout stays set.
                                    if (activeCount != 0) {
                                        return;
                                    }
                                    showCallToAction(AppGlobals.appContext);
                                }
                            }
                        }, 5000);
                    }
                    // Unlike onUserJoined, the media-level active event goes to listeners for
                    // every join, initiator or not.
                    notifyUserActive(user);
                }
            }

            @Override
            public void onUserLeft(User user) {
                synchronized (lock) {
                    if (!inConference) {
                        return;
                    }

                    // List.remove uses equals and drops only the first matching entry.
                    conference.participants.remove(user);
                    notifyUserInactive(user);

                    // Mirror of onUserJoined: onUserInactive always fires, but onUserLeft only for
                    // a non-initiator; an initiator gets onUserLeft from handleUserDeclined and
                    // retractInviteFor instead.
                    boolean initiator = conference.initiator;
                    if (!initiator) {
                        notifyUserLeft(user);
                    }
                }
            }

            @Override
            public void onSessionClosed(boolean disconnected) {
                synchronized (lock) {
                    if (inConference) {
                        // DISCONNECTED makes endConference skip the endRoom request, while a
                        // normal close counts as HANGUP, which sends endRoom and logs a hangup
                        // action; the toast afterwards is shown only for the disconnected case.
                        endConference(
                            AppGlobals.appContext,
                            disconnected ? EndConferenceReason.DISCONNECTED : EndConferenceReason.HANGUP,
                            null
                        );
                        if (disconnected) {
                            Toast.makeText(
                                AppGlobals.appContext,
                                R.string.toktv_mumble_connection_error,
                                Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
            }

            @Override
            public void onVideoPublished(final User user, final TextureView view) {
                AppGlobals.logDebug(logTag, "onVideoPublished: " + user);

                synchronized (lock) {
                    if (!inConference) {
                        return;
                    }

                    // Kept so addListener can replay current videos to a late listener;
                    // onVideoUnpublished removes the entry again.
                    PublishedVideo pv = new PublishedVideo();
                    pv.user = user;
                    pv.view = view;
                    publishedVideos.add(pv);

                    notifyVideoAdded(user, view);
                }

                // The screen is opened after the lock is released. With no tracked activity, the
                // TextureView's own context is used and FLAG_ACTIVITY_NEW_TASK is added, which
                // Android requires when starting an activity from a non-Activity context.
                Context context = ActivityTracker.getInstance().getCurrentActivity();
                Intent intent;

                if (context != null) {
                    intent = new Intent(context, VideoConferenceActivity.class);
                } else {
                    intent = new Intent(view.getContext(), VideoConferenceActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // publishVideo is false here, where startVideoPublish passes true; timestamp
                // carries SystemClock.elapsedRealtime() at launch.
                intent.putExtra("publishVideo", false);
                intent.putExtra("timestamp", SystemClock.elapsedRealtime());

                OrientationIntents.startWithOrientation(context == null ? view.getContext() : context, intent);
            }

            @Override
            public void onVideoUnpublished(User user, TextureView view) {
                AppGlobals.logDebug(logTag, "onVideoUnpublished: " + user);

                synchronized (lock) {
                    if (!inConference) {
                        return;
                    }

                    // An entry matches when its user is equal by equals and its view is the very
                    // same instance; a null user matches only entries whose user is also null.
                    // Only the first match is removed, and nothing is notified when no entry
                    // matches.
                    PublishedVideo pv = null;
                    for (PublishedVideo p2 : publishedVideos) {
                        if (user == null) {
                            if (p2.user == null && p2.view == view) {
                                pv = p2;
                                break;
                            }
                        } else {
                            if (user.equals(p2.user) && p2.view == view) {
                                pv = p2;
                                break;
                            }
                        }
                    }

                    if (pv != null) {
                        publishedVideos.remove(pv);
                        notifyVideoRemoved(user, view);
                    }
                }
            }

            @Override
            public void onTalkReady() {
                synchronized (lock) {
                    if (!inConference) {
                        return;
                    }
                    // Set only by this media callback; startTalking and stopTalking reset it, and
                    // isTalkReady also requires talking, so a ready signal arriving after
                    // stopTalking does not count as ready.
                    talkReady = true;
                    notifyTalkStarted();
                }
            }
        });
    }

    /**
     * Adds a {@link ConferenceListener} to receive events dispatched by the conference manager.
     *
     * <p>This method may be called from any thread. Listeners added later are notified first.</p>
     *
     * @param listener the listener
     * @param replay {@code true} to replay the current conference state to the listener
     * @see #removeListener(ConferenceListener)
     */
    public static void addListener(ConferenceListener listener, boolean replay) {
        // Duplicates, judged by List.contains, are ignored and trigger no replay. New listeners go
        // to index 0, so the notify helpers, which walk the list in order, post to the newest
        // listener first.
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(0, listener);
                // The replay posts onUsersChanged with a snapshot of the invitees, then one
                // onVideoAdded per recorded published video, in the order they were recorded.
                if (replay && inConference) {
                    boolean channelInitiator = conference.initiator;
                    User[] invitees = conference.invitees.toArray(new User[conference.invitees.size()]);
                    notifyUsersChanged(channelInitiator, invitees);
                    for (PublishedVideo pv : publishedVideos) {
                        notifyVideoAdded(pv.user, pv.view);
                    }
                }
            }
        }
    }

    /**
     * Removes a {@link ConferenceListener} from receiving events dispatched by the conference
     * manager.
     *
     * <p>This method may be called from any thread.</p>
     *
     * @param listener the listener
     * @see #addListener(ConferenceListener, boolean)
     */
    public static void removeListener(ConferenceListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Called with the lock held; cancels the current connector and forgets it, so no later path
     * reuses it.
     */
    private static void releasePendingConnector() {
        if (pendingConnector != null) {
            pendingConnector.cancel();
            pendingConnector = null;
        }
    }

    /**
     * Adds a {@link ConnectionProvider} instance that the conference manager consults to answer
     * queued calls. If it is the only provider, a queued call is dispatched to it right away.
     *
     * @param context a context
     * @param provider the connection provider
     */
    public static void addConnectionProvider(Context context, ConnectionProvider provider) {
        synchronized (lock) {
            if (!connectionProviders.contains(provider)) {
                // The newest provider goes first, and index 0 is the one queueUserCall and
                // queueGroupCall dispatch to.
                connectionProviders.add(0, provider);

                // Dispatch happens only when the list was empty before this add. Example: with
                // provider A registered, adding B gives [B, A] and no dispatch; a call queued
                // afterwards goes to B.
                if (connectionProviders.size() == 1) {
                    dispatchPendingCall(context, provider);
                }
            }
        }
    }

    /**
     * Removes a {@link ConnectionProvider} instance added with {@link #addConnectionProvider(Context,
     * ConnectionProvider)}.
     *
     * @param provider the connection provider
     */
    public static void removeConnectionProvider(ConnectionProvider provider) {
        synchronized (lock) {
            connectionProviders.remove(provider);
        }
    }

    /**
     * Offers an incoming call from a single user through a {@link ConferenceConnector}. When it
     * becomes ready the call is claimed and the app is brought to the front; otherwise the call is
     * ended on the server.
     */
    public static void startDirectCall(Context context,
                                       final User user,
                                       final String sessionId,
                                       final String channelId,
                                       final String roomId,
                                       String authToken,
                                       String xmppMsgId,
                                       boolean mixed,
                                       String[] iceServers) {
        // An offer for the conference already in progress is ignored; it matches on sessionId,
        // with authToken compared against the stored ownerId.
        synchronized (lock) {
            if (inConference && conference != null &&
                    (conference.sessionId.equals(sessionId) && conference.ownerId.equals(authToken))) {
                return;
            }
            // Busy: the new offer is ended on the server, and pendingCall is cleared too, so an
            // earlier waiting call is dropped as well; that call's connector callbacks then see
            // pendingCall != call and return.
            if (inConference || pendingCall != null) {
                notifyRemoteEnded(sessionId, roomId, authToken);
                pendingCall = null;
                return;
            }

            // A PendingCall is driven only by the connector below; dispatchPendingCall handles
            // only PendingUserCall and PendingGroupCall, so providers never see it.
            final PendingCall call = new PendingCall();
            call.user = user;
            call.sessionId = sessionId;
            call.channelId = channelId;
            call.roomId = roomId;
            call.authToken = authToken;
            call.xmppMsgId = xmppMsgId;
            call.mixed = mixed;
            call.iceServers = iceServers;
            pendingCall = call;

            pendingConnector = new ConferenceConnector(context);
            pendingConnector.setUser(user);
            pendingConnector.setCallback(new ConferenceConnector.ConnectorCallback() {
                @Override
                public void onReady() {
                    // Each callback compares the field against its own captured call by identity,
                    // so a connector whose call was cleared or replaced cannot claim, end or
                    // redirect a newer one.
                    if (pendingCall != call) { // another call has replaced this one
                        return;
                    }

                    // claimConference itself returns without effect when a conference is already
                    // active or no user is logged in.
                    claimConference(context, call.user, call.sessionId, call.channelId, call.roomId,
                            call.authToken, call.xmppMsgId, call.mixed, call.iceServers);

                    // Brings the app forward. The tracker's pending intent is preferred, started
                    // from the current activity or else from the given context with
                    // FLAG_ACTIVITY_NEW_TASK. Otherwise the launch intent for the package named
                    // AppGlobals.fileDirName is used, and nothing starts if the package manager
                    // returns null.
                    Intent intent = ActivityTracker.getInstance().getPendingIntent();
                    if (intent != null) {
                        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                        if (activity != null) {
                            activity.startActivity(intent);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent launch = context.getPackageManager()
                                .getLaunchIntentForPackage(AppGlobals.fileDirName);
                        if (launch != null) {
                            context.startActivity(launch);
                        }
                    }

                    // Cleared only after claiming and launching, so throughout onReady this call
                    // still counts as the pending one.
                    pendingCall = null;
                    pendingConnector = null;
                }

                @Override
                public void onCancelled() {
                    if (pendingCall != call) {
                        return;
                    }

                    // A cancelled offer is ended on the server, and both pending fields are
                    // cleared.
                    notifyRemoteEnded(call.sessionId, call.roomId, call.authToken);
                    pendingCall = null;
                    pendingConnector = null;
                }

                @Override
                public void onChatRequested() {
                    if (pendingCall != call) {
                        return;
                    }

                    // Choosing chat also ends the offer on the server before the chat screen for
                    // that user opens.
                    notifyRemoteEnded(call.sessionId, call.roomId, call.authToken);
                    ChatActivity.start(context, user);
                    pendingCall = null;
                    pendingConnector = null;
                }
            });
            pendingConnector.connect();
        }
    }

    /**
     * Queues up, to be answered in due time, a conference call initiated by a single user.
     *
     * <p>The first registered {@link ConnectionProvider} is asked to connect via its
     * {@link ConnectionProvider#connectUser(User, ReadyCallback) connectUser()} method with the
     * given user. If one is already registered, the pending call will be immediately
     * dispatched.</p>
     *
     * @param context a context
     * @param user the remote peer
     * @see #addConnectionProvider(Context, ConnectionProvider)
     */
    public static void queueUserCall(Context context,
                                     User user,
                                     String sessionId,
                                     String channelId,
                                     String roomId,
                                     String authToken,
                                     String xmppMsgId,
                                     boolean mixed,
                                     String[] iceServers) {
        synchronized (lock) {
            // Same duplicate and busy rules as startDirectCall: a repeat of the active session is
            // ignored, and any other offer while busy is ended on the server.
            if (inConference && conference != null &&
                    (conference.sessionId.equals(sessionId) && conference.ownerId.equals(authToken))) {
                return;
            }
            if (inConference || pendingCall != null) {
                notifyRemoteEnded(sessionId, roomId, authToken);
                pendingCall = null;
                return;
            }

            PendingUserCall call = new PendingUserCall();
            call.user = user;
            call.sessionId = sessionId;
            call.channelId = channelId;
            call.roomId = roomId;
            call.authToken = authToken;
            call.xmppMsgId = xmppMsgId;
            call.mixed = mixed;
            call.iceServers = iceServers;
            pendingCall = call;

            // With no provider registered, the call waits in pendingCall until
            // addConnectionProvider registers the first one.
            int n = connectionProviders.size();
            if (n > 0) {
                dispatchPendingCall(context, connectionProviders.get(0));
            }
        }
    }

    /**
     * Queues up, to be answered in due time, a conference call initiated by a set of users.
     *
     * <p>The first {@link ConnectionProvider} provided via {@link #addConnectionProvider(Context,
     * ConnectionProvider)} will be selected to provide a network connection, and its {@link
     * ConnectionProvider#connect(ReadyCallback) connect()} method will be called as soon as one is
     * registered. If one is already registered, the pending call will be immediately
     * dispatched.</p>
     *
     * @param context a context
     * @param users the remote peers
     * @see #addConnectionProvider(Context, ConnectionProvider)
     */
    public static void queueGroupCall(Context context,
                                      User[] users,
                                      String sessionId,
                                      String channelId,
                                      String roomId,
                                      String authToken,
                                      String xmppMsgId,
                                      boolean mixed,
                                      String[] iceServers) {
        synchronized (lock) {
            // A group offer for the conference already in progress is routed to
            // startInvitedConference instead of being ignored.
            if (inConference && conference != null &&
                    (conference.sessionId.equals(sessionId) && conference.ownerId.equals(authToken))) {
                startInvitedConference(context, users, sessionId, channelId, roomId, authToken,
                    xmppMsgId, mixed, iceServers);
                return;
            }
            if (inConference || pendingCall != null) {
                notifyRemoteEnded(sessionId, roomId, authToken);
                pendingCall = null;
                return;
            }

            PendingGroupCall call = new PendingGroupCall();
            call.users = users;
            call.sessionId = sessionId;
            call.channelId = channelId;
            call.roomId = roomId;
            call.authToken = authToken;
            call.xmppMsgId = xmppMsgId;
            call.mixed = mixed;
            call.iceServers = iceServers;
            pendingCall = call;

            int n = connectionProviders.size();
            if (n > 0) {
                dispatchPendingCall(context, connectionProviders.get(0));
            }
        }
    }

    /**
     * Dismisses a matching current conference or pending conference call.
     *
     * @param context a context
     */
    public static void retractConference(Context context, String sessionId, String roomId) {
        synchronized (lock) {
            // The roomId argument is compared with the stored ownerId of the active conference and
            // with the authToken of a pending call. RETRACTED makes endConference skip the endRoom
            // request; a pending call is dropped without contacting the server.
            if (inConference && conference != null &&
                    conference.sessionId.equals(sessionId) && conference.ownerId.equals(roomId)) {
                endConference(context, EndConferenceReason.RETRACTED, null);
            } else if (pendingCall != null && pendingCall.sessionId.equals(sessionId) &&
                    pendingCall.authToken.equals(roomId)) {
                releasePendingConnector();
                pendingCall = null;
            }
        }
    }

    /**
     * Notifies the conference manager that a remote party answered a ringing conference.
     *
     * <p>This triggers {@link ConferenceListener#onUserJoined(User)}.</p>
     *
     * @param user the user who answered
     */
    public static void userAnswered(User user, String sessionId, String ownerId) {
        synchronized (lock) {
            if (!(inConference && conference != null &&
                    (conference.sessionId.equals(sessionId) && conference.ownerId.equals(ownerId)))) {
                return;
            }
            // Stops this user's 90-second no-answer timer. The ringer is shared, so the first
            // answer stops the ringback for all invitees.
            cancelRingTimeout(user);
            stopRinger();
            notifyUserJoined(user);
        }
    }

    /**
     * Handles a declined invite for a remote party, and ends the conference if there are no more
     * invited users.
     *
     * @param context a context
     * @param user the user who declined
     */
    public static void handleUserDeclined(Context context, User user, String sessionId, String ownerId) {
        synchronized (lock) {
            if (!(inConference && conference != null &&
                    (conference.sessionId.equals(sessionId) && conference.ownerId.equals(ownerId)))) {
                return;
            }
            // The conference ends with NO_USERS_LEFT once the last invitee declines. Example:
            // invitees [A, B]; A declines, leaving [B], and the conference continues; B declines,
            // leaving [], and endConference runs and sends endRoom.
            conference.invitees.remove(user);
            notifyUserLeft(user);
            if (conference.invitees.size() == 0) {
                endConference(context, EndConferenceReason.NO_USERS_LEFT, null);
            }
        }
    }

    /**
     * Cancels any pending conference call.
     */
    public static void cancelPending() {
        synchronized (lock) {
            // releasePendingConnector already nulls pendingConnector in this branch, so the second
            // check acts only on a connector left without a pending call.
            if (pendingCall != null) {
                releasePendingConnector();
                pendingCall = null;
            }
            if (pendingConnector != null) {
                pendingConnector.cancel();
                pendingConnector = null;
            }
        }
    }

    /**
     * Starts or restarts the per-user no-answer timer; any earlier timer for the same user is
     * removed first, so ringTimeouts holds at most one per user.
     */
    private static void scheduleNoAnswerTimeout(final Context context, final User user) {
        synchronized (lock) {
            cancelRingTimeout(user);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after 90000 ms, that is 90 seconds. It plays the
                    // failure sound and asks the server to retract the invite with NO_ANSWER; once
                    // that succeeds, the user is removed and, if no invitees remain, the
                    // conference ends with NO_ANSWER.
                    synchronized (lock) {
                        SoundPlayer.playRaw(context, 1, R.raw.toktv_failure);
                        retractInviteFor(context, user, EndConferenceReason.NO_ANSWER, null);
                    }
                }
            };
            // Keyed by User, so lookups rely on User.equals and hashCode; the runnable is kept so
            // it can later be removed from mainHandler.
            ringTimeouts.put(user, r);
            mainHandler.postDelayed(r, 90000);
        }
    }

    private static void cancelRingTimeout(User user) {
        synchronized (lock) {
            // Removes the timer from both the map and the handler queue; a user without a timer is
            // ignored.
            Runnable r = ringTimeouts.remove(user);
            if (r != null) {
                mainHandler.removeCallbacks(r);
            }
        }
    }

    private static void cancelAllRingTimeouts() {
        synchronized (lock) {
            // Used by endConference before teardown, so no queued timer can later call
            // retractInviteFor for a conference that has ended.
            for (Runnable r : ringTimeouts.values()) {
                mainHandler.removeCallbacks(r);
            }
            ringTimeouts.clear();
        }
    }

    private static void startRinger(Context context, User user) {
        // A second call while ringing does nothing, so the ringback keeps the username of the user
        // it was first started for.
        if (mRinger == null) {
            mRinger = new RingbackPlayer(context, user.getUsername(), 4);
            mRinger.start();
        }
    }

    /**
     * Stops and drops the player, so the next startRinger creates a fresh one.
     */
    private static void stopRinger() {
        if (mRinger != null) {
            mRinger.stop();
            mRinger = null;
        }
    }

    /**
     * Checks whether a conference is in progress.
     */
    public static boolean isInConference() {
        synchronized (lock) {
            return inConference;
        }
    }

    /**
     * Checks whether the current conference was initiated by the local user.
     */
    public static boolean isInitiator() {
        synchronized (lock) {
            // inConference is checked first, so conference is never dereferenced while it is null.
            return inConference && conference.initiator;
        }
    }

    /**
     * Returns all users who were invited into the current conference. The list may be empty, but
     * never {@code null}.
     */
    public static User[] getInvitedUsers() {
        synchronized (lock) {
            if (inConference) {
                // Returns a new array, so callers may keep or change it without affecting the
                // conference lists.
                return conference.invitees.toArray(new User[conference.invitees.size()]);
            }
        }
        return new User[0];
    }

    /**
     * Returns all users who joined the current conference. The list may be empty, but never
     * {@code null}. Note that this relates to users who joined the media session, rather than
     * users who were "invited".
     *
     * @return list of joined users
     */
    public static User[] getJoinedUsers() {
        synchronized (lock) {
            if (inConference) {
                return conference.participants.toArray(new User[conference.participants.size()]);
            }
        }
        return new User[0];
    }

    /**
     * Checks whether the media session of the current conference is connected.
     *
     * @return {@code true} if connected
     */
    public static boolean isSessionConnected() {
        synchronized (lock) {
            // Reports false whenever no conference is active, whatever the media session's own
            // state.
            return inConference && mediaSession.isConnected();
        }
    }

    /**
     * Toggles audio capture for this conference.
     */
    public static void setAudioEnabled(boolean enabled) {
        synchronized (lock) {
            // Ignored outside a conference.
            if (inConference) {
                mediaSession.setAudioEnabled(enabled);
            }
        }
    }

    /**
     * Opens the video conference screen to record and publish an S2V video.
     *
     * <p>Does nothing unless users joined the current conference. Shows a toast instead if S2V is
     * not supported locally or by any joined user.</p>
     *
     * @param context a context
     * @param shakeOrTap passed on to the video conference screen
     */
    public static void startVideoPublish(Context context, boolean shakeOrTap) {
        // Does nothing when no conference is active or no one has joined the media session yet.
        if (inConference && conference.participants.size() > 0) {
            // When s2vSupported is false, S2V is reported as unsupported on this device.
            if ( !AppGlobals.s2vSupported) {
                Toast.makeText(context, R.string.toktv_talk_s2v_unsupported_byme, Toast.LENGTH_LONG).show();
                return;
            }

            // at least one joined user must support S2V
            int videoCapableCount = 0;
            // Example: participants [A without TALK_S2V, B with it] give a count of 1, so the
            // screen opens; with only A the count is 0 and a toast is shown instead.
            for (User p1 : conference.participants) {
                if (p1.hasCapability(User.Capability.TALK_S2V)) {
                    videoCapableCount++;
                }
            }
            if (videoCapableCount == 0) {
                Toast.makeText(context, R.string.toktv_talk_s2v_unsupported_byothers, Toast
                        .LENGTH_LONG).show();
                return;
            }

            // A passed Activity is used directly, otherwise the tracked current activity; only
            // when neither exists is FLAG_ACTIVITY_NEW_TASK added to an intent built on the given
            // context.
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = ActivityTracker.getInstance().getCurrentActivity();
            }

            Intent intent;
            if (activity != null) {
                intent = new Intent(activity, VideoConferenceActivity.class);
            } else {
                intent = new Intent(context, VideoConferenceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // publishVideo is true here, and shakeOrTap is forwarded as given; the call-state
            // listener registered in joinConference passes true.
            intent.putExtra("publishVideo", true);
            intent.putExtra("shakeOrTap", shakeOrTap);
            intent.putExtra("timestamp", SystemClock.elapsedRealtime());

            OrientationIntents.startWithOrientation(activity == null ? context : activity, intent);
        }
    }

    /**
     * Checks whether talk was started in this conference.
     *
     * @return {@code true} if talk is in progress
     */
    public static boolean isTalking() {
        synchronized (lock) {
            return inConference && talking;
        }
    }

    /**
     * Starts talk in the media session of this conference.
     */
    public static void startTalking() {
        synchronized (lock) {
            // Repeated calls do nothing. talkReady is cleared so isTalkReady stays false until the
            // media session reports onTalkReady for this start.
            if (inConference && !talking) {
                talking = true;
                talkReady = false;
                mediaSession.startTalk();
            }
        }
    }

    /**
     * Stops talk in the media session of this conference.
     */
    public static void stopTalking() {
        synchronized (lock) {
            // Clears both flags, so isTalking and isTalkReady report false at once, before the
            // media session has stopped.
            if (inConference && talking) {
                talking = false;
                talkReady = false;
                mediaSession.stopTalk();
            }
        }
    }

    /**
     * Checks whether talk is initialized and ready.
     *
     * @return {@code true} if talk is ready
     */
    public static boolean isTalkReady() {
        synchronized (lock) {
            // All three flags must hold; a conference that ended leaves stale flags harmless
            // because inConference is false.
            return inConference && talking && talkReady;
        }
    }

    /**
     * Temporarily pauses the media session.
     */
    public static void pauseMedia() {
        synchronized (lock) {
            if (inConference) {
                // Both pause and resume are ignored when no conference is active.
                mediaSession.pause();
            }
        }
    }

    /**
     * Resumes the media session.
     */
    public static void resumeMedia() {
        synchronized (lock) {
            if (inConference) {
                mediaSession.resume();
            }
        }
    }

    private static void joinConference(Context context,
                                       String sessionId,
                                       String channelId,
                                       String roomId,
                                       String ownerId,
                                       String authToken,
                                       boolean mixed,
                                       String[] iceServers,
                                       boolean telephone) {
        synchronized (lock) {
            // Host and port may be overridden by forced values from TokTvEnvironment; otherwise
            // the sessionId argument is the host and the parsed channel id is the port.
            TokTvEnvironment environment = TokTvEnvironment.getInstance(context);
            String sessionHost = environment.hasJanusForcedHost() ?
                environment.getJanusForcedHost() : sessionId;
            // Example: with no forced port, channelId "1234" gives port 1234. A null channelId, or
            // "abc" (the parse throws and the exception is printed), keeps -1, so port -1 is
            // passed. A forced port of 0 or below also falls back to the channel id.
            int iChannelId = -1;
            try {
                if (channelId != null) {
                    iChannelId = Integer.parseInt(channelId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int sessionPort = environment.hasJanusForcedPort() ? environment.getJanusForcedPort() : -1;
            if (sessionPort <= 0) {
                sessionPort = iChannelId;
            }

            // Precondition: the caller has already created conference under the lock, since the
            // fields below are written into it.
            mediaSession.connect(context, sessionHost, sessionPort, authToken, mixed, iceServers);
            // Registered on each join and stopped in endConference; when the phone call state
            // becomes CALL_STATE_OFFHOOK, it asks startVideoPublish to open the publish screen
            // with shakeOrTap true.
            CallStateMonitor.register(context, new CallStateMonitor.CallStateListener() {
                @Override
                public void onCallStateChanged(int callState) {
                    if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        startVideoPublish(context, true);
                    }
                }
            });

            // ConferenceService runs for the life of the conference; endConference stops it.
            context.startService(new Intent(context, ConferenceService.class));

            // sessionId stores the host actually connected to, so with a forced host the
            // duplicate-call checks in startDirectCall and the queue methods compare incoming ids
            // against that host.
            conference.sessionId = sessionHost;
            conference.channelId = channelId;
            conference.roomId = roomId;
            conference.ownerId = ownerId;
            conference.authToken = authToken;
            conference.mixed = mixed;
            conference.iceServers = iceServers;

            // The fields are filled first so the client registers a fully populated conference;
            // endConference unregisters the same object.
            TokTvClient.getInstance().registerConference(conference);

            // telephone only gates the pop sound: claimConference passes false and plays it, while
            // startConference and startInvitedConference pass true.
            if (!telephone) {
                SoundPlayer.playRaw(context, 1, R.raw.toktv_pop);
            }

            // Listeners receive the invitee snapshot once the session is connected and registered.
            boolean channelInitiator = conference.initiator;
            User[] invitees = conference.invitees.toArray(new User[conference.invitees.size()]);
            notifyUsersChanged(channelInitiator, invitees);
        }
    }

    /**
     * Starts a conference with a set of users by requesting a room for them and inviting them
     * into it.
     *
     * @param context a context
     * @param users the users to invite
     * @param callback an optional callback to receive status changes
     */
    public static void startConference(final Context context,
                                       final User[] users,
                                       final ConferenceStartCallback callback) {
        synchronized (lock) {
            // Failures found before the server request are posted to the main thread, and each
            // early return also skips the analytics event at the end of the method.
            if (inConference) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("already in a conference"));
                        }
                    });
                }
                return;
            }

            if (users == null || users.length == 0) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("no users invited"));
                        }
                    });
                }
                return;
            }

            // Every target needs TALK_WEBRTC; the first one lacking it is named in a toast and
            // fails the start, and the users after it are not checked.
            for (final User target : users) {
                if (!target.hasCapability(User.Capability.TALK_WEBRTC)) {
                    Toast.makeText(context, context.getString(
                            R.string.toktv_talk_technology_unsupported, target.getDisplayNameShort()),
                            Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new Exception("user " + target.getEscapedUsername() +
                                        " does not support webrtc conferences"));
                            }
                        });
                    }
                    return;
                }
            }

            // Both stored credentials and a current user are required.
            Account credentials = UserSession.getCredentials();
            User self = UserSession.getCurrentUser();
            if (credentials == null || self == null) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("user not registered"));
                        }
                    });
                }
                return;
            }

            // The conference is marked active before the room request, so a second startConference
            // or an incoming offer during the request is rejected as busy; started pins this exact
            // instance for the later identity check.
            inConference = true;
            conference = new ActiveConference();
            conference.initiator = true;
            final ActiveConference started = conference;

            // getMatchInfo comes from an app-supplied provider; any Throwable it raises is logged
            // and the room is requested without match info.
            TokTvSocialSelfieDataProvider socialSelfieDataProvider =
                    TokTv.getSocialSelfieDataProvider();
            MatchInfo mi = null;
            if (socialSelfieDataProvider != null) {
                try {
                    mi = socialSelfieDataProvider.getMatchInfo();
                } catch (Throwable e) {
                    Log.e(logTag, "unhandled error in TokTvSocialSelfieDataProvider.getMatchInfo() " +
                            "implementation", e);
                }
            }
            final String matchInfoOptaId = mi != null ? mi.optaId : null;
            // Example: homeName "Home" and awayName "Away" give "Home-Away"; if either is null the
            // name is null.
            final String matchInfoName = mi != null && mi.homeName != null && mi.awayName != null
                    ? mi.homeName + "-" + mi.awayName : null;

            TokTvClient.getInstance().requestRoom(
                users,
                matchInfoOptaId,
                matchInfoName,
                new TokTvClient.ResultCallback<RoomsResult>() {
                    @Override
                    public void onError(Exception e) {
                        handleFailure(e);
                    }

                    @Override
                    public void onSuccess(RoomsResult result) {
                        handleRooms(result);
                    }

                    private void handleRooms(RoomsResult result) {
                        // Only the first room is used; any further rooms are ignored.
                        RoomInfo[] rooms = result.getRooms();
                        if (rooms == null || rooms.length == 0) {
                            handleFailure(new Exception("no room returned by server"));
                            return;
                        }

                        // Each string is normalized and an empty result turned into null; server,
                        // port and channel must then be non-blank, while node is passed on
                        // unchecked.
                        String server = StringUtils2.nullIfEmpty(
                                StringUtils2.normalize(rooms[0].getServer()));
                        String port = StringUtils2.nullIfEmpty(
                                StringUtils2.normalize(rooms[0].getPort()));
                        String node = StringUtils2.nullIfEmpty(
                                StringUtils2.normalize(rooms[0].getNode()));
                        String channel = StringUtils2.nullIfEmpty(
                                StringUtils2.normalize(rooms[0].getChannel()));
                        RoomInfo.JanusInfo janus = rooms[0].getJanus();

                        if (StringUtils2.isBlank(server)) {
                            handleFailure(new Exception("invalid room data returned by server" +
                                    " (server is missing)"));
                            return;
                        }
                        if (StringUtils2.isBlank(port)) {
                            handleFailure(new Exception("invalid room data returned by server" +
                                    " (port is missing)"));
                            return;
                        }
                        if (StringUtils2.isBlank(channel)) {
                            handleFailure(new Exception("invalid room data returned by server" +
                                    " (channel is missing)"));
                            return;
                        }
                        // The room must carry a getJanus() block with a non-null token and a
                        // non-empty ICE server list, both checked below.
                        if (janus == null) {
                            handleFailure(new Exception("invalid room data returned by server" +
                                    " (janus node is missing)"));
                            return;
                        }

                        String token = StringUtils2.nullIfEmpty(
                                StringUtils2.normalize(janus.getToken()));
                        String mode = StringUtils2.nullIfEmpty(
                                StringUtils2.normalize(janus.getMode()));
                        String[] servers = janus.getIceServers();

                        if (token == null) {
                            handleFailure(new Exception("invalid room data returned by server" +
                                    " (janus token is missing)"));
                            return;
                        }
                        if (servers == null || servers.length == 0) {
                            handleFailure(new Exception("invalid room data returned by server" +
                                    " (janus ice server list is missing/empty)"));
                            return;
                        }

                        synchronized (lock) {
                            if (conference != started) {
                                // Ended while the room was requested: nothing is joined, and the
                                // caller still hears back.
                                if (callback != null) {
                                    callback.onFailure(new Exception("conference ended before its room was ready"));
                                }
                                return;
                            }
                            // Invitees are added without a duplicate check, and each gets its own
                            // 90-second timer.
                            Collections.addAll(conference.invitees, users);

                            for (User u : users) {
                                scheduleNoAnswerTimeout(context, u);
                            }

                            // mixed is true only when the mode is exactly "mix"; a null or any
                            // other mode gives false. telephone true skips the pop sound, and the
                            // ringback names users[0], the first requested user.
                            joinConference(context, server, port, node, channel, token, "mix".equals(mode), servers, true);
                            startRinger(context, users[0]);
                        }

                        // Runs after the lock is released; onSuccess is called directly on the
                        // result thread rather than posted like the early failures.
                        ActionLogger.logAction(context, ActionLogger.Type.CONFERENCE_STARTED);

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    // Restores the idle state that endConference would leave; nothing was
                    // connected yet, so the media session and service are not touched. The
                    // callback is called directly, not posted.
                    private void handleFailure(Exception e) {
                        Log.e(logTag, "unable to start conference", e);
                        synchronized (lock) {
                            inConference = false;
                            conference = null;
                            talking = false;
                            scheduledTimeout = false;
                            publishedVideos.clear();
                        }
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
            );
        }

        // Counts every requested user; reached only when the room request was sent.
        TokTvAnalyticsHelper.trackEvent(context, "Social", "Talk", "Invite", (long) users.length);
    }

    /**
     * Invites a set of users into the current conference.
     *
     * @param context a context
     * @param users the users to invite
     * @param callback an optional callback to receive status changes
     */
    public static void inviteUsers(final Context context,
                                   final User[] users,
                                   final ConferenceInviteCallback callback) {
        synchronized (lock) {
            if (!inConference) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("not in a conference"));
                        }
                    });
                }
                return;
            }

            // The whole batch is rejected if any user is already an invitee, before the server is
            // contacted.
            for (final User target : users) {
                if (conference.invitees.contains(target)) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new Exception("user " +
                                    target.getEscapedUsername() + " already in the conference"));
                            }
                        });
                    }
                    return;
                }
            }

            // Only UserSession.isLoggedIn() is checked here, where startConference needs both
            // credentials and a current user.
            if (!UserSession.isLoggedIn()) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("user not registered"));
                        }
                    });
                }
                return;
            }

            TokTvSocialSelfieDataProvider socialSelfieDataProvider =
                    TokTv.getSocialSelfieDataProvider();
            MatchInfo mi = null;
            if (socialSelfieDataProvider != null) {
                try {
                    mi = socialSelfieDataProvider.getMatchInfo();
                } catch (Throwable e) {
                    Log.e(logTag, "unhandled error in TokTvSocialSelfieDataProvider.getMatchInfo() " +
                            "implementation", e);
                }
            }
            final String matchInfoOptaId = mi != null ? mi.optaId : null;
            final String matchInfoName = mi != null && mi.homeName != null && mi.awayName != null
                    ? mi.homeName + "-" + mi.awayName : null;

            // Uses the same room request as startConference with these users; the returned rooms
            // are not read, and success alone counts as sent invites.
            TokTvClient.getInstance().requestRoom(
                users,
                matchInfoOptaId,
                matchInfoName,
                new TokTvClient.ResultCallback<RoomsResult>() {
                    @Override
                    public void onError(Exception e) {
                        handleFailure(e);
                    }

                    @Override
                    public void onSuccess(RoomsResult result) {
                        handleSuccess(result);
                    }

                    private void handleSuccess(RoomsResult result) {
                        // Each user becomes an invitee, gets a 90-second no-answer timer and is
                        // announced through onUserJoined before the callback hears of success.
                        for (User u : users) {
                            conference.invitees.add(u);
                            scheduleNoAnswerTimeout(context, u);
                            notifyUserJoined(u);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    private void handleFailure(Exception e) {
                        Log.e(logTag, "unable to invite user to conference", e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
            );
        }

        // Counted as one invite, however many users were passed.
        TokTvAnalyticsHelper.trackEvent(context, "Social", "Talk", "Invite", 1L);
    }

    /**
     * Retracts the invite of a user from the current conference.
     *
     * @param context a context
     * @param user the user who should be uninvited
     * @param callback an optional callback to receive status changes
     */
    public static void retractInvite(Context context,
                                     @NonNull User user,
                                     ConferenceRetractCallback callback) {
        // A public retraction ends the conference with HANGUP if it empties the invitee list; the
        // no-answer timer uses NO_ANSWER instead.
        retractInviteFor(context, user, EndConferenceReason.HANGUP, callback);
    }

    private static void retractInviteFor(final Context context,
                                         @NonNull final User user,
                                         final EndConferenceReason reason,
                                         final ConferenceRetractCallback callback) {
        synchronized (lock) {
            if (!inConference) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("not in a conference"));
                        }
                    });
                }
                return;
            }

            if (!conference.invitees.contains(user)) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("uninvited user not in current conference"));
                        }
                    });
                }
                return;
            }

            // The server gets the conference's roomId, ownerId and sessionId; local state changes
            // only after it reports success.
            TokTvClient.getInstance().retractInvite(
                user,
                conference.roomId,
                conference.ownerId,
                conference.sessionId,
                new TokTvClient.ResultCallback<Void>() {
                    @Override
                    public void onError(Exception e) {
                        handleFailure(e);
                    }

                    @Override
                    public void onSuccess(Void result) {
                        handleSuccess(result);
                    }

                    private void handleSuccess(Void result) {
                        // Example: with invitees [A, B], retracting A leaves [B] and the
                        // conference continues; retracting B afterwards empties the list and ends
                        // the conference with this reason, before the callback is told.
                        conference.invitees.remove(user);
                        notifyUserLeft(user);

                        if (conference.invitees.size() == 0) {
                            endConference(context, reason, null);
                        }

                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    private void handleFailure(Exception e) {
                        Log.e(logTag, "unable to retract conference invite", e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }
            );
        }
    }

    /**
     * Ends the current conference.
     *
     * @param context a context
     * @param reason the reason for ending the conference
     * @param callback an optional callback to receive status changes
     */
    public static void endConference(final Context context,
                                     final EndConferenceReason reason,
                                     final ConferenceEndCallback callback) {
        synchronized (lock) {
            if (!inConference) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("not in a conference"));
                        }
                    });
                }
                return;
            }

            // Timers and ringback stop first, so neither outlives the conference.
            cancelAllRingTimeouts();
            stopRinger();

            // Teardown shared by every reason. unregisterConference gets the live object before
            // the lock block nulls conference; the media session is released and the service
            // stopped after the flags are cleared, then onConferenceEnded is posted to every
            // listener.
            Runnable endConference = new Runnable() {
                @Override
                public void run() {
                    TokTvClient.getInstance().unregisterConference(conference);

                    synchronized (lock) {
                        inConference = false;
                        pendingCall = null;
                        conference = null;
                        talking = false;
                        scheduledTimeout = false;
                        publishedVideos.clear();
                    }

                    CallStateMonitor.stop();

                    mediaSession.release();
                    context.stopService(new Intent(context, ConferenceService.class));
                    notifyConferenceEnded();

                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }
            };

            // DISCONNECTED and RETRACTED tear down locally without the endRoom request.
            if (EndConferenceReason.DISCONNECTED.equals(reason) ||
                    EndConferenceReason.RETRACTED.equals(reason)) {
                endConference.run();
            } else {
                // endRoom reads roomId, ownerId and sessionId before the teardown runnable sets
                // conference to null, which is why it comes first.
                TokTvClient.getInstance().endRoom(
                    conference.roomId, conference.ownerId, conference.sessionId, null);
                endConference.run();

                // HANGUP and NO_ANSWER log their own action; NO_USERS_LEFT logs only the generic
                // end below.
                if (EndConferenceReason.HANGUP.equals(reason)) {
                    ActionLogger.logAction(context, ActionLogger.Type.CONFERENCE_HANGUP);
                } else if (EndConferenceReason.NO_ANSWER.equals(reason)) {
                    ActionLogger.logAction(context, ActionLogger.Type.CONFERENCE_NO_ANSWER);
                }
            }

            // Logged for every reason, after any reason-specific action.
            ActionLogger.logAction(context, ActionLogger.Type.CONFERENCE_ENDED);
        }
    }

    /**
     * Requests a group photo from the server and opens the group photo screen with the result.
     *
     * @param context a context
     * @param callback an optional callback to receive status changes
     */
    public static void requestGroupPhoto(final Context context,
                                         final GroupPhotoCallback callback) {
        // No active conference is needed: without one, null is sent as the owner id.
        TokTvSocialSelfieDataProvider socialSelfieDataProvider =
                TokTv.getSocialSelfieDataProvider();
        MatchInfo mi = null;
        if (socialSelfieDataProvider != null) {
            try {
                mi = socialSelfieDataProvider.getMatchInfo();
            } catch (Throwable e) {
                Log.e(logTag, "unhandled error in TokTvSocialSelfieDataProvider.getMatchInfo() " +
                        "implementation", e);
            }
        }
        final MatchInfo info = mi;
        TokTvClient.getInstance().fetchGroupPhoto(
            conference != null ? conference.ownerId : null,
            mi,
            new TokTvClient.ResultCallback<GroupPhotoResponse>() {
                @Override
                public void onError(Exception e) {
                    handleFailure(e);
                }

                @Override
                public void onSuccess(GroupPhotoResponse result) {
                    handlePhoto(result);
                }

                // Any missing piece, such as no group photo or no share texts, leaves the matching
                // extras null; the screen opens regardless.
                public void handlePhoto(GroupPhotoResponse result) {
                    String id = null;
                    String serverURL = null;
                    String shareText_default = null;
                    String shareText_facebook = null;
                    String shareText_twitter = null;
                    String shareText_instagram = null;
                    String shareText_wechat = null;

                    GroupPhoto gp = result.getGroupPhoto();
                    if (gp != null) {
                        id = gp.getId();
                        serverURL = gp.getServerUrl();
                        ShareTexts shareTexts = gp.getShareTexts();
                        if (shareTexts != null) {
                            shareText_default = shareTexts.getDefaultText();
                            shareText_facebook = shareTexts.getText(ShareTexts.Platform.FACEBOOK);
                            shareText_twitter = shareTexts.getText(ShareTexts.Platform.TWITTER);
                            shareText_instagram = shareTexts.getText(ShareTexts.Platform.INSTAGRAM);
                            shareText_wechat = shareTexts.getText(ShareTexts.Platform.WECHAT);
                        }
                    }
                    String title = "";
                    // Example: "Home" and "Away" give the title "Home - Away", with spaces, unlike
                    // the room name built in startConference; otherwise the title stays empty.
                    if (info != null && info.homeName != null && info.awayName != null) {
                        title = info.homeName + " - " + info.awayName;
                    }

                    Intent intent = new Intent(context, GroupPhotoActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("serverURL", serverURL);
                    intent.putExtra("title", title);
                    intent.putExtra("shareText_default", shareText_default);
                    intent.putExtra("shareText_facebook", shareText_facebook);
                    intent.putExtra("shareText_twitter", shareText_twitter);
                    intent.putExtra("shareText_instagram", shareText_instagram);
                    intent.putExtra("shareText_wechat", shareText_wechat);

                    // An Activity context starts through OrientationIntents; any other context
                    // gets FLAG_ACTIVITY_NEW_TASK and a plain startActivity.
                    if (context instanceof Activity) {
                        OrientationIntents.startWithOrientation(context, intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    // Success is posted to the main thread, while handleFailure calls onFailure
                    // directly on the result thread.
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    }
                }

                private void handleFailure(Exception e) {
                    Log.e(logTag, "unable to request group photo", e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        );
    }

    /**
     * Sends an action in the current conference.
     *
     * @param actionId the action id
     * @param callback an optional callback to receive status changes
     */
    public static void sendConferenceAction(final String actionId,
                                            final ConferenceActionCallback callback) {
        synchronized (lock) {
            if (!inConference) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new Exception("not in a conference"));
                        }
                    });
                }
                return;
            }

            // The action is sent with no result callback, so onSuccess below means only that the
            // request was handed to the client, not that the server accepted it.
            TokTvClient.getInstance().sendAction(
                conference.sessionId,
                conference.ownerId,
                actionId,
                null
            );

            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }
    }

    private static void claimConference(final Context context,
                                        final User user,
                                        final String sessionId,
                                        final String channelId,
                                        final String roomId,
                                        final String authToken,
                                        String xmppMsgId,
                                        final boolean mixed,
                                        final String[] iceServers) {
        synchronized (lock) {
            // Returns silently in both cases below; there is no callback to report it.
            if (inConference) {
                return;
            }

            Account credentials = UserSession.getCredentials();
            User self = UserSession.getCurrentUser();
            if (credentials == null || self == null) {
                return;
            }

            // Marks the conference active, with the local user as non-initiator, before the claim
            // request, so offers arriving meanwhile are rejected as busy; claimed pins this
            // instance.
            inConference = true;
            conference = new ActiveConference();
            conference.initiator = false;
            final ActiveConference claimed = conference;

            TokTvClient.getInstance().claimRoom(user, roomId, authToken, sessionId, new TokTvClient.ResultCallback<Void>() {
                        @Override
                        public void onError(Exception e) {
                            handleFailure(e);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            handleSuccess(result);
                        }

                        private void handleSuccess(Void result) {
                            synchronized (lock) {
                                // Skipped if the conference ended or was replaced while the claim
                                // was in flight; telephone false makes joinConference play the pop
                                // sound.
                                if (conference != claimed) {
                                    return;
                                }
                                joinConference(context, sessionId, channelId, roomId, authToken, xmppMsgId, mixed, iceServers, false);
                            }
                        }

                        private void handleFailure(Exception e) {
                            synchronized (lock) {
                                // A claim failure only resets local state; neither the server nor
                                // the listeners are told.
                                inConference = false;
                                conference = null;
                                talking = false;
                                scheduledTimeout = false;
                                publishedVideos.clear();
                            }
                        }
                    }
            );
        }

        // Tracked only when the claim request was sent, since the early returns leave the method.
        TokTvAnalyticsHelper.trackEvent(context, "Social", "Talk", "Claim", null);
    }

    private static void startInvitedConference(final Context context,
                                               final User[] users,
                                               final String sessionId,
                                               final String channelId,
                                               final String roomId,
                                               final String ownerId,
                                               String authToken,
                                               final boolean mixed,
                                               final String[] iceServers) {
        synchronized (lock) {
            // Like claimConference, it returns silently when busy or logged out, but it marks the
            // local user as initiator and makes no server request: it joins the given session
            // directly.
            if (inConference) {
                return;
            }

            Account credentials = UserSession.getCredentials();
            User self = UserSession.getCurrentUser();
            if (credentials == null || self == null) {
                return;
            }

            inConference = true;
            conference = new ActiveConference();
            conference.initiator = true;

            // Invitees are deduplicated with contains, and each newly added one is announced
            // through onUserJoined; this path starts no no-answer timers and no ringback.
            if (users != null && users.length > 0) {
                for (User u : users) {
                    if ( !conference.invitees.contains(u)) {
                        conference.invitees.add(u);
                        notifyUserJoined(u);
                    }
                }
            }

            joinConference(context, sessionId, channelId, roomId, ownerId, authToken, mixed, iceServers, true);
        }
    }

    /**
     * Ends the offered room on the server without a result callback; authToken goes in the slot
     * where endConference passes the stored ownerId.
     */
    private static void notifyRemoteEnded(final String sessionId,
                                          final String roomId,
                                          final String authToken) {
        TokTvClient.getInstance().endRoom(roomId, authToken, sessionId, null);
    }

    private static void dispatchPendingCall(Context context, ConnectionProvider provider) {
        synchronized (lock) {
            if (pendingCall == null) {
                return;
            }

            // User calls connect through connectUser with the caller, and group calls through
            // connect. Any other PendingConference subtype, such as the PendingCall from
            // startDirectCall, matches neither branch and stays pending.
            if (pendingCall instanceof PendingUserCall) {
                final PendingUserCall userCall = (PendingUserCall) pendingCall;
                connectWithProvider(provider, userCall.user, new ConnectionProvider.ReadyCallback() {
                    @Override
                    public void onConnected() {
                        // claimConference does not read pendingCall, so it is cleared after the
                        // claim starts; a failed connect ends the offer on the server instead.
                        synchronized (lock) {
                            claimConference(context, userCall.user, userCall.sessionId, userCall.channelId, userCall.roomId,
                                userCall.authToken, userCall.xmppMsgId, userCall.mixed, userCall.iceServers);
                            pendingCall = null;
                        }
                    }

                    @Override
                    public void onConnectFailed() {
                        synchronized (lock) {
                            notifyRemoteEnded(userCall.sessionId, userCall.roomId, userCall.authToken);
                            pendingCall = null;
                        }
                    }
                });

            } else if (pendingCall instanceof PendingGroupCall) {
                final PendingGroupCall groupCall = (PendingGroupCall) pendingCall;
                awaitProvider(provider, new ConnectionProvider.ReadyCallback() {
                    @Override
                    public void onConnected() {
                        synchronized (lock) {
                            startInvitedConference(context, groupCall.users, groupCall.sessionId, groupCall.channelId, groupCall.roomId,
                                groupCall.authToken, groupCall.xmppMsgId, groupCall.mixed, groupCall.iceServers);
                            pendingCall = null;
                        }
                    }

                    @Override
                    public void onConnectFailed() {
                        synchronized (lock) {
                            notifyRemoteEnded(groupCall.sessionId, groupCall.roomId, groupCall.authToken);
                            pendingCall = null;
                        }
                    }
                });
            }
        }
    }

    private static void showCallToAction(Context context) {
        // Skipped when the user opted out through CallToActionActivity.isDontShowAgain; with no
        // tracked activity, the passed context, here the application context, is used.
        if ( !CallToActionActivity.isDontShowAgain(context)) {
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity != null) {
                OrientationIntents.startWithOrientation(activity, new Intent(activity, CallToActionActivity.class));
            } else {
                OrientationIntents.startWithOrientation(context, new Intent(context, CallToActionActivity.class));
            }
        }
    }

    private static void connectWithProvider(final ConnectionProvider provider,
                                            final User user,
                                            final ConnectionProvider.ReadyCallback callback) {
        // Providers are always invoked on the main thread. When already there, connectUser runs at
        // once while the caller still holds the lock, so a synchronous callback re-enters it; from
        // any other thread it is posted and runs later without the lock.
        Thread current = Thread.currentThread();
        if (current == Looper.getMainLooper().getThread()) {
            provider.connectUser(user, callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    provider.connectUser(user, callback);
                }
            });
        }
    }

    /**
     * Same main-thread rule as connectWithProvider, but calling connect.
     */
    private static void awaitProvider(final ConnectionProvider provider, final ConnectionProvider.ReadyCallback callback) {
        Thread current = Thread.currentThread();
        if (current == Looper.getMainLooper().getThread()) {
            provider.connect(callback);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    provider.connect(callback);
                }
            });
        }
    }

    /**
     * Each notify helper walks the listeners under the lock and posts one runnable per listener,
     * newest first; a listener removed after posting still receives events already queued. The
     * same invitees array instance goes to every listener.
     */
    private static void notifyUsersChanged(final boolean initiator, final User[] invitees) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUsersChanged(initiator, invitees);
                    }
                });
            }
        }
    }

    /**
     * Posted from endConference's teardown after the state has been cleared, so a listener that
     * queries the manager sees no active conference unless a new one has started since.
     */
    private static void notifyConferenceEnded() {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConferenceEnded();
                    }
                });
            }
        }
    }

    private static void notifyUserJoined(final User user) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserJoined(user);
                    }
                });
            }
        }
    }

    private static void notifyUserLeft(final User user) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserLeft(user);
                    }
                });
            }
        }
    }

    private static void notifyUserActive(final User user) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserActive(user);
                    }
                });
            }
        }
    }

    private static void notifyUserInactive(final User user) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUserInactive(user);
                    }
                });
            }
        }
    }

    private static void notifyVideoAdded(final User user, final View view) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoAdded(user, view);
                    }
                });
            }
        }
    }

    private static void notifyVideoRemoved(final User user, final View view) {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoRemoved(user, view);
                    }
                });
            }
        }
    }

    private static void notifyTalkStarted() {
        synchronized (lock) {
            for (final ConferenceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTalkStarted();
                    }
                });
            }
        }
    }

    /**
     * No-op implementation of every ConferenceListener method, so a listener can extend it and
     * override only the events it needs.
     */
    public static class ConferenceListenerAdapter implements ConferenceListener {
        @Override
        public void onUsersChanged(boolean channelInitiator, User[] invitees) {

        }

        @Override
        public void onUserJoined(User user) {

        }

        @Override
        public void onUserLeft(User user) {

        }

        @Override
        public void onVideoAdded(User user, View videoView) {

        }

        @Override
        public void onVideoRemoved(User user, View videoView) {

        }

        @Override
        public void onUserActive(User user) {

        }

        @Override
        public void onUserInactive(User user) {

        }

        @Override
        public void onTalkStarted() {

        }

        @Override
        public void onConferenceEnded() {

        }
    }

    /**
     * An application-facing listener interface for observing conference events. All events are
     * delivered on the main thread.
     */
    public interface ConferenceListener {
        /**
         * Delivers the invited users when a conference is joined, or when state is replayed to a
         * newly added listener.
         *
         * @param channelInitiator {@code true} if the local user initiated the conference
         * @param invitees the invited users
         */
        void onUsersChanged(boolean channelInitiator, User[] invitees);

        /**
         * A user joined or was invited into the conference.
         *
         * @param user the user
         */
        void onUserJoined(User user);

        /**
         * A user left the conference or was uninvited.
         *
         * @param user the user
         */
        void onUserLeft(User user);

        /**
         * A user published a video.
         *
         * @param user the user that published the video
         * @param videoView the view showing the video
         */
        void onVideoAdded(User user, View videoView);

        /**
         * A previously published video was unpublished.
         *
         * @param user the user that published the video
         * @param videoView the view that showed the video
         */
        void onVideoRemoved(User user, View videoView);

        /**
         * The user joined the media session.
         *
         * @param user user
         */
        void onUserActive(User user);

        /**
         * The user left the media session.
         *
         * @param user user
         */
        void onUserInactive(User user);

        /**
         * Talk is ready.
         */
        void onTalkStarted();

        /**
         * The conference has ended.
         */
        void onConferenceEnded();
    }

    /**
     * State of one conference. startConference, claimConference and startInvitedConference each
     * create a new instance, and it is dropped, lists included, by endConference or by a failed
     * start or claim.
     */
    private static class ActiveConference {
        /**
         * Users asked to join; the auto-end rules in handleUserDeclined and retractInviteFor fire
         * when this list becomes empty.
         */
        final List<User> invitees = new ArrayList<>();
        /**
         * Users reported by the media session; only the static listener fills and empties it.
         */
        final List<User> participants = new ArrayList<>();

        /**
         * Written by joinConference with the host it connected to, then compared with the session
         * ids of incoming offers.
         */
        String sessionId;
        String channelId;
        String roomId;
        /**
         * Compared with the authToken of incoming offers and with retractConference's roomId
         * argument.
         */
        String ownerId;
        String authToken;
        boolean mixed;
        String[] iceServers;
        /**
         * True for startConference and startInvitedConference, false for claimConference; decides
         * whether media joins and leaves become onUserJoined and onUserLeft.
         */
        boolean initiator;
    }

    /**
     * An interface for {@link #startConference(Context, User[], ConferenceStartCallback)}
     * callbacks.
     */
    public interface ConferenceStartCallback {
        /**
         * Triggered when a conference is successfully started.
         */
        void onSuccess();

        /**
         * Triggered when a conference could not be started. Attempt to analyze the cause and either
         * display or retry.
         *
         * @param e an Exception explaining the reason for the failure
         */
        void onFailure(Exception e);
    }

    /**
     * An interface for {@link #inviteUsers(Context, User[], ConferenceInviteCallback)} callbacks.
     */
    public interface ConferenceInviteCallback {
        /**
         * Triggered when a conference invite was successfully sent.
         *
         * <p>Note that this does not mean that the invited user answered and became a
         * participant.</p>
         */
        void onSuccess();

        /**
         * Triggered when a conference invite cannot be processed. Attempt to analyze the cause and
         * either display or retry.
         *
         * @param e an Exception explaining the reason for the failure
         */
        void onFailure(Exception e);
    }

    /**
     * An interface for {@link #retractInvite(Context, User, ConferenceRetractCallback)} callbacks.
     */
    public interface ConferenceRetractCallback {
        /**
         * Triggered when a conference invite is successfully retracted.
         */
        void onSuccess();

        /**
         * Triggered when a conference invite cannot be retracted. Attempt to analyze the cause and
         * either display or retry.
         *
         * @param e an Exception explaining the reason for the failure
         */
        void onFailure(Exception e);
    }

    /**
     * An interface for {@link #endConference(Context, EndConferenceReason, ConferenceEndCallback)}
     * callbacks.
     */
    public interface ConferenceEndCallback {
        /**
         * Triggered when a conference was successfully ended.
         */
        void onSuccess();

        /**
         * Triggered if the conference couldn't be ended. Attempt to analyze the cause and either
         * display or retry.
         *
         * @param e an Exception explaining the reason for the failure
         */
        void onFailure(Exception e);
    }

    /**
     * An interface for {@link #requestGroupPhoto(Context, GroupPhotoCallback)} callbacks.
     */
    public interface GroupPhotoCallback {
        /**
         * Triggered when a group photo is successfully requested.
         */
        void onSuccess();

        /**
         * Triggered if the group photo couldn't be requested. Attempt to analyze
         * the cause and either display or retry.
         *
         * @param e an Exception explaining the reason for the failure
         */
        void onFailure(Exception e);
    }

    /**
     * An interface for {@link #sendConferenceAction(String, ConferenceActionCallback)} callbacks.
     */
    public interface ConferenceActionCallback {
        /**
         * Triggered when a conference action was sent.
         */
        void onSuccess();

        /**
         * Triggered when a conference action cannot be executed. Attempt to analyze the cause and either
         * display or retry.
         *
         * @param e an Exception explaining the reason for the failure
         */
        void onFailure(Exception e);
    }

    /**
     * An interface for classes providing network connections to be used with conferences.
     */
    public interface ConnectionProvider {
        /**
         * Requests a provider to establish a network connection and get ready to take a pending call.
         *
         * @param callback the {@link ReadyCallback ReadyCallback}
         */
        void connect(ReadyCallback callback);

        /**
         * Requests a provider to establish a network connection and get ready to take a pending call
         * from a given user.
         *
         * @param user the user in question
         * @param callback the {@link ReadyCallback ReadyCallback}
         */
        void connectUser(User user, ReadyCallback callback);

        /**
         * An interface for network connection status changes.
         */
        interface ReadyCallback {
            /**
             * Signals that a provider is network-ready.
             */
            void onConnected();

            /**
             * Signals that there was a problem getting a provider set up.
             */
            void onConnectFailed();
        }
    }

    /**
     * Fields shared by every waiting offer; at most one is held at a time, in pendingCall.
     */
    private static class PendingConference {
        String sessionId;
        String channelId;
        String roomId;
        String authToken;
        String xmppMsgId;
        boolean mixed;
        String[] iceServers;
    }

    /**
     * Direct-call offer from startDirectCall, handled only by its connector.
     */
    private static class PendingCall extends PendingConference {
        User user;
    }

    /**
     * Single-caller offer from queueUserCall, dispatched through connectUser.
     */
    private static class PendingUserCall extends PendingConference {
        User user;
    }

    /**
     * Group offer from queueGroupCall, dispatched through connect; users may be null, which
     * startInvitedConference allows.
     */
    private static class PendingGroupCall extends PendingConference {
        User[] users;
    }

    /**
     * One received video; user may be null, and onVideoUnpublished matches the view by identity.
     */
    private static class PublishedVideo {
        User user;
        TextureView view;
    }

    /**
     * Reasons for ending a conference.
     */
    public enum EndConferenceReason {
        /** The conference was hung up */
        HANGUP,
        /** An invited user did not answer within the time limit */
        NO_ANSWER,
        /** The media session was disconnected */
        DISCONNECTED,
        /** The conference was retracted */
        RETRACTED,
        /** No invited users are left */
        NO_USERS_LEFT
    }
}
