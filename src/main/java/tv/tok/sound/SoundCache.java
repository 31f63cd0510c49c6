/*
 * Downloads sounds by URL into an app cache directory and reports the resulting file through
 * callbacks posted to a Handler. A URL maps to a file named by the MD5 of the URL. If that file
 * exists, the caller is told at once; otherwise a PendingSound is queued, and requests for the
 * same URL merge their callbacks and progress listeners into it. A single background worker thread
 * takes queued items one at a time. It streams each body to a temporary file, renames it onto the
 * target and posts onLoaded or onError to every callback registered for that URL. cleanup()
 * deletes cached files untouched for five days.
 */
package tv.tok.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.progress.ProgressListener;
import tv.tok.net.HttpClient;
import tv.tok.util.IoUtils;
import tv.tok.util.Md5Utils;

public class SoundCache {
    private static final String TAG = AppGlobals.logTag + ".SoundCache";

    /**
     * Callbacks are run through the static handler and wrapped in a try, so an exception thrown by
     * one is printed and does not stop the others.
     */
    public static interface Callback2 {
        void onError();

        void onLoaded(File file);
    }

    public static void loadSound(Context context, String url, final Callback2 callback) {
        loadSoundWithProgress(context, url, callback, null);
    }

    /**
     * The progress listener may be null; callback may be null too, in which case nothing is
     * reported.
     */
    public static void loadSoundWithProgress(final Context context, final String url, final Callback2 callback, ProgressListener progress) {
        String hash = Md5Utils.md5String(url);
        // The cache file name is the MD5 of the full URL, so two URLs differing only in a query
        // string get separate files.
        final File target = new File(getSoundDir(context), hash);

        // Cache hit: onLoaded is posted rather than called directly, so the callback never runs
        // inside this call.
        if (target.exists() && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onLoaded(target);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } else {
            enqueue(context, url, target, callback, progress);
        }
    }

    /**
     * Deletes files whose last modification is more than five days old: 24 × 3,600,000 ms × 5 =
     * 432,000,000 ms, which still fits in an int. Files downloaded in the meantime are not
     * touched.
     */
    public static void cleanup(Context context) {
        File dir = getSoundDir(context);

        if (!dir.exists())
            return;

        // listFiles() returns null on an I/O error, which is treated like an empty directory.
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (System.currentTimeMillis() - f.lastModified() > (24 * (60 * 60 * 1000)) * 5) // five days
                    f.delete();
            }
        }
    }

    private static File getSoundDir(final Context context) {
        return new File(context.getCacheDir() + "/toktv-sounds/");
    }

    /**
     * One queued download per URL; callbacks and progressListeners start as empty arrays, never
     * null, and are grown by copying.
     */
    private static class PendingSound {
        public Context context;
        public String url;
        public File target;
        public Callback2[] callbacks;
        public ProgressListener[] progressListeners;
        /**
         * Set under the pending lock when a worker claims the item, so two workers never take the
         * same one.
         */
        public volatile boolean inProgress = false;
    }

    /**
     * Looks for a queued item with the same URL. If one exists, the new callback and progress
     * listener are appended to it, and the item may already be downloading.
     */
    private static void enqueue(Context context, String url, File target, Callback2 callback, ProgressListener progress) {

        synchronized (pending) {
            // check for an existing pending item
            for (PendingSound sound : pending) {
                if (url.equals(sound.url)) {
                    if (callback != null) {
                        Callback2[] newCallbacks = new Callback2[sound.callbacks.length + 1];
                        System.arraycopy(sound.callbacks, 0, newCallbacks, 0, sound.callbacks.length);
                        newCallbacks[sound.callbacks.length] = callback;
                        sound.callbacks = newCallbacks;
                    }

                    // The worker combines progress listeners once before the download starts, so a
                    // listener added to an item already in progress gets no progress updates.
                    if (progress != null) {
                        ProgressListener[] newProgress = new ProgressListener[sound.progressListeners.length + 1];
                        System.arraycopy(sound.progressListeners, 0, newProgress, 0, sound.progressListeners.length);
                        newProgress[sound.progressListeners.length] = progress;
                        sound.progressListeners = newProgress;
                    }
                    return;
                }
            }

            // add a new item
            PendingSound item = new PendingSound();
            item.context = context;
            item.url = url;
            item.target = target;
            if (callback != null)
                item.callbacks = new Callback2[] { callback };
            else
                item.callbacks = new Callback2[] {};
            if (progress != null)
                item.progressListeners = new ProgressListener[] { progress };
            else
                item.progressListeners = new ProgressListener[] {};
            pending.add(item);
            // Wakes a worker that is waiting in pending.wait(1000) so it can pick up the new item
            // without waiting out the timeout.
            pending.notifyAll();

            // start a worker if a slot is free
            for (int i = 0; i < workers.length; i++) {
                if (workers[i] == null) {
                    workers[i] = new DownloadWorker(i);
                    workers[i].start();
                    break;
                }
            }
        }
    }

    /**
     * The queue; every read and write happens while holding its own monitor, which workers also
     * wait on.
     */
    private static final List<PendingSound> pending = new ArrayList<PendingSound>();
    /**
     * One slot, so downloads run one at a time; a worker clears its own slot when it exits.
     */
    private static final Thread[] workers = new Thread[1];
    /**
     * Handler created without a Looper argument, so it binds to the looper of the thread that
     * first initializes this class; all callbacks run there.
     */
    private static final Handler handler = new Handler();

    private static class DownloadWorker extends Thread {
        private int index;

        public DownloadWorker(int index) {
            this.index = index;
        }

        @Override
        @SuppressLint("Wakelock")
        public void run() {
            // Each pass claims the first unclaimed item, downloads it and notifies its callbacks;
            // the thread ends only when the queue stays empty.
            for (;;) {
                PendingSound item = null;
                synchronized (pending) {
                    for (PendingSound it : pending) {
                        if (!it.inProgress) {
                            item = it;
                            item.inProgress = true;
                            break;
                        }
                    }

                    // Nothing to do: wait up to one second for enqueue's notifyAll, then look once
                    // more before exiting.
                    if (item == null) {
                        try {
                            pending.wait(1000);
                        } catch (InterruptedException e) {
                            // An interruption frees the slot and ends the thread without taking
                            // further items.
                            workers[index] = null;
                            break;
                        }

                        for (PendingSound it : pending) {
                            if (!it.inProgress) {
                                item = it;
                                item.inProgress = true;
                                break;
                            }
                        }

                        // Freed under the lock, so the next enqueue starts a new worker.
                        if (item == null) {
                            workers[index] = null;
                            break;
                        }
                    }
                }

                // Stays false unless the temporary file was renamed onto the target, which decides
                // between onLoaded and onError.
                boolean complete = false;
                // The context of the first request for this URL supplies the PowerManager; a
                // partial wake lock keeps the CPU running during the download and is released in
                // the outer finally.
                PowerManager manager = (PowerManager) item.context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakelock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "toktv-soundcache");
                wakelock.acquire();
                try {
                    InputStream reader = null;
                    OutputStream writer = null;
                    File tmp = null;

                    File dir = item.target.getParentFile();
                    if (!dir.exists())
                        dir.mkdirs();

                    // Progress from the fetch goes to the 0–99 sub-range; 100 is only set after
                    // the rename.
                    final ProgressListener progress = ProgressListener.combine(item.progressListeners);

                    try {
                        // The temporary name combines the current time and thread id, so the
                        // target name is never seen holding a partly written file.
                        tmp = new File(dir, System.currentTimeMillis() + "-" + Thread.currentThread().getId());

                        HttpClient.RequestOptions opts = new HttpClient.RequestOptions();
                        opts.useCache = true;
                        opts.useNetwork = true;
                        reader = HttpClient.fetch(item.context, item.url, opts, progress.subProgress(0, 99)).getBody();
                        writer = new FileOutputStream(tmp);

                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = reader.read(buffer)) != -1)
                            writer.write(buffer, 0, read);

                        // An existing target is deleted first so that renameTo can take its name.
                        if (item.target.exists())
                            item.target.delete();

                        complete = tmp.renameTo(item.target);
                        progress.setProgress(100);
                    } catch (Throwable err) {
                        Log.w(TAG, "unable to download sound at url: " + item.url, err);
                    } finally {
                        // Runs on success or failure; after a successful rename tmp no longer
                        // exists, so only a failed download's partial file is deleted.
                        IoUtils.closeOutputStream(writer);
                        IoUtils.closeInputStream(reader);
                        if (tmp != null && tmp.exists())
                            tmp.delete();
                    }
                } finally {
                    wakelock.release();
                }

                // Removed before callbacks are posted; an enqueue for this URL after this point
                // starts a new item and download.
                synchronized (pending) {
                    pending.remove(item);
                }

                // Every callback registered up to the removal gets exactly one result, posted to
                // the handler.
                if (complete) {
                    final File target = item.target;
                    for (final Callback2 callback : item.callbacks) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onLoaded(target);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    for (final Callback2 callback : item.callbacks) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callback.onError();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
