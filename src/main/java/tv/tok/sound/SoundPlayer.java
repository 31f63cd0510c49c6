/*
 * Plays one sound at a time per stream id, from a raw resource or a file path, and reports
 * playback state and position to listeners registered for a given sound and stream. Each playing
 * sound is tracked in a SparseArray keyed by stream, together with a key that is the MD5 of "res:"
 * plus the resource id or "file:" plus the path. Starting a sound on a stream first stops whatever
 * played there. While a sound plays, a task on the main looper reports its position every 40 ms.
 * Completion or stop() releases the player, cancels that task and reports the state as not
 * playing.
 */
package tv.tok.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.AppGlobals;
import tv.tok.util.Md5Utils;

public class SoundPlayer {
    /**
     * Both methods have empty bodies, so subclasses override only what they need; calls come from
     * the progress task on the main looper or from whichever thread starts, stops or completes
     * playback.
     */
    public abstract static class PlaybackListener {
        public void onProgress(float position, float duration) {

        }

        public void onPlaybackChanged(boolean isPlaying) {

        }
    }

    /**
     * What is playing on one stream: its key, the player, and the progress task to cancel when it
     * ends.
     */
    private static class PlayingSound {
        public String key;
        MediaPlayer player;
        Runnable progressTask;
    }

    private static final String TAG = AppGlobals.logTag + ".Sounds";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Object lock = new Object();
    /**
     * Listener lists are keyed by "<key>-<stream>", so a listener hears only about one sound on
     * one stream; empty lists are removed.
     */
    private static final Map<String, List<PlaybackListener>> listenerMap = new HashMap<String, List<PlaybackListener>>();
    /**
     * At most one PlayingSound per stream id; replacing or removing an entry is always paired with
     * releasing its player.
     */
    private static final SparseArray<PlayingSound> playing = new SparseArray<PlayingSound>();

    /**
     * Strips an extension after the last dot and builds an android.resource URI under raw:
     * "ring.mp3" becomes ".../raw/ring". A leading dot (dot == 0) is kept, so ".mp3" stays whole.
     */
    public static Uri getRawUri(String raw) {
        int dot = raw.lastIndexOf('.');
        if (dot > 0)
            raw = raw.substring(0, dot);

        return Uri.parse("android.resource://" + AppGlobals.fileDirName + "/raw/" + raw);
    }

    /**
     * Listeners can only be registered by file name, so a raw resource played with playRaw never
     * reaches them.
     */
    public static void addListener(int stream, String fileName, PlaybackListener listener) {
        registerListener(stream, getFileKey(fileName), listener);
    }

    public static void removeListener(int stream, String fileName, PlaybackListener listener) {
        unregisterListener(stream, getFileKey(fileName), listener);
    }

    /**
     * Adding the same listener twice has no effect, but either way it is told at once whether its
     * sound is now playing on that stream.
     */
    private static void registerListener(int stream, String key, PlaybackListener listener) {
        synchronized (lock) {
            List<PlaybackListener> list = listenerMap.get(key + "-" + stream);
            if (list == null) {
                list = new ArrayList<PlaybackListener>();
                listenerMap.put(key + "-" + stream, list);
            }

            if (!list.contains(listener))
                list.add(listener);

            PlayingSound sound = playing.get(stream);
            if (sound != null && sound.key.equals(key))
                listener.onPlaybackChanged(true);
            else
                listener.onPlaybackChanged(false);
        }
    }

    /**
     * Drops the list once empty so listenerMap holds only keys with listeners.
     */
    private static void unregisterListener(int stream, String key, PlaybackListener listener) {
        synchronized (lock) {
            List<PlaybackListener> list = listenerMap.get(key + "-" + stream);
            if (list != null) {
                list.remove(listener);
                if (list.size() == 0)
                    listenerMap.remove(key + "-" + stream);
            }
        }
    }

    private static String getRawKey(int res) {
        return Md5Utils.md5String("res:" + res);
    }

    private static String getFileKey(String fileName) {
        return Md5Utils.md5String("file:" + fileName);
    }

    /**
     * Replaces whatever plays on this stream; the resource is prepared synchronously on the
     * calling thread. A missing descriptor or a load error returns without playing, leaving the
     * stream silent.
     */
    public static void playRaw(Context context, final int stream, final int resource, final Runnable callback) {
        synchronized (playing) {
            stop(stream);

            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(stream == AudioManager.STREAM_MUSIC ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            try {
                AssetFileDescriptor fd = context.getResources().openRawResourceFd(resource);
                if (fd == null)
                    return;
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                player.prepare();
            } catch (Exception err) {
                Log.w(TAG, "sound load error", err);
                return;
            }

            startPlayback(stream, getRawKey(resource), player, callback);
        }
    }

    public static void playRaw(Context context, final int stream, final int resource) {
        playRaw(context, stream, resource, null);
    }

    /**
     * Same flow as playRaw for a file path or URI string; the listener key is built from this
     * exact string.
     */
    public static void playFile(Context context, final int stream, final String file, final Runnable callback) {
        synchronized (playing) {
            stop(stream);

            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(stream == AudioManager.STREAM_MUSIC ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(file);
                player.prepare();
            } catch (Exception err) {
                Log.w(TAG, "sound load error", err);
                return;
            }

            startPlayback(stream, getFileKey(file), player, callback);
        }
    }

    public static void playFile(Context context, final int stream, final String file) {
        playFile(context, stream, file, null);
    }

    /**
     * Downloads or reuses the cached copy through SoundCache, then plays it as a file; a download
     * error is ignored. The key therefore comes from the cached file's absolute path, not from the
     * URL.
     */
    public static void playCached(final Context context, final int stream, final String url, final Runnable callback) {
        SoundCache.loadSound(context, url, new SoundCache.Callback2() {
            @Override
            public void onLoaded(File file) {
                if (file == null)
                    return;
                playFile(context, stream, file.getAbsolutePath(), callback);
            }

            @Override
            public void onError() {
            }
        });
    }

    public static void playCached(final Context context, final int stream, final String url) {
        playCached(context, stream, url, null);
    }

    /**
     * Registers the sound before starting it so listeners see playing = true before any progress
     * or completion.
     */
    private static void startPlayback(final int stream, final String key, final MediaPlayer player, final Runnable callback) {
        synchronized (lock) {
            final PlayingSound playingSound = new PlayingSound();
            playingSound.key = key;
            playingSound.player = player;
            // Reschedules itself every 40 ms, about 25 updates a second, until removeCallbacks
            // cancels it; errors reading the position are swallowed so the loop keeps running.
            playingSound.progressTask = new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            notifyProgress(stream, key, player.getCurrentPosition(), player.getDuration());
                        } catch (Throwable t) {
                        }

                        mainHandler.postDelayed(this, 40);
                    }
                }
            };
            playing.put(stream, playingSound);

            notifyPlaybackState(stream, key, true);

            // Natural end: releases the player, clears the stream, stops progress, notifies
            // listeners, then runs the caller's callback, all under lock.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    synchronized (lock) {
                        player.release();
                        playing.remove(stream);
                        mainHandler.removeCallbacks(playingSound.progressTask);

                        notifyPlaybackState(stream, key, false);

                        if (callback != null)
                            callback.run();
                    }
                }
            });

            try {
                player.start();
            } catch (Throwable t) {
            }

            // The first progress update comes 40 ms after start.
            mainHandler.postDelayed(playingSound.progressTask, 40);
        }
    }

    /**
     * Compares against a file key, so it is true only for playback started with this exact file
     * string, never for a raw resource.
     */
    public static boolean isPlaying(int stream, String fileName) {
        synchronized (lock) {
            PlayingSound sound = playing.get(stream);
            return sound != null && sound.key.equals(getFileKey(fileName));
        }
    }

    /**
     * Does nothing if the stream is idle; the completion callback passed to play is not run on a
     * manual stop.
     */
    public static void stop(int stream) {
        synchronized (lock) {
            PlayingSound sound = playing.get(stream);
            if (sound != null) {
                sound.player.stop();
                sound.player.release();
                playing.remove(stream);
                mainHandler.removeCallbacks(sound.progressTask);

                notifyPlaybackState(stream, sound.key, false);
            }
        }
    }

    /**
     * Reads the volume of the same stream that playback is routed to for this stream id.
     */
    public static int getVolume(Context context, int stream) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamVolume(stream == AudioManager.STREAM_MUSIC ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
    }

    /**
     * Iterates a copy, so a listener may add or remove listeners during its callback; the lock is
     * reentrant, so that works on the same thread.
     */
    private static void notifyPlaybackState(int stream, String key, boolean playing) {
        synchronized (lock) {
            List<PlaybackListener> list = listenerMap.get(key + "-" + stream);
            if (list != null) {
                for (PlaybackListener listener : new ArrayList<PlaybackListener>(list))
                    listener.onPlaybackChanged(playing);
            }
        }
    }

    private static void notifyProgress(int stream, String key, float position, float duration) {
        synchronized (lock) {
            List<PlaybackListener> list = listenerMap.get(key + "-" + stream);
            if (list != null) {
                for (PlaybackListener listener : new ArrayList<PlaybackListener>(list))
                    listener.onProgress(position, duration);
            }
        }
    }
}
