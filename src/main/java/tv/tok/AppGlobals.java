package tv.tok;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Locale;

/** Globally accessible settings and helpers of the sdk */

public class AppGlobals {

    /** Directory name inside the public pictures dir */
    public static String pictureDirName;
    public static String fileDirName;
    public static String chatLogTag;
    public static String imageDir;

    public static String language;
    public static String webUserAgent;

    /** Context used to check whether debug logging is enabled */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static boolean locationOptedOut;
    public static boolean testMode;
    public static boolean facebookSdkAvailable;
    public static boolean pushEnabled;
    public static boolean micSupported;
    /** Whether calls (talk) are supported on this device's ABI */
    public static boolean talkSupported;
    public static boolean s2vSupported;

    public static int sdkRevision;
    public static String userAgent;

    public static String sdkVersion;
    public static int appVersionCode;
    public static String appVersionName;
    /** Tag used for log lines */
    public static String logTag;
    public static String packageName;

    public static String defaultLocale;

    /** Id of this install, generated on the first run */
    public static String deviceId;
    /** Address of the user search service, from the login message */
    public static String userSearchUrl;

    public static void logDebug(String tag, String message) {
        if (TokTvEnvironment.getInstance(appContext).isDebugLogEnabled()) {
            Log.d(tag, message);
        }
    }

    public static void logDebugWithError(String tag, String message, Throwable t) {
        if (TokTvEnvironment.getInstance(appContext).isDebugLogEnabled()) {
            Log.d(tag, message, t);
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("toktv", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPreferences(Context context) {
        return context.getSharedPreferences("toktv_" + TokTvEnvironment.getInstance(context).getId(), Context.MODE_PRIVATE);
    }

    public static Locale toLocale(String defLocale) {
        if ("id".equals(defLocale)) {
            return new Locale("in");
        } else {
            return new Locale(defLocale);
        }
    }

    /**
     * Gets temporary directory for this app
     * @param init {@code true} if the dir has to be created when missing
     * @return temporary directory for this app
     */
    public static File getTempDir(Context context, boolean init) {
        File dir = new File(context.getExternalFilesDir(null), ".toktv-temp");
        if (!dir.exists() && init) {
            boolean created = dir.mkdir();
            logDebug(AppGlobals.logTag, dir.getAbsolutePath() + " created: " + created);
        }
        return dir;
    }

    /**
     * Gets the directory of this app inside the public pictures dir
     * @param init {@code true} if the dir has to be created when missing
     * @return pictures directory for this app
     */
    public static File getPicturesDir(boolean init) {
        File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pictureDirName);
        if (!picturesDir.exists() && init) {
            boolean created = picturesDir.mkdir();
            logDebug(AppGlobals.logTag, picturesDir.getAbsolutePath() + " created: " + created);
        }
        return picturesDir;
    }

    public static boolean isJellyBeanOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
            if (runningAppProcess.pid == pid) {
                return runningAppProcess.processName.equals(context.getPackageName());
            }
        }
        return false;
    }
}
