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
 * Twitter-related utility methods
 */
public class TwitterSharer {

    private static final String TAG = AppGlobals.logTag + ".TwitterSharer";

    /**
     * Only checks that the package is installed. Whether it accepts a share type is checked in
     * findTwitterShareIntent.
     */
    public static boolean isTwitterInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo("com.twitter.android", PackageManager.GET_META_DATA);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false and shows a toast both when no Twitter target accepts contentType and when
     * launching fails.
     */
    public static boolean shareToTwitter(Context context, String text, File file, String contentType) {
        Intent shareIntent = findTwitterShareIntent(context, contentType);
        if (shareIntent == null) {
            Toast.makeText(context, R.string.toktv_twitter_missing_app, Toast.LENGTH_LONG).show();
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
            Log.e(TAG, "error launching twitter send intent", error);
            Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns an ACTION_SEND intent pinned to the Twitter package when that package resolves
     * contentType, or null otherwise.
     */
    private static Intent findTwitterShareIntent(Context context, String contentType) {

        // Query info about all existing targets
        Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType(contentType);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(
                baseIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Try to find Twitter target package
        for (ResolveInfo target : targets) {
            String packageName = target.activityInfo.packageName;
            if (packageName.equals("com.twitter.android")) {
                // setPackage keeps the chooser from handing the share to other apps.
                baseIntent.setPackage(packageName);
                return baseIntent;
            }
        }

        // No available Twitter application
        return null;
    }
}
