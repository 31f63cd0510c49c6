package tv.tok.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import tv.tok.R;
import tv.tok.AppGlobals;

/**
 * Instagram-related utility methods
 */
public class InstagramUtils {

    private static final String TAG = AppGlobals.logTag + ".InstagramUtils";

    /**
     * Only checks that the package is installed. Whether it accepts a share type is checked in
     * findShareIntent.
     */
    public static boolean isInstagramInstalled(Context context) {
        return isInstalled(context, "com.instagram.android");
    }

    /**
     * The same check for any app, by package; TwitterSharer and WeChatSharer use it too.
     */
    static boolean isInstalled(Context context, String appPackage) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false and shows a toast both when no Instagram target accepts contentType and when
     * launching fails.
     */
    public static boolean shareToInstagram(Context context, String text, File file, String contentType) {
        return share(context, "com.instagram.android", R.string.toktv_instagram_missing_app, text, file, contentType);
    }

    /**
     * The same share for any app, by package, with the toast text shown when it is missing.
     */
    static boolean share(Context context, String appPackage, int missingAppText, String text, File file, String contentType) {
        Intent shareIntent = findShareIntent(context, appPackage, contentType);
        if (shareIntent == null) {
            Toast.makeText(context, missingAppText, Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            if (text != null) {
                // Only EXTRA_TEXT is set; unlike the Facebook share, no subject is added.
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (file != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                shareIntent.setType(contentType);
            }
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.toktv_share)));
            return true;
        }
        catch (Throwable error) {
            Log.e(TAG, "error launching " + appPackage + " send intent", error);
            Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns an ACTION_SEND intent pinned to the app's package when that package resolves
     * contentType, or null otherwise.
     */
    private static Intent findShareIntent(Context context, String appPackage, String contentType) {

        // Query info about all existing targets
        Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType(contentType);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(
                baseIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Try to find Instagram target package
        for (ResolveInfo target : targets) {
            String packageName = target.activityInfo.packageName;
            if (packageName.equals(appPackage)) {
                // setPackage keeps the chooser from handing the share to other apps.
                baseIntent.setPackage(packageName);
                return baseIntent;
            }
        }

        // No available Instagram application
        return null;
    }
}
