package tv.tok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.tok.conference.ConferenceManager;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.accesstoken.AccessTokenResult;
import tv.tok.xmpp.facebook.FacebookRegistrationResult;
import tv.tok.xmpp.registrationemail.EmailRegistrationResult;

/**
 * Knows which activity of the app is in front, and signs the user in and out with the identity
 * the host app injects (TokTv.setUserIdentity / clearUserIdentity).
 * <p>
 * Activities: host activities are attached by their overlay (which handles the "toktv.action"
 * launch extras), SDK screens by ToolbarActivity. The tracker keeps the activity in front, the
 * last activity shown and the last host activity, to bring the app back from notifications and
 * calls.
 * <p>
 * Identity: the token is registered on the server for that provider, which answers with the
 * account of the user; the session is then logged in with it. Listeners are told on the main
 * thread.
 */
public class ActivityTracker {

    private static final String TAG = AppGlobals.logTag + ".ActivityTracker";

    /**
     * Registration events. Every method does nothing unless overridden.
     */
    public static abstract class Listener {
        public void onRegistrationStarted() {
        }

        public void onRegistered() {
        }

        public void onRegistrationFailed() {
        }

        public void onUnregistered() {
        }
    }

    /**
     * A Listener to create directly.
     */
    public static class RegistrationListener extends Listener {
    }

    private static ActivityTracker instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();

    private Activity currentActivity;
    private Class<? extends Activity> lastActivityClass;
    private Class<? extends Activity> lastOverlayActivityClass;

    private boolean registering;
    /** Increased by every setIdentity and clearIdentity, so the answer of an older one is ignored. */
    private int identityRequest;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    private ActivityTracker() {
    }

    /* ACTIVITIES */

    /**
     * The activity came to the front (onResume).
     *
     * @param overlay true for a host activity with the SDK overlay
     */
    public synchronized void attach(Activity activity, boolean overlay) {
        currentActivity = activity;
        lastActivityClass = activity.getClass();
        if (overlay) {
            lastOverlayActivityClass = activity.getClass();
        }
        TokTvClient.getInstance().onActivityStart(activity);
    }

    /**
     * The activity left the front (onPause). Another activity may have been attached already.
     */
    public synchronized void detach(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
        TokTvClient.getInstance().onActivityStop(activity);
    }

    /**
     * Null when no activity of the app is in front.
     */
    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Reopens the activity in front; null when there is none.
     */
    public synchronized Intent getCurrentIntent() {
        return (currentActivity != null) ? reopenIntent(currentActivity.getClass()) : null;
    }

    /**
     * Brings the app back to the last activity shown; null when none was shown yet.
     */
    public synchronized Intent getPendingIntent() {
        return (lastActivityClass != null) ? reopenIntent(lastActivityClass) : null;
    }

    /**
     * Opens the last host activity, whose overlay handles call requests put in the extras; null
     * when none was shown yet.
     */
    public synchronized Intent getCallIntent() {
        return (lastOverlayActivityClass != null) ? new Intent(AppGlobals.appContext, lastOverlayActivityClass) : null;
    }

    /**
     * What a tap on an SDK notification opens: the last activity shown, otherwise the launch
     * activity of the app.
     */
    public synchronized Intent getNotificationIntent() {
        Intent intent = getPendingIntent();
        if (intent == null) {
            intent = AppGlobals.appContext.getPackageManager().getLaunchIntentForPackage(AppGlobals.appContext.getPackageName());
        }
        return intent;
    }

    private static Intent reopenIntent(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(AppGlobals.appContext, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /* IDENTITY */

    public synchronized boolean isRegistering() {
        return registering;
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Signs in the user of the host app. Nothing happens when the session already belongs to the
     * same token of the same provider; a session of another user is closed first.
     *
     * @param provider one of the TokTv.IDENTITY_PROVIDER_* values; for "email" the token is the
     *                 email address
     * @param label    label of the sign-in analytics event; the provider when null
     * @param source   where in the host app the user signed in, appended to the event action when
     *                 given
     */
    public void setIdentity(final String provider, final String token, final String label, final String source) {
        final Context context = AppGlobals.appContext;
        Account account = UserSession.getCredentials();
        if (account != null && provider.equals(account.provider)
                && token.equals(getIdentityPreferences(context).getString(tokenKey(provider), null))) {
            return;
        }
        final int request;
        synchronized (this) {
            request = ++identityRequest;
            registering = true;
        }
        notifyListeners(0);

        register(provider, token, new TokTvClient.ResultCallback<String[]>() {
            @Override
            public void onSuccess(String[] credentials) {
                if (!isCurrent(request)) {
                    return;
                }
                final User user;
                try {
                    user = UserManager.getUserByJid(context, credentials[0]);
                } catch (Exception e) {
                    onError(e);
                    return;
                }
                final Account newAccount = new Account(user.getUsername(), credentials[1], provider, true, false);
                Account current = UserSession.getCredentials();
                if (current != null && user.getUsername().equals(current.username)
                        && provider.equals(current.provider)) {
                    // the same user, with a renewed token
                    finishRegistration(request, provider, token, true, label, source);
                } else if (current != null) {
                    logout(new Runnable() {
                        @Override
                        public void run() {
                            if (isCurrent(request)) {
                                login(request, newAccount, token, label, source);
                            }
                        }
                    });
                } else {
                    login(request, newAccount, token, label, source);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "unable to register " + provider + " identity", e);
                finishRegistration(request, provider, null, false, label, source);
            }
        });
    }

    /**
     * Signs out, if the session was opened with this provider. A call in progress is ended first.
     */
    public void clearIdentity(String provider) {
        final Context context = AppGlobals.appContext;
        boolean wasRegistering;
        synchronized (this) {
            identityRequest++;
            wasRegistering = registering;
            registering = false;
        }
        getIdentityPreferences(context).edit().remove(tokenKey(provider)).apply();
        if (wasRegistering) {
            notifyListeners(2);
        }
        Account account = UserSession.getCredentials();
        if (account != null && provider.equals(account.provider)) {
            logout(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(3);
                }
            });
        }
    }

    /**
     * Gives the JID and the password of the account, in this order.
     */
    private void register(String provider, String token, final TokTvClient.ResultCallback<String[]> callback) {
        TokTvClient client = TokTvClient.getInstance();
        if (TokTv.IDENTITY_PROVIDER_FACEBOOK.equals(provider)) {
            client.registerFacebook(token, null, new TokTvClient.ResultCallback<FacebookRegistrationResult>() {
                @Override
                public void onSuccess(FacebookRegistrationResult result) {
                    callback.onSuccess(new String[]{result.getJid(), result.getPassword()});
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
        } else if (TokTv.IDENTITY_PROVIDER_EMAIL.equals(provider)) {
            client.registerEmail(token, null, null, new TokTvClient.ResultCallback<EmailRegistrationResult>() {
                @Override
                public void onSuccess(EmailRegistrationResult result) {
                    callback.onSuccess(new String[]{result.getJid(), result.getPassword()});
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
        } else {
            client.registerAccessToken(token, new TokTvClient.ResultCallback<AccessTokenResult>() {
                @Override
                public void onSuccess(AccessTokenResult result) {
                    callback.onSuccess(new String[]{result.getJid(), result.getPassword()});
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e);
                }
            });
        }
    }

    private void login(final int request, final Account account, final String token, final String label,
            final String source) {
        UserSession.login(AppGlobals.appContext, account, new UserSession.LoginCallback() {
            @Override
            public void onSuccess() {
                finishRegistration(request, account.provider, token, true, label, source);
            }

            @Override
            public void onFailure(Exception exception) {
                Log.e(TAG, "unable to log in with " + account.provider + " identity", exception);
                finishRegistration(request, account.provider, null, false, label, source);
            }

            @Override
            public void onWrongCredentials() {
                Log.e(TAG, "server refused the credentials it gave for " + account.provider + " identity");
                finishRegistration(request, account.provider, null, false, label, source);
            }
        });
    }

    /**
     * Ends a call in progress, then logs out; then runs afterwards whatever the outcome.
     */
    private void logout(final Runnable afterwards) {
        final Context context = AppGlobals.appContext;
        final Runnable logoutRunnable = new Runnable() {
            @Override
            public void run() {
                UserSession.logout(context, new UserSession.VoidCallback() {
                    @Override
                    public void onDone() {
                        afterwards.run();
                    }
                });
            }
        };
        if (ConferenceManager.isInConference()) {
            ConferenceManager.endConference(context, ConferenceManager.EndConferenceReason.HANGUP,
                    new ConferenceManager.ConferenceEndCallback() {
                        @Override
                        public void onSuccess() {
                            logoutRunnable.run();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "unable to complete end conference operation", e);
                            logoutRunnable.run();
                        }
                    });
        } else {
            logoutRunnable.run();
        }
    }

    private void finishRegistration(int request, String provider, String token, boolean success, String label,
            String source) {
        synchronized (this) {
            if (request != identityRequest) {
                return;
            }
            registering = false;
        }
        Context context = AppGlobals.appContext;
        if (success) {
            getIdentityPreferences(context).edit().putString(tokenKey(provider), token).apply();
        }
        TokTvAnalyticsHelper.trackEvent(context, "User",
                (source != null) ? "Authentication/" + source : "Authentication",
                (label != null) ? label : provider, success ? 1L : 0L);
        notifyListeners(success ? 1 : 2);
    }

    private synchronized boolean isCurrent(int request) {
        return request == identityRequest;
    }

    /**
     * The Facebook token goes under the key the legacy injected token was moved to.
     */
    private static String tokenKey(String provider) {
        return TokTv.IDENTITY_PROVIDER_FACEBOOK.equals(provider) ? "fb.token" : "identity." + provider + ".token";
    }

    private static SharedPreferences getIdentityPreferences(Context context) {
        return AppGlobals.getUserPreferences(context);
    }

    /**
     * @param event 0 started, 1 registered, 2 failed, 3 unregistered
     */
    private void notifyListeners(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener[] current;
                synchronized (listeners) {
                    current = listeners.toArray(new Listener[listeners.size()]);
                }
                for (Listener listener : current) {
                    switch (event) {
                        case 0:
                            listener.onRegistrationStarted();
                            break;
                        case 1:
                            listener.onRegistered();
                            break;
                        case 2:
                            listener.onRegistrationFailed();
                            break;
                        default:
                            listener.onUnregistered();
                            break;
                    }
                }
            }
        });
    }
}
