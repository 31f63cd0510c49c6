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
 * WeChat-related utility methods
 */
public class WeChatSharer {

    private static final String TAG = AppGlobals.logTag + ".WeChatSharer";

    /**
     * Only checks that the package is installed. Whether it accepts a share type is checked in
     * findWeChatShareIntent.
     */
    public static boolean isWeChatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false and shows a toast both when no WeChat target accepts contentType and when
     * launching fails.
     */
    public static boolean shareToWeChat(Context context, String text, File file, String contentType) {
        Intent shareIntent = findWeChatShareIntent(context, contentType);
        if (shareIntent == null) {
            Toast.makeText(context, R.string.toktv_wechat_missing_app, Toast.LENGTH_LONG).show();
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
            Log.e(TAG, "error launching wechat send intent", error);
            Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Returns an ACTION_SEND intent pinned to the WeChat package when that package resolves
     * contentType, or null otherwise.
     */
    private static Intent findWeChatShareIntent(Context context, String contentType) {

        // Query info about all existing targets
        Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType(contentType);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(
                baseIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Try to find WeChat target package
        for (ResolveInfo target : targets) {
            String packageName = target.activityInfo.packageName;
            if (packageName.equals("com.tencent.mm")) {
                // setPackage keeps the chooser from handing the share to other apps.
                baseIntent.setPackage(packageName);
                return baseIntent;
            }
        }

        // No available WeChat application
        return null;
    }
}
