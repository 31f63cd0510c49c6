/*
 * Holds the signed-in account and user in static fields, saves the account to the user
 * SharedPreferences, and tells registered listeners when the user changes or logs out. All static
 * state is read and written under one lock object. restore reloads saved credentials; until it
 * runs, the session reads as logged out. setSession and logout change and save the state, while
 * login, changePassword and the callback form of logout go through TokTvClient and report back
 * through callbacks. Listeners are called directly when the change happens on the main thread, and
 * are posted to the main Handler otherwise.
 */
package tv.tok.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.onboarding.ActionLogger;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.xmpp.TokTvClient;

public class UserSession {
    
    public interface VoidCallback {
        void onDone();
    }
    
    public interface ResultCallback {
        void onSuccess();
        void onError(Exception error);
    }
    
    public interface LoginCallback {
        void onSuccess();
        void onFailure(Exception exception);
        void onWrongCredentials();
    }
    
    public interface StateListener {
        
        void onUserChanged(User user);
        void onLoggedOut();
    }
    
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Non-null exactly when logged in; isLoggedIn, login and logout test this field, not
     * currentUser.
     */
    private static Account credentials;
    
    /**
     * Set together with credentials by restore, setSession and logout.
     */
    private static User currentUser;
    
    private final static Object lock = new Object();
    
    /**
     * The notify methods iterate this list while holding lock, so changes from other threads wait
     * for a notification round to finish.
     */
    private static final List<StateListener> listeners = new ArrayList<StateListener>();
    
    /**
     * Reads the saved account and looks up its user. When the saved username or password is
     * missing, both fields become null.
     */
    public static void restore(Context context) {
        synchronized (lock) {
            credentials = loadCredentials(context);
            currentUser = (credentials != null ? UserManager.getUserByUsername(context, credentials.username) : null);
        }
    }
    
    /**
     * Duplicates are ignored. With triggerSynchronization, every registered listener, not only the
     * new one, is told the current state: onUserChanged when credentials exist, and onLoggedOut
     * otherwise.
     */
    public static void addListener(StateListener listener, boolean triggerSynchronization) {
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (triggerSynchronization) {
                if (credentials != null) {
                    notifyUserChanged(currentUser);
                } else {
                    notifyLoggedOut();
                }
            }
        }
    }
    
    /**
     * Removing a listener that is not registered does nothing.
     */
    public static void removeListener(StateListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }
    
    public static boolean isLoggedIn() {
        synchronized (lock) {
            return credentials != null;
        }
    }
    
    public static Account getCredentials() {
        synchronized (lock) {
            return credentials;
        }
    }
    
    public static User getCurrentUser() {
        synchronized (lock) {
            return currentUser;
        }
    }
    
    /**
     * The provider is changed on the given account outside the lock. It is saved only when that
     * account object is the current credentials, compared by reference.
     */
    @Deprecated
    public static void setProvider(@NonNull Context context, @NonNull Account account, String newProvider) {
        account.provider = newProvider;
        synchronized (lock) {
            if (account == credentials) {
                saveCredentials(context, account);
            }
        }
    }
    
    /**
     * Objects are compared by reference, so passing the current account and user again saves and
     * notifies nothing. A null account clears the saved keys, since saveCredentials removes them
     * for null.
     */
    public static void setSession(Context context, Account newAccount, User newUser) {
        synchronized (lock) {
            if ((credentials != newAccount) || (currentUser != newUser)) {
                credentials = newAccount;
                currentUser = newUser;
                saveCredentials(context, newAccount);
                notifyUserChanged(currentUser);
            }
        }
    }
    
    /**
     * Clears state and saved keys locally without contacting TokTvClient. It does nothing when
     * already logged out.
     */
    public static void logout(final Context context) {
        synchronized (lock) {
            if (credentials != null) {
                credentials = null;
                currentUser = null;
                saveCredentials(context, null);
                notifyLoggedOut();
            }
        }
    }
    
    /**
     * Local state and saved keys are cleared before the server logout, so the session reads as
     * logged out at once. Listeners and the callback run on either result of that logout. When
     * already logged out, the callback is posted to the main thread and listeners are not
     * notified.
     */
    public static void logout(final Context context, final VoidCallback callback) {
        synchronized (lock) {
            if (credentials != null) {
                credentials = null;
                currentUser = null;
                saveCredentials(context, null);
                TokTvClient.getInstance().logout(new TokTvClient.Callback<Void, Exception>() {
                    
                    @Override
                    public void onSuccess(Void result) {
                        notifyLoggedOut();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                    
                    @Override
                    public void onError(Exception error) {
                        notifyLoggedOut();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
            } else if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone();
                    }
                });
            }
        }
    }
    
    /**
     * Refuses when credentials already exist and posts onFailure to the main thread. On success it
     * logs a sign-in action and calls back, but does not change credentials or currentUser here. A
     * LoginException flagged as wrong credentials goes to onWrongCredentials; any other error,
     * including null, goes to onFailure.
     */
    public static void login(@NonNull final Context context, @NonNull final Account account, final LoginCallback callback) {
        synchronized (lock) {
            if (credentials == null) {
                TokTvClient client = TokTvClient.getInstance();
                client.login(account, new TokTvClient.Callback<Void, TokTvClient.LoginException>() {
                    
                    @Override
                    public void onSuccess(Void result) {
                        ActionLogger.logAction(context, ActionLogger.Type.SIGNIN);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                    
                    @Override
                    public void onError(TokTvClient.LoginException error) {
                        if (callback != null) {
                            if ((error != null) && error.isWrongCredentials()) {
                                callback.onWrongCredentials();
                            } else {
                                callback.onFailure(error);
                            }
                        }
                    }
                });
            } else if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new Exception("user already logged in"));
                    }
                });
            }
        }
    }
    
    /**
     * Requires a logged-in session; otherwise onError is posted to the main thread.
     */
    public static void changePassword(@NonNull final Context context, @NonNull final String newPassword, final boolean passwordHasBeenGenerated,
            final boolean passwordCanBeChanged, final ResultCallback callback) {
        synchronized (lock) {
            if (credentials != null) {
                TokTvClient.getInstance().changePassword(newPassword, new TokTvClient.Callback<Void, Exception>() {
                    
                    @Override
                    public void onSuccess(Void result) {
                        // Checked again because the session may have been logged out while the
                        // server request was pending. The callback still reports success in that
                        // case.
                        synchronized (lock) {
                            if (credentials != null) {
                                credentials.password = newPassword;
                                credentials.passwordHasBeenGenerated = passwordHasBeenGenerated;
                                credentials.passwordCanBeChanged = passwordCanBeChanged;
                                saveCredentials(context, credentials);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                    
                    @Override
                    public void onError(Exception error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
            } else if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Exception("user not logged in"));
                    }
                });
            }
        }
    }
    
    /**
     * The username falls back to the loggedUser.Email key when loggedUser.Username is absent. Both
     * username and password must be present. Flags are stored as strings and count as true only
     * for exactly "true", so a missing flag reads as false.
     */
    private static Account loadCredentials(Context context) {
        SharedPreferences prefs = AppGlobals.getUserPreferences(context);
        String username = prefs.getString("loggedUser.Username", prefs.getString("loggedUser.Email", null));
        String password = prefs.getString("loggedUser.Password", null);
        if ((username != null) && (password != null)) {
            Account account = new Account();
            account.username = username;
            account.password = password;
            account.provider = prefs.getString("loggedUser.Provider", null);
            account.passwordHasBeenGenerated = "true".equals(prefs.getString("loggedUser.PasswordHasBeenGenerated", null));
            account.passwordCanBeChanged = "true".equals(prefs.getString("loggedUser.PasswordCanBeChanged", null));
            return account;
        } else {
            return null;
        }
    }
    
    /**
     * For null it removes every key loadCredentials reads, including the Email fallback. apply
     * writes the change asynchronously.
     */
    private static void saveCredentials(Context context, Account account) {
        SharedPreferences.Editor editor = AppGlobals.getUserPreferences(context).edit();
        if (account != null) {
            editor.putString("loggedUser.Username", account.username);
            editor.putString("loggedUser.Password", account.password);
            editor.putString("loggedUser.Provider", account.provider);
            editor.putString("loggedUser.PasswordHasBeenGenerated", (account.passwordHasBeenGenerated ? "true" : "false"));
            editor.putString("loggedUser.PasswordCanBeChanged", (account.passwordCanBeChanged ? "true" : "false"));
        } else {
            editor.remove("loggedUser.Username");
            editor.remove("loggedUser.Email");
            editor.remove("loggedUser.Password");
            editor.remove("loggedUser.Provider");
            editor.remove("loggedUser.PasswordHasBeenGenerated");
            editor.remove("loggedUser.PasswordCanBeChanged");
        }
        editor.apply();
    }
    
    /**
     * The thread is checked once, before the loop. From a background thread, each listener gets
     * its own posted Runnable, so the calls run later on the main thread in list order.
     */
    private static void notifyUserChanged(final User user) {
        final boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        synchronized (lock) {
            for (final StateListener listener : listeners) {
                if (isMainThread) {
                    listener.onUserChanged(user);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUserChanged(user);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Follows the same main-thread rule as notifyUserChanged, for logout.
     */
    private static void notifyLoggedOut() {
        final boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        synchronized (lock) {
            for (final StateListener listener : listeners) {
                if (isMainThread) {
                    listener.onLoggedOut();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoggedOut();
                        }
                    });
                }
            }
        }
    }
}
