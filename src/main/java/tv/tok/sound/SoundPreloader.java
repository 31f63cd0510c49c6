/*
 * Keeps a list of remote sounds downloaded through SoundCache and announces the list to listeners
 * once every entry's file is on disk. setSounds() records a new list as pending, persists it to
 * user preferences unless it came from there, and starts loading each URL. Each load result calls
 * notifyIfComplete(). When every file is present and no newer list has replaced this one, the list
 * becomes the published sounds and listeners are called. initialize() restores the last saved list
 * from preferences, so the sounds are ready again after a restart.
 */
package tv.tok.sound;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import tv.tok.AppGlobals;
import tv.tok.util.StringUtils2;

public class SoundPreloader {
    /**
     * file is null until SoundCache reports the URL loaded; extraOne and extraTwo are stored and
     * restored but not otherwise read here.
     */
    public static class SoundEntry {
        public String url, id;
        public File file;
        public String extraOne;
        public String extraTwo;
    }

    public static interface SoundsListener {
        void onSoundsReady(SoundEntry[] all);
    }

    /**
     * entries is the list still loading and becomes null once published; sounds is the last fully
     * loaded list, an empty array until then.
     */
    private static SoundEntry[] entries;
    private static SoundEntry[] sounds = new SoundEntry[0];
    private static final Object lock = new Object();
    private static boolean ready;

    private static long timestamp;

    /**
     * A call replaces any list still loading: results for the older list then fail the identity
     * check in notifyIfComplete and are ignored.
     */
    public static void setSounds(final Context context, final SoundEntry[] newSounds, boolean cached, long timestamp) {
        synchronized (lock) {
            entries = newSounds;
            ready = false;

            // cached is true only when the list was just read back from preferences, which avoids
            // writing it again.
            if (!cached)
                saveCachedSounds(context, newSounds, timestamp);

            SoundPreloader.timestamp = timestamp;

            for (int i = 0; i < newSounds.length; i++) {
                final int index = i;
                // onError does nothing, so a list whose URL fails to load never becomes ready
                // until setSounds is called again.
                SoundCache.loadSound(context, newSounds[i].url, new SoundCache.Callback2() {
                    @Override
                    public void onLoaded(File file) {
                        synchronized (newSounds) {
                            newSounds[index].file = file;
                        }

                        notifyIfComplete(context, newSounds);
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }
    }

    private static void notifyIfComplete(Context context, SoundEntry[] newSounds) {
        synchronized (lock) {
            // Identity check: results arriving for a list that a later setSounds has replaced are
            // dropped.
            if (entries != newSounds)
                return;
            if (ready)
                return;
            for (SoundEntry sound : newSounds)
                if (sound.file == null)
                    return;

            // Once every URL is loaded, each entry's id is also passed to SoundCache with no
            // callback.
            for (SoundEntry sound : newSounds)
                SoundCache.loadSound(context, sound.id, null);

            sounds = entries;
            ready = true;
            entries = null;

            // Listeners are called while both locks are held, so a listener that blocks delays
            // every other setSounds and listener change.
            synchronized (listeners) {
                for (SoundsListener listener : listeners)
                    listener.onSoundsReady(newSounds);
            }
        }
    }

    /**
     * Reads the saved list: one entry per line, fields URL-encoded and separated by '&'. Lines
     * with fewer than two fields or an undecodable field are skipped, as are entries with an empty
     * url or id.
     */
    private static void loadCachedSounds(Context context) {
        SharedPreferences prefs = AppGlobals.getUserPreferences(context);
        String value = prefs.getString("cachedSounds", null);
        long timestamp = prefs.getLong("cachedSounds.timestamp", 0);

        if (value == null)
            return;

        List<SoundEntry> list = new ArrayList<SoundEntry>();
        StringTokenizer lines = new StringTokenizer(value, "\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (line.length() == 0)
                continue;
            // The -1 limit keeps trailing empty fields, so "u&i&&" still yields four tokens.
            String[] tok = line.split("&", -1);
            if (tok.length < 2)
                continue;

            try {
                String url = URLDecoder.decode(tok[0], "UTF-8").trim();
                String id = URLDecoder.decode(tok[1], "UTF-8").trim();
                String extraOne = tok.length > 2 ? URLDecoder.decode(tok[2], "UTF-8").trim() : "";
                String extraTwo = tok.length > 3 ? URLDecoder.decode(tok[3], "UTF-8").trim() : "";

                if (url.length() > 0 && id.length() > 0) {
                    SoundEntry entry = new SoundEntry();
                    entry.url = url;
                    entry.id = id;
                    entry.extraOne = extraOne;
                    entry.extraTwo = extraTwo;
                    list.add(entry);
                }
            } catch (Throwable t) {
            }
        }

        if (list.size() > 0)
            setSounds(context, list.toArray(new SoundEntry[list.size()]), true, timestamp);
    }

    /**
     * Writes url, id, extraOne and extraTwo per line; URLEncoder turns '&' and newlines inside
     * values into escapes, so the separators stay unambiguous when read back.
     */
    private static void saveCachedSounds(Context context, SoundEntry[] newSounds, long timestamp) {
        StringBuilder out = new StringBuilder();

        try {
            for (SoundEntry sound : newSounds) {
                out.append(URLEncoder.encode(sound.url, "UTF-8"));
                out.append("&");
                out.append(URLEncoder.encode(sound.id, "UTF-8"));
                out.append("&");
                out.append(URLEncoder.encode(StringUtils2.nullToEmpty(sound.extraOne), "UTF-8"));
                out.append("&");
                out.append(URLEncoder.encode(StringUtils2.nullToEmpty(sound.extraTwo), "UTF-8"));
                out.append('\n');
            }
        } catch (Throwable t) {
            // leave the stored list unchanged if encoding fails
            return;
        }

        SharedPreferences prefs = AppGlobals.getUserPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("cachedSounds", out.toString());
        e.putLong("cachedSounds.timestamp", timestamp);
        e.apply();
    }

    /**
     * Call once at startup so listeners receive the last saved list as soon as it reloads.
     */
    public static void initialize(final Context context) {
        loadCachedSounds(context);
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static SoundEntry[] getSounds() {
        synchronized (lock) {
            return sounds;
        }
    }

    private static final List<SoundsListener> listeners = new ArrayList<SoundsListener>();

    /**
     * A new listener is called at once with the current published list, which may be the initial
     * empty array; adding it again does nothing.
     */
    public static void addListener(SoundsListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                listener.onSoundsReady(sounds);
            }
        }
    }

    public static void removeListener(SoundsListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
