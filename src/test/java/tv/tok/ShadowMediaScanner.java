package tv.tok;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Host part: Android's media scanner adds a file to the media store and answers its Uri on a
 * thread of its own; Robolectric's records the path and never answers, which leaves the SDK's
 * picture download waiting. This answers each file's Uri (its file Uri) from another thread.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        if (callback != null) {
            new Thread(() -> {
                for (String path : paths) {
                    callback.onScanCompleted(path, new File(path).exists() ? Uri.fromFile(new File(path)) : null);
                }
            }).start();
        }
    }
}
