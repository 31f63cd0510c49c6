/*
 * Static entry point that a host app calls from its Application and Activity lifecycle hooks to
 * start and drive the SDK. onApplicationCreate must run first, in the main process: it sets
 * isMainProcess and sdkInited, fills AppGlobals, localizes the context, migrates stored settings,
 * checks CPU ABIs and starts the SDK components; most other entry points return early or throw
 * until then. Each Activity gets an OverlayView held in socialPanels from onActivityCreate until
 * onActivityDestroy, and the panel, button and margin setters change shared static state and then
 * ask the registered overlays to refresh or relayout. Push payloads are passed to a bound service
 * while the caller blocks for its answer, and conference start and end events are posted to
 * registered call listeners on the main thread.
 */
package tv.tok;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookSdk;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.chat.ChatManager;
import tv.tok.conference.ConferenceManager;
import tv.tok.device.DeviceInitializer;
import tv.tok.variables.CustomVariables;
import tv.tok.analytics.AnalyticsTracker;
import tv.tok.gcm.GcmReceiver;
import tv.tok.permission.PermissionHelper;
import tv.tok.tracking.PwReceiver;
import tv.tok.tracking.PwTracker;
import tv.tok.recent.RecentList;
import tv.tok.sound.SoundCache;
import tv.tok.sound.SoundPreloader;
import tv.tok.util.BlockingResult;
import tv.tok.util.ColorResolver;
import tv.tok.util.IoUtils;
import tv.tok.util.Md5Utils;
import tv.tok.util.StringUtils2;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.xmpp.TokTvClient;

/**
 * All members are static, so the state below is shared by the whole process and lives as long as
 * it does.
 */
public class TokTv {

    /**
     * The three provider names accepted by setUserIdentity and clearUserIdentity; any other string
     * makes them throw IllegalArgumentException.
     */
    public static final String IDENTITY_PROVIDER_EMAIL = "email";
    public static final String IDENTITY_PROVIDER_FACEBOOK = "facebook";
    public static final String IDENTITY_PROVIDER_ACCESS_TOKEN = "access_token";

    /**
     * Bound to the main looper, so call listener callbacks run on the UI thread whatever thread
     * the conference events arrive on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by every onApplicationCreate call before any early return; until then it is false,
     * so entry points that check it return early or throw.
     */
    private static boolean isMainProcess;
    /**
     * Set at the start of initialization, so a second onApplicationCreate call returns at once;
     * setPushDeviceToken also reads it to decide whether to register the token with TokTvClient.
     */
    private static boolean sdkInited;

    /**
     * Defaults to true; this class only stores it for other code to read through
     * isEmailSignupAllowed.
     */
    private static boolean emailSignupAllowed = true;
    /**
     * Defaults to true and survives activity changes, so overlays created later read the same
     * value.
     */
    private static boolean buttonVisible = true;
    /**
     * Host-supplied hooks, null until set; this class only stores them and hands them out through
     * the getters.
     */
    private static TokTvSocialSelfieDataProvider socialSelfieDataProvider;
    private static TokTvAnalyticsEventsReceiver analyticsEventsReceiver;
    private static TokTvInjectedAuthHandler injectedAuthHandler;

    /**
     * Every access synchronizes on the list itself, including the notification loops that run on
     * the main thread.
     */
    private static final List<TokTvCallListener> callListeners = new ArrayList<TokTvCallListener>();

    /**
     * Not synchronized, unlike callListeners; entries are added in onActivityCreate and removed in
     * onActivityDestroy.
     */
    private static final HashMap<Activity, OverlayView> socialPanels = new HashMap<Activity, OverlayView>();

    /**
     * Order is left, top, right, bottom; -1 in a slot means that side is not forced.
     */
    private static final int[] overlayForcedMargins = new int[] {-1, -1, -1, -1};
    private static final int[] buttonForcedMargins = new int[]{-1, -1, -1, -1};
    /**
     * Slot 0 is horizontal and slot 1 vertical; 0 means not forced, and 1 to 3 follow enum order,
     * so RIGHT with TOP gives {3, 1}.
     */
    private static final int[] buttonForcedPosition = new int[]{0, 0};

    public static void setSocialSelfieDataProvider(TokTvSocialSelfieDataProvider dataProvider) {
        socialSelfieDataProvider = dataProvider;
    }

    public static TokTvSocialSelfieDataProvider getSocialSelfieDataProvider() {
        return socialSelfieDataProvider;
    }

    public static void setAnalyticsEventsReceiver(TokTvAnalyticsEventsReceiver receiver) {
        analyticsEventsReceiver = receiver;
    }

    public static TokTvAnalyticsEventsReceiver getAnalyticsEventsReceiver() {
        return analyticsEventsReceiver;
    }

    public static void setUserIdentity(@NonNull String provider, @NonNull String token) {
        setUserIdentity(provider, token, null, null);
    }

    /**
     * Checks run in this order: old platform returns silently, then wrong process, missing init,
     * unknown provider and null or empty token each throw. Only a fully valid identity reaches
     * ActivityTracker.
     */
    public static void setUserIdentity(@NonNull String provider, @NonNull String token, String label, String source) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess)
            throw new IllegalStateException("TOK.tv SDK setUserIdentity method could be called only from main process");
        if (!sdkInited)
            throw new IllegalStateException("TOK.tv SDK not inited; please call setUserIdentity after onApplicationCreate");
        if (!IDENTITY_PROVIDER_EMAIL.equals(provider) && !IDENTITY_PROVIDER_FACEBOOK.equals(provider) && !IDENTITY_PROVIDER_ACCESS_TOKEN.equals(provider))
            throw new IllegalArgumentException("invalid identity provider: " + provider);
        if (token == null || token.isEmpty())
            throw new IllegalArgumentException("invalid token value (null or empty)");

        ActivityTracker.getInstance().setIdentity(provider, token, label, source);
    }

    /**
     * Uses the same checks as setUserIdentity, except that there is no token to validate.
     */
    public static void clearUserIdentity(@NonNull String provider) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess)
            throw new IllegalStateException("TOK.tv SDK clearUserIdentity method could be called only from main process");
        if (!sdkInited)
            throw new IllegalStateException("TOK.tv SDK not inited; please call clearUserIdentity after onApplicationCreate");
        if (!IDENTITY_PROVIDER_EMAIL.equals(provider) && !IDENTITY_PROVIDER_FACEBOOK.equals(provider) && !IDENTITY_PROVIDER_ACCESS_TOKEN.equals(provider))
            throw new IllegalArgumentException("invalid identity provider: " + provider);

        ActivityTracker.getInstance().clearIdentity(provider);
    }

    public static void setEmailSignupAllowed(boolean state) {
        emailSignupAllowed = state;
    }

    public static boolean isEmailSignupAllowed() {
        return emailSignupAllowed;
    }

    public static void setInjectedAuthHandler(TokTvInjectedAuthHandler handler) {
        injectedAuthHandler = handler;
    }

    public static TokTvInjectedAuthHandler getInjectedAuthHandler() {
        return injectedAuthHandler;
    }

    /**
     * The flag is stored before the refresh, so every overlay reads the new value while it
     * refreshes.
     */
    public static void setButtonVisibility(boolean visible) {
        buttonVisible = visible;
        for (OverlayView overlay : socialPanels.values())
            overlay.refresh();
    }

    public static boolean getButtonVisibility() {
        return buttonVisible;
    }

    /**
     * Only attached overlays open their panel; overlays that are registered but detached are
     * skipped.
     */
    public static void showSocialPanel() {
        for (OverlayView overlay : socialPanels.values())
            if (overlay.isAttached())
                overlay.openPanel();
    }

    public static void hideSocialPanel() {
        for (OverlayView overlay : socialPanels.values())
            if (overlay.isAttached())
                overlay.closePanel();
    }

    public static void toggleSocialPanel() {
        for (OverlayView overlay : socialPanels.values())
            if (overlay.isAttached())
                overlay.togglePanel();
    }

    /**
     * True as soon as any attached overlay has its panel open; false when no activity is
     * registered.
     */
    public static boolean isSocialPanelShown() {
        for (OverlayView overlay : socialPanels.values())
            if (overlay.isAttached())
                if (overlay.isPanelOpen())
                    return true;
        return false;
    }

    /**
     * All four slots are written before any overlay resets its padding; pass -1 for a side to
     * leave it unforced.
     */
    public static void forceOverlayMargins(int left, int top, int right, int bottom) {
        overlayForcedMargins[0] = left;
        overlayForcedMargins[1] = top;
        overlayForcedMargins[2] = right;
        overlayForcedMargins[3] = bottom;
        for (OverlayView overlay : socialPanels.values())
            overlay.resetPadding();
    }

    /**
     * Returns the live array rather than a copy, so callers see later forced values and writes to
     * it change them.
     */
    static int[] getOverlayForcedMargins() {
        return overlayForcedMargins;
    }

    public static void forceButtonMargins(int left, int top, int right, int bottom) {
        buttonForcedMargins[0] = left;
        buttonForcedMargins[1] = top;
        buttonForcedMargins[2] = right;
        buttonForcedMargins[3] = bottom;
        for (OverlayView overlay : socialPanels.values())
            overlay.relayout();
    }

    static int[] getButtonForcedMargins() {
        return buttonForcedMargins;
    }

    /**
     * A null argument clears that axis to 0; otherwise LEFT or TOP maps to 1, CENTER or MIDDLE to
     * 2 and RIGHT or BOTTOM to 3. Both axes are set before the overlays relayout.
     */
    public static void forceButtonPosition(HorizontalPosition position, VerticalPosition vPos) {
        if (position != null) {
            switch (position) {
                case LEFT:
                    buttonForcedPosition[0] = 1;
                    break;
                case CENTER:
                    buttonForcedPosition[0] = 2;
                    break;
                case RIGHT:
                    buttonForcedPosition[0] = 3;
                    break;
                default:
                    break;
            }
        } else
            buttonForcedPosition[0] = 0;
        if (vPos != null) {
            switch (vPos) {
                case TOP:
                    buttonForcedPosition[1] = 1;
                    break;
                case MIDDLE:
                    buttonForcedPosition[1] = 2;
                    break;
                case BOTTOM:
                    buttonForcedPosition[1] = 3;
                    break;
                default:
                    break;
            }
        } else
            buttonForcedPosition[1] = 0;
        for (OverlayView overlay : socialPanels.values())
            overlay.relayout();
    }

    static int[] getButtonForcedPosition() {
        return buttonForcedPosition;
    }

    /**
     * Older name kept as a plain alias of setPushDeviceToken.
     */
    public static void setGCMDeviceToken(Context context, String token) {
        setPushDeviceToken(context, token);
    }

    /**
     * A non-empty token is saved under "toktv.gcm.device_token" and, once the SDK is inited, also
     * registered through TokTvClient; a null or empty token removes the key. apply() writes the
     * preferences asynchronously.
     */
    public static void setPushDeviceToken(Context context, String token) {
        SharedPreferences.Editor prefs = AppGlobals.getPreferences(context).edit();
        if (StringUtils2.isNotEmpty(token)) {
            prefs.putString("toktv.gcm.device_token", token);
            if (sdkInited) TokTvClient.getInstance().registerDeviceToken(token, null);
        } else {
            prefs.remove("toktv.gcm.device_token");
        }
        prefs.apply();
    }

    /**
     * Reads the preferences directly, so it works before onApplicationCreate; returns null when no
     * token is stored.
     */
    public static String getGCMDeviceToken(Context context) {
        return AppGlobals.getPreferences(context).getString("toktv.gcm.device_token", null);
    }

    /**
     * GCM-named aliases that forward unchanged to the onPushReceived overloads.
     */
    public static boolean onGCMPushReceived(Context context, Intent intent, int notificationIconId,
            String notificationAccentColor, Class<? extends Activity> notificationActivityClass) {
        return onPushReceived(context, intent, notificationIconId, notificationAccentColor, notificationActivityClass);
    }

    public static boolean onGCMPushReceived(Context context, Map<String, String> nativeExtra, int notificationIconId,
            String notificationAccentColor, Class<? extends Activity> notificationActivityClass) {
        return onPushReceived(context, nativeExtra, notificationIconId, notificationAccentColor, notificationActivityClass);
    }

    /**
     * The short overloads pass icon id 0, no accent colour and no activity class.
     */
    public static boolean onPushReceived(Context context, Intent intent) {
        return onPushReceived(context, intent, 0, null, null);
    }

    public static boolean onPushReceived(Context context, Map<String, String> nativeExtra) {
        return onPushReceived(context, nativeExtra, 0, null, null);
    }

    /**
     * A null intent returns false without touching the service; only the "type" and "message"
     * extras are read.
     */
    public static boolean onPushReceived(Context context, Intent intent, int notificationIconId,
            String notificationAccentColor, Class<? extends Activity> notificationActivityClass) {
        if (intent == null)
            return false;
        return dispatchPushToService(context,
                intent.getStringExtra("type"),
                intent.getStringExtra("message"),
                notificationIconId,
                notificationAccentColor,
                notificationActivityClass);
    }

    /**
     * Same path as the Intent overload, reading "type" and "message" from the map; a null map
     * returns false.
     */
    public static boolean onPushReceived(Context context, Map<String, String> nativeExtra, int notificationIconId,
            String notificationAccentColor, Class<? extends Activity> notificationActivityClass) {
        if (nativeExtra == null)
            return false;
        return dispatchPushToService(context,
                nativeExtra.get("type"),
                nativeExtra.get("message"),
                notificationIconId,
                notificationAccentColor,
                notificationActivityClass);
    }

    /**
     * The caller's thread blocks in await until onServiceConnected stores an answer or an error,
     * and the binding is released on both the normal and the interrupted path. Returns false on
     * old platforms and whenever the service did not answer TRUE.
     */
    private static boolean dispatchPushToService(final Context context, final String type, final String message,
            final int notificationIconId, final String notificationAccentColor,
            final Class<? extends Activity> notificationActivityClass) {
        // hand the push contents to the push manager service and wait for its answer
        if (!AppGlobals.isJellyBeanOrNewer()) return false;
        // Filled from onServiceConnected; await below waits on it.
        final BlockingResult<Boolean> blockingResult = new BlockingResult<Boolean>();
        Intent servIntent = new Intent(context, TokTvPushManagerService.class);
        // The service is started as well as bound, so its lifetime is not tied only to this short
        // binding.
        context.startService(servIntent);
        ServiceConnection servConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PushManagerService pushService = PushManagerService.PushManagerServiceStub.asInterface(service);
                boolean processed;
                try {
                    processed = pushService.registerDevice(type, message, notificationIconId,
                            notificationAccentColor, (notificationActivityClass != null) ? notificationActivityClass.getName() : null);
                } catch (RemoteException ex) {
                    Log.e(AppGlobals.logTag, "unable to process push contents in proper service", ex);
                    // The RemoteException goes to the BlockingResult in place of a result.
                    blockingResult.setError(ex);
                    return;
                }
                blockingResult.setResult(processed);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        context.bindService(servIntent, servConnection, Context.BIND_IMPORTANT);
        try {
            // If the wait is interrupted, the service is unbound and false is returned.
            blockingResult.await();
        } catch (InterruptedException ex) {
            Log.e(AppGlobals.logTag, "unable to pass push contents to proper service", ex);
            context.unbindService(servConnection);
            return false;
        }
        context.unbindService(servConnection);
        // Boolean.TRUE.equals gives false for a null result as well as for FALSE.
        return Boolean.TRUE.equals(blockingResult.getResult());
    }

    /**
     * Checks only the platform and the process, not sdkInited; clearCustomVariable clears a key by
     * storing null for it.
     */
    public static void setCustomVariable(Context context, String key, String value) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess)
            throw new IllegalStateException("TOK.tv SDK setCustomVariable method could be called only from main process");
        CustomVariables.setVariable(context, key, value);
    }

    public static void clearCustomVariable(Context context, String key) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess)
            throw new IllegalStateException("TOK.tv SDK clearCustomVariable method could be called only from main process");
        CustomVariables.setVariable(context, key, null);
    }

    /**
     * Returns the given context unchanged on old platforms or when isMainProcess is false;
     * otherwise it returns localizeContext's result.
     */
    public static Context onAttachBaseContext(Context context) {
        if (!AppGlobals.isJellyBeanOrNewer()) return context;
        if (!isMainProcess) return context;
        return localizeContext(context);
    }

    /**
     * isMainProcess is recorded before any early return, so later entry points see the right value
     * even on skipped paths.
     */
    public static void onApplicationCreate(Application application) {
        isMainProcess = AppGlobals.isMainProcess(application);
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        if (sdkInited) return;

        sdkInited = true;
        // On API 24 and newer localizeContext may return a new configuration context; that context
        // and its resources are used for the rest of initialization.
        Context context = localizeContext(application.getApplicationContext());
        Resources resources = context.getResources();
        // Keeps any context localizeContext already stored and sets one only when none exists.
        if (AppGlobals.appContext == null) AppGlobals.appContext = context;

        // SDK basic initialization
        AppGlobals.pictureDirName = getAppCodename();
        // The package name serves both as the file directory name and as the package looked up for
        // version info.
        AppGlobals.fileDirName = AppGlobals.packageName = context.getPackageName();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(AppGlobals.packageName, 0);
            AppGlobals.appVersionName = pInfo.versionName;
            AppGlobals.appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // When the package info cannot be found, the version name becomes "NA" and the version
            // code 0.
            AppGlobals.appVersionName = "NA";
            AppGlobals.appVersionCode = 0;
        }
        AppGlobals.sdkVersion = "3.0.10";
        AppGlobals.sdkRevision = 53;
        // starting from Android 4.2 we can get default User Agent without creating WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // The suffix is a space, the codename, a slash and the version name; any failure
                // leaves webUserAgent null so the WebView fallback below runs.
                AppGlobals.webUserAgent = WebSettings.getDefaultUserAgent(context) + " " +
                        AppGlobals.pictureDirName + "/" + AppGlobals.appVersionName;
            } catch (Throwable ex) {
                // ignore
            }
        }
        if (AppGlobals.webUserAgent == null) {
            // fall back to the default WebView User Agent value
            AppGlobals.webUserAgent = new WebView(context).getSettings().getUserAgentString() + " " +
                    AppGlobals.pictureDirName + "/" + AppGlobals.appVersionName;
        }

        // Both names come from the filtered codename; for codename "MyApp", chatLogTag is
        // "MyApp.Chat".
        AppGlobals.logTag = AppGlobals.pictureDirName;
        AppGlobals.chatLogTag = AppGlobals.logTag + ".Chat";

        // The same preferences hold the device id, the location opt-out flag and the stored SDK
        // revision.
        final SharedPreferences prefs = AppGlobals.getPreferences(context);

        // generate and store device id on first run
        AppGlobals.deviceId = prefs.getString("toktv_device_id", null);
        if (AppGlobals.deviceId == null) {
            // The MD5 of a random UUID is used once and then reused on every later start through
            // the "toktv_device_id" key.
            AppGlobals.deviceId = Md5Utils.md5String(UUID.randomUUID().toString());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("toktv_device_id", AppGlobals.deviceId);
            editor.apply();
        }

        // SDK logging to file
        SharedPreferences logPreferences = context.getSharedPreferences("toktv_logging", Context.MODE_PRIVATE);
        boolean enabled = logPreferences.getBoolean("saveLogcat", false);
        if (enabled && PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File logsDirectory = new File(Environment.getExternalStorageDirectory(), "TOK.tv Logs");
            logsDirectory.mkdirs();
            // The file name is the codename, an underscore and a US-locale timestamp, so codename
            // "MyApp" gives "MyApp_<yyyy-MM-dd_HH.mm.ss>.txt".
            String fileName = AppGlobals.pictureDirName + "_" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.US).format(new Date()) + ".txt";
            File logsFile = new File(logsDirectory, fileName);
            try {
                // Starts a separate logcat process that writes to the file; its Process handle is
                // not kept.
                Runtime.getRuntime().exec(new String[]{"logcat", "-f", logsFile.getAbsolutePath()});
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // first initialization steps
        DeviceInitializer.initialize(context);
        // locationOptedOut mirrors the stored "geolocation.optout" flag. optOutLocationServices and
        // optInLocationServices keep the field and the flag in step.
        AppGlobals.locationOptedOut = prefs.getBoolean("geolocation.optout", false);

        // Every users-changed event, whether users were added or removed, is reported as a call
        // start, and the end of a conference as a call end.
        ConferenceManager.addListener(new ConferenceManager.ConferenceListenerAdapter() {
            @Override
            public void onUsersChanged(boolean added, User[] affected) {
                notifyCallStarted();
            }

            @Override
            public void onConferenceEnded() {
                notifyCallEnded();
            }
        }, false);

        // upgrade legacy settings
        int storedRevision = prefs.getInt("toktv_sdk_revision", 0);
        boolean save = false;
        // Revision 0 means nothing was stored yet: the current revision is written and no
        // migration runs. A stored revision at or above AppGlobals.sdkRevision is left as it is.
        if (storedRevision == 0) {
            save = true;
        } else if (storedRevision < AppGlobals.sdkRevision) {
            save = true;
            migrateLegacyData(context, storedRevision);
        }
        if (save) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("toktv_sdk_revision", AppGlobals.sdkRevision);
            editor.apply();
        }

        // check device features
        String abiName = null;
        String[] abiList;

        // SUPPORTED_ABIS exists from API 21 and lists the device's ABIs in preference order; older
        // devices report the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= 21)
            abiList = Build.SUPPORTED_ABIS;
        else
            abiList = new String[] { Build.CPU_ABI };

        String[] supportedAbis = resources.getStringArray(R.array.toktv_supported_abis);
        String removedAbisString = resources.getString(R.string.toktv_removed_abis);
        String[] removedAbis;
        // Removed ABIs come as one whitespace-separated string resource; an empty string means
        // none are removed.
        if (!StringUtils2.isEmpty(removedAbisString)) {
            removedAbis = removedAbisString.split("\\s+");
        } else {
            removedAbis = new String[0];
        }

        for (String cpuAbi : abiList) {
            boolean supported = false;
            for(String abi : supportedAbis)
                if (abi.equals(cpuAbi)) {
                    boolean removed = false;
                    for (String remAbi : removedAbis)
                        if (remAbi.equals(cpuAbi)) {
                            removed = true;
                            break;
                        }
                    if (!removed) {
                        supported = true;
                        break;
                    }
                }
            if (supported) {
                abiName = cpuAbi;
                break;
            }
        }

        // Talk and mic support are switched on or off together, depending only on whether an ABI
        // was found.
        if (abiName != null) {
            // supported ABI
            AppGlobals.talkSupported = true;
            AppGlobals.micSupported = true;
        } else {
            // unsupported ABI
            AppGlobals.talkSupported = false;
            AppGlobals.micSupported = false;
        }
        // S2V needs both a supported ABI and API level 21 or newer.
        if (AppGlobals.talkSupported && Build.VERSION.SDK_INT >= 21) {
            AppGlobals.s2vSupported = true;
        } else {
            AppGlobals.s2vSupported = false;
        }

        // Facebook SDK is optional
        try {
            Class.forName("com.facebook.FacebookSdk");
            AppGlobals.facebookSdkAvailable = true;
            AppGlobals.logDebug(AppGlobals.logTag, "Facebook SDK available, going to initialize it...");
            if (!FacebookSdk.isInitialized())
                FacebookSdk.sdkInitialize(context);
        } catch (ClassNotFoundException ex) {
            AppGlobals.facebookSdkAvailable = false;
            AppGlobals.logDebug(AppGlobals.logTag, "Facebook SDK not available, all Facebook releated features will be deactivated");
        }
        AnalyticsTracker.init(context);

        // components initialization
        PwTracker.init(context);
        MicManager.getInstance().init(context);
        SoundCache.cleanup(context);
        IoUtils.deleteRecursively(AppGlobals.getTempDir(context, false));
        CustomVariables.init(context);
        UserManager.initPictureCache(context);
        UserManager.resetOnlineStatus(context);
        UserSession.restore(context);
        SoundPreloader.initialize(context);

        // net
        TokTvClient.setInstance(new TokTvClient(context));

        // listeners and receivers
        GcmReceiver gcmReceiver = new GcmReceiver();
        PwReceiver pwReceiver = new PwReceiver();
        // Both receivers are registered on the initialization context, one filter action each.
        context.registerReceiver(gcmReceiver, new IntentFilter(GcmReceiver.ACTION));
        context.registerReceiver(pwReceiver, new IntentFilter(PwReceiver.ACTION_REQUEST));

        TokTvAnalyticsHelper.trackSDKInit(context);

        try {
            // Any Throwable from chat initialization is ignored, so RecentList still initializes
            // and startup completes.
            ChatManager.init(context);
        } catch (Throwable ex) {
            // ignore
        }
        RecentList.init(context);
    }

    /**
     * Apart from the platform and process checks, this only clears the temporary directory.
     */
    public static void onApplicationTerminate(Application application) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;

        // cleanup temp dir
        IoUtils.deleteRecursively(AppGlobals.getTempDir(application.getBaseContext(), false));
    }

    /**
     * Example with supported {"en","it"}: stored "it" and device "en" switch the default locale to
     * Italian with the device's country; stored "fr" and device "it" select "it" without changing
     * anything; neither supported selects "en", the first entry.
     */
    private static Context localizeContext(Context context) {
        // A non-null language marks that a language was already chosen; the stored context is
        // returned.
        if (AppGlobals.language != null) {
            // already localized
            return AppGlobals.appContext;
        }
        Resources resources = context.getResources();
        // The array needs at least one entry, since the last fallback reads index 0.
        String[] allowedLocales = resources.getStringArray(R.array.toktv_supported_languages);
        // locale priority:
        // language selected in app settings, if supported
        // default device language, if supported
        // the first supported language in all other cases
        String appLocale = AppGlobals.getPreferences(context).getString("app.language", null);
        boolean useAppLocale = false;
        for (String loc : allowedLocales)
            if (loc.equals(appLocale)) {
                useAppLocale = true;
                break;
            }
        boolean useLocale = false;

        Configuration config = resources.getConfiguration();
        String defaultLang = ColorResolver.getLocale(config).getLanguage();
        for (String loc : allowedLocales)
            if (loc.equals(defaultLang)) {
                useLocale = true;
                break;
            }
        if (useAppLocale) {
            // When the app language already equals the device language, no locale change is needed
            // and only the language is recorded.
            if (!appLocale.equals(defaultLang)) {
                // override default device locale (from Locale.getDefault() and resources configuration)
                Locale newLocale = new Locale(appLocale, Locale.getDefault().getCountry());
                Locale.setDefault(newLocale);
                ColorResolver.setLocale(config, newLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and newer a new configuration context is created and stored
                    // instead of updating the shared resources in place; the given context is not
                    // returned.
                    config = resources.getConfiguration();
                    config.setLocale(newLocale);
                    AppGlobals.appContext = context.createConfigurationContext(config);
                    AppGlobals.language = appLocale;
                    return AppGlobals.appContext;
                } else {
                    // Older versions update the given resources in place and return the same
                    // context below.
                    resources.updateConfiguration(config, resources.getDisplayMetrics());
                }
            }
            AppGlobals.language = appLocale;
        } else if (useLocale) {
            AppGlobals.language = defaultLang;
        } else {
            AppGlobals.language = allowedLocales[0];
        }
        return context;
    }

    /**
     * Keeps only ASCII letters and digits, in order, so "My App-2" becomes "MyApp2"; a value such
     * as "---" leaves nothing and throws.
     */
    private static String getAppCodename() {
        String value = AppGlobals.appContext.getString(R.string.toktv_app_codename);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < value.length(); ++i) {
            char ch = value.charAt(i);
            if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(ch) != -1)
                stringBuilder.append(ch);
        }
        if (stringBuilder.length() == 0)
            throw new RuntimeException("Invalid TOK.tv App Codename, please use alphabet " + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
        return stringBuilder.toString();
    }

    /**
     * Unlike most lifecycle hooks, a missing init throws here instead of returning; registering
     * the same activity again replaces its overlay in the map.
     */
    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        if (!sdkInited)
            throw new RuntimeException("TokTv framework not inited. Please call TokTv.onApplicationCreate(this) in your Application.onCreate() method.");
        OverlayView overlay = new OverlayView(activity);
        socialPanels.put(activity, overlay);
    }

    /**
     * Starts the overlay of the resumed activity and suspends every other registered one; an
     * unregistered activity leaves all overlays suspended.
     */
    public static void onActivityResume(Activity activity) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        for (Activity key : socialPanels.keySet()) {
            OverlayView overlay = socialPanels.get(key);
            if (key == activity) overlay.start();
            else overlay.suspend();
        }
    }

    /**
     * Only the paused activity's overlay is stopped; nothing happens for an unregistered activity.
     */
    public static void onActivityPause(Activity activity) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        OverlayView overlay = socialPanels.get(activity);
        if (overlay != null)
            overlay.stop();
    }

    /**
     * Removing the entry drops the map's reference to the destroyed activity before its overlay is
     * notified.
     */
    public static void onActivityDestroy(Activity activity) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        OverlayView overlay = socialPanels.remove(activity);
        if (overlay != null)
            overlay.onResumed();
    }

    /**
     * True only when an overlay exists and consumes the back press; otherwise the host keeps its
     * own handling.
     */
    public static boolean onActivityBackPressed(Activity activity) {
        if (!AppGlobals.isJellyBeanOrNewer()) return false;
        if (!isMainProcess) return false;
        OverlayView overlay = socialPanels.get(activity);
        return (overlay != null && overlay.handleBackPressed());
    }

    /**
     * True only when the activity's overlay handled the result; false for unregistered activities.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (!AppGlobals.isJellyBeanOrNewer()) return false;
        if (!isMainProcess) return false;
        OverlayView overlay = socialPanels.get(activity);
        return (overlay != null && overlay.handleActivityResult(requestCode, resultCode, data));
    }

    public static void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        OverlayView overlay = socialPanels.get(activity);
        if (overlay != null)
            overlay.onConfigurationChanged(newConfig);
    }

    /**
     * Checks only the platform, not the process or init state, and asks ConferenceManager
     * directly.
     */
    public static boolean isInCall() {
        if (!AppGlobals.isJellyBeanOrNewer()) return false;
        return ConferenceManager.isInConference();
    }

    /**
     * A listener already in the list is not added again; adding and removing use the same lock as
     * the notification loops.
     */
    public static void addCallListener(TokTvCallListener listener) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        synchronized (callListeners) {
            if (!callListeners.contains(listener))
                callListeners.add(listener);
        }
    }

    public static void removeCallListener(TokTvCallListener listener) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        if (!isMainProcess) return;
        synchronized (callListeners) {
            callListeners.remove(listener);
        }
    }

    /**
     * Takes effect in memory at once and is stored for the next start; no process or init check is
     * made.
     */
    public static void optOutLocationServices(Context context) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        // Opting out sets locationOptedOut to true; the stored flag is read back into it at the
        // next start.
        AppGlobals.locationOptedOut = true;
        SharedPreferences.Editor editor = AppGlobals.getPreferences(context).edit();
        editor.putBoolean("geolocation.optout", true);
        editor.apply();
    }

    public static void optInLocationServices(Context context) {
        if (!AppGlobals.isJellyBeanOrNewer()) return;
        AppGlobals.locationOptedOut = false;
        SharedPreferences.Editor editor = AppGlobals.getPreferences(context).edit();
        editor.putBoolean("geolocation.optout", false);
        editor.apply();
    }

    /**
     * Each listener call is wrapped on its own, so a throwing listener is logged and the remaining
     * listeners are still called.
     */
    private static void notifyCallStarted() {
        // UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (callListeners) {
                    for (TokTvCallListener listener : callListeners)
                        try {
                            listener.onCallStarted();
                        } catch (Throwable ex) {
                            Log.e(AppGlobals.logTag, "Unhandled exception in registered call listener", ex);
                        }
                }
            }
        });
    }

    /**
     * Same delivery as notifyCallStarted, calling onCallEnded instead.
     */
    private static void notifyCallEnded() {
        // UI thread
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (callListeners) {
                    for (TokTvCallListener listener : callListeners)
                        try {
                            listener.onCallEnded();
                        } catch (Throwable ex) {
                            Log.e(AppGlobals.logTag, "Unhandled exception in registered call listener", ex);
                        }
                }
            }
        });
    }

    /**
     * Each step checks the stored revision on its own, so an old install runs every step that
     * applies, in ascending order.
     */
    private static void migrateLegacyData(Context context, int revision) {
        if (revision < 12) {
            Account account = UserSession.getCredentials();
            // The move happens only when saved credentials exist and the old key holds a non-empty
            // token; the account's provider is then set to facebook.
            if (account != null) {
                // move the injected Facebook token to the regular token key
                SharedPreferences prefs = AppGlobals.getUserPreferences(context);
                String facebookToken = prefs.getString("toktv.injectedFacebookAuthToken", null);
                if (!StringUtils2.isEmpty(facebookToken)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("toktv.injectedFacebookAuthToken");
                    editor.putString("fb.token", facebookToken);
                    editor.apply();
                    UserSession.setProvider(context, account, IDENTITY_PROVIDER_FACEBOOK);
                }
            }
        }
        if (revision < 39) {
            // avatar dir stored in the cache folder
            File mediaDir = new File(context.getCacheDir(), TokTvEnvironment.getInstance(context).getId() + "/" + "toktv-avatars");
            IoUtils.deleteRecursively(mediaDir);
        }
    }

    /**
     * forceButtonPosition stores these as 1 to 3 in declaration order, with 0 meaning not forced.
     */
    public enum HorizontalPosition {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Stored the same way as HorizontalPosition, in the second slot of the position array.
     */
    public enum VerticalPosition {
        TOP,
        MIDDLE,
        BOTTOM
    }

}
