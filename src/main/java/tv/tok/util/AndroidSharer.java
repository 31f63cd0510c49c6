package tv.tok.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import tv.tok.R;
import tv.tok.AppGlobals;

/**
 * Shares through the system chooser, to any app that accepts the content type.
 */
public class AndroidSharer {

    private static final String TAG = AppGlobals.logTag + ".AndroidSharer";

    /**
     * Returns false and shows a toast when launching fails, for instance when no app accepts
     * contentType.
     */
    public static boolean shareToAndroid(Context context, String text, File file, String contentType) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contentType);
        try {
            if (text != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            if (file != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.toktv_share)));
            return true;
        }
        catch (Throwable error) {
            Log.e(TAG, "error launching send intent", error);
            Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
