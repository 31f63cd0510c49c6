package tv.tok.util;

import android.content.Context;

import java.io.File;

import tv.tok.R;

/**
 * WeChat-related utility methods, the same checks and share as InstagramUtils for the WeChat app.
 */
public class WeChatSharer {

    public static boolean isWeChatInstalled(Context context) {
        return InstagramUtils.isInstalled(context, "com.tencent.mm");
    }

    public static boolean shareToWeChat(Context context, String text, File file, String contentType) {
        return InstagramUtils.share(context, "com.tencent.mm", R.string.toktv_wechat_missing_app, text, file, contentType);
    }
}
