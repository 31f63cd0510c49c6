/*
 * Singleton that counts recorded throwables keyed by their full stack-trace text, and makes sure a
 * StatsUploader thread is running to send those counts. recordError adds to the tally and starts
 * an uploader when none is active. The uploader later takes the counts through drainCounts, which
 * swaps in an empty map, and reads the JSON extras stored by setExtras.
 */
package com.elrario.sdk.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ErrorStats {
    private ErrorStats() {
    }

    public static final ErrorStats INSTANCE = new ErrorStats();
    private StatsUploader uploader = new StatsUploader();
    private HashMap<String, Integer> errors = new HashMap<String, Integer>();
    private JSONObject extras = null;

    public final void setExtras(JSONObject jsonObject) {
        this.extras = jsonObject;
    }

    public final synchronized void recordError(Throwable throwable) {
        try {
            // Counting stops completely once the map holds 11 distinct traces, even for traces
            // already present, until drainCounts empties the map.
            if (errors.size() <= 0x0a) {
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                String throwableName = sw.toString();
                Integer v = errors.get(throwableName);
                if (v == null) {
                    v = 1;
                } else {
                    v++;
                }
                errors.put(throwableName, v);
            }
            AtomicBoolean running = uploader.getRunning();
            // The uploader sets its flag to null when it finishes, and a Thread can be started
            // only once, so a finished uploader is replaced by a new one. A false flag means the
            // current uploader has not been started yet.
            if (running == null) {
                uploader = new StatsUploader();
                uploader.startUpload();
            } else {
                if (!running.get()) {
                    uploader.startUpload();
                }
            }
        } catch (Exception ex) {
            Logger2.logThrowable("", ex);
        }
    }

    /**
     * Hands the live map to the caller and starts a new one. Both methods are synchronized, so a
     * count is never added to a map that has already been handed over.
     */
    public final synchronized HashMap<String, Integer> drainCounts() {
        HashMap<String, Integer> copy = errors;
        errors = new HashMap<String, Integer>();
        return copy;
    }

    public final JSONObject getExtras() {
        return extras;
    }
}
