package tv.tok.image;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.net.HttpDownloader;
import tv.tok.sound.SoundCache;
import tv.tok.util.StringUtils2;

/**
 * Keeps the background the group photo is taken on. The server sends it after login and whenever
 * it changes (setBackground); it is stored in the cache dir until the next one arrives. A new
 * background can come with a preview, which the overlays show when onPhotoReady fires.
 */
public class GroupPhotoManager {

    private static final String TAG = AppGlobals.logTag + ".GroupPhotoManager";

    public interface PhotoListener {
        /**
         * Main thread.
         *
         * @param newStyle true to play a sound with the preview
         * @param path     the sound file to play, or null for the built-in one
         * @param sound    true to vibrate with the preview
         */
        void onPhotoReady(boolean newStyle, String path, boolean sound);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<PhotoListener> listeners = new ArrayList<PhotoListener>();

    public static void addListener(PhotoListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(PhotoListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Stores the background at backgroundUrl, unless it is the one already stored. Once it is
     * stored, a preview is announced to the listeners if asked for, after the preview sound (if
     * any) has been loaded. A null url does nothing.
     */
    public static void setBackground(final Context context, final String backgroundUrl, final boolean preview,
            final boolean previewSound, final String previewSoundUrl, final boolean previewVibrate) {
        if (StringUtils2.isEmpty(backgroundUrl)) {
            return;
        }
        final SharedPreferences prefs = AppGlobals.getUserPreferences(context);
        final File backgroundFile = getBackgroundFile(context);
        if (backgroundUrl.equals(prefs.getString("groupphoto.backgroundUrl", null)) && backgroundFile.exists()) {
            return;
        }
        final File downloadFile = new File(backgroundFile.getParentFile(), "background.download");
        backgroundFile.getParentFile().mkdirs();
        HttpDownloader.downloadToFile(context, backgroundUrl, downloadFile, new HttpDownloader.DownloadListener2() {
            @Override
            public void onError(Exception e) {
                Log.w(TAG, "unable to download group photo background " + backgroundUrl, e);
                downloadFile.delete();
            }

            @Override
            public void onComplete(String url, File savedAs) {
                backgroundFile.delete();
                if (!savedAs.renameTo(backgroundFile)) {
                    Log.w(TAG, "unable to store group photo background");
                    return;
                }
                prefs.edit().putString("groupphoto.backgroundUrl", backgroundUrl).apply();
                if (!preview) {
                    return;
                }
                if (previewSound && !StringUtils2.isEmpty(previewSoundUrl)) {
                    SoundCache.loadSound(context, previewSoundUrl, new SoundCache.Callback2() {
                        @Override
                        public void onError() {
                            notifyPhotoReady(true, null, previewVibrate);
                        }

                        @Override
                        public void onLoaded(File file) {
                            notifyPhotoReady(true, file.getAbsolutePath(), previewVibrate);
                        }
                    });
                } else {
                    notifyPhotoReady(previewSound, null, previewVibrate);
                }
            }

            @Override
            public void onCancelled() {
                downloadFile.delete();
            }
        });
    }

    /**
     * The stored background, scaled down by a power of two while its longer side stays at least
     * size pixels. Null when there is none or it cannot be decoded.
     */
    public static Bitmap loadBackground(Activity activity, int size) {
        File file = getBackgroundFile(activity);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private static File getBackgroundFile(Context context) {
        return new File(new File(context.getCacheDir(), "toktv-groupphoto"), "background");
    }

    private static void notifyPhotoReady(final boolean newStyle, final String path, final boolean sound) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PhotoListener[] current;
                synchronized (listeners) {
                    current = listeners.toArray(new PhotoListener[listeners.size()]);
                }
                for (PhotoListener listener : current) {
                    listener.onPhotoReady(newStyle, path, sound);
                }
            }
        });
    }
}
