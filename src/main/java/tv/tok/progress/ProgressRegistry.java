package tv.tok.progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets views follow the progress of work they did not start, by key. Chat attachments use
 * "cm-" plus the message id. The worker reports through getListener(key); every listener added
 * under that key gets the values, also one added after the work started.
 */
public class ProgressRegistry {

    private static final Map<String, List<ProgressListener>> listeners = new HashMap<String, List<ProgressListener>>();

    public static void addListener(String key, ProgressListener listener) {
        synchronized (listeners) {
            List<ProgressListener> list = listeners.get(key);
            if (list == null) {
                list = new ArrayList<ProgressListener>();
                listeners.put(key, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static void removeListener(String key, ProgressListener listener) {
        synchronized (listeners) {
            List<ProgressListener> list = listeners.get(key);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    listeners.remove(key);
                }
            }
        }
    }

    /**
     * The listener a worker reports to. Each value goes to the listeners registered under key at
     * that moment; with none, it is dropped.
     */
    public static ProgressListener getListener(final String key) {
        return new ProgressListener() {
            @Override
            protected void onProgress(int progress) {
                ProgressListener[] current;
                synchronized (listeners) {
                    List<ProgressListener> list = listeners.get(key);
                    if (list == null) {
                        return;
                    }
                    current = list.toArray(new ProgressListener[list.size()]);
                }
                for (ProgressListener listener : current) {
                    listener.setProgress(progress);
                }
            }
        };
    }
}
