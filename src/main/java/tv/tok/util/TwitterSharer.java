package tv.tok.util;

import android.content.Context;

import java.io.File;

import tv.tok.R;

/**
 * Twitter-related utility methods, the same checks and share as InstagramUtils for the Twitter app.
 */
public class TwitterSharer {

    public static boolean isTwitterInstalled(Context context) {
        return InstagramUtils.isInstalled(context, "com.twitter.android");
    }

    public static boolean shareToTwitter(Context context, String text, File file, String contentType) {
        return InstagramUtils.share(context, "com.twitter.android", R.string.toktv_twitter_missing_app, text, file, contentType);
    }
}
