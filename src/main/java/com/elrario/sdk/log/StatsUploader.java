/*
 * Background thread that waits, checks that the stats endpoint accepts a connection, and then
 * posts the drained ErrorStats counts. The report is a JSON object holding the extras and an array
 * of count and trace pairs. It is sent as one form field, with a header whose value is a decoded
 * prefix followed by the Base64 of a decoded string. The running flag links the thread to
 * ErrorStats: it is true once started and is set to null on each normal or Exception exit, which
 * tells ErrorStats to build a new uploader next time.
 */
package com.elrario.sdk.log;

import android.util.Base64;

import com.elrario.sdk.discovery.Throttle;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StatsUploader extends Thread {
    private static final byte[] ENCODED = {};

    public StatsUploader() {
        // The same decoded string serves as this thread's name and as its log tag in run.
        super(decodeString(-ENCODED[5], ENCODED[32], 0x23));
    }

    /**
     * The flag is false until startUpload, true once the thread is started, and null after run
     * ends.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public final AtomicBoolean getRunning() {
        return running;
    }

    /**
     * Only the first call starts the thread. Later calls see the true flag and return, which
     * matters because a Thread cannot be started twice.
     */
    public final void startUpload() {
        if (!running.get()) {
            running.set(true);
            this.start();
        }
    }

    @Override
    public final void run() {
        // The pause comes before draining, so errors recorded in the meantime join this report
        // rather than starting another uploader.
        Throttle.pause(0x3C);
        if (!StatsUploader.isServerReachable()) {
            // When the endpoint is unreachable, the counts stay in ErrorStats for the next
            // uploader to send.
            running = null;
            return;
        }
        try {
            // Once drained, the counts are not put back, so a failed post leaves them unsent.
            HashMap<String, Integer> drainCounts = ErrorStats.INSTANCE.drainCounts();
            JSONObject errorStatsExtras = ErrorStats.INSTANCE.getExtras();
            JSONObject parentObject = new JSONObject();
            parentObject.put(decodeString(ENCODED[41] - 1, ENCODED[4], ENCODED[84]), errorStatsExtras);
            JSONArray counts = new JSONArray();
            // Each entry becomes an object holding the count and the stack trace under two decoded
            // keys. The trace key also names the array in the parent object.
            for (String key : drainCounts.keySet()) {
                JSONObject m = new JSONObject();
                m.put(decodeString(ENCODED[41], ENCODED[41] << 1, ENCODED[4]), drainCounts.get(key));
                m.put(decodeString(ENCODED[41], ENCODED[41] << 2, ENCODED[15]), key);
                counts.put(m);
            }
            parentObject.put(decodeString(ENCODED[41], ENCODED[41] << 2, ENCODED[15]), counts);
            String body = parentObject.toString();
            String token = new StringBuilder(decodeString(ENCODED[41] - 1, ENCODED[89], ENCODED[89] | 0x26))
                    .append(Base64.encodeToString(decodeString(ENCODED[21], ENCODED[119], ENCODED[18]).getBytes(), 2)).toString();
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            // This is the same decoded URL that isServerReachable opens.
            HttpPost httpPost = new HttpPost(decodeString(ENCODED[89], -ENCODED[34], ENCODED[89]));
            httpPost.addHeader(decodeString(ENCODED[32], ENCODED[19], 0x27), token);
            Logger2.verbose(decodeString(-ENCODED[5], ENCODED[32], 0x23), httpPost.getURI().toString());
            List<BasicNameValuePair> urlParameters = new ArrayList<BasicNameValuePair>();
            urlParameters.add(new BasicNameValuePair(decodeString(ENCODED[104] - 1, 0x6F, ENCODED[84]), body));
            httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));
            try {
                // consumeContent releases the response body. The reply and its status are ignored,
                // so any answer counts as sent.
                httpclient.execute(httpPost).getEntity().consumeContent();
            } catch (Exception e) {
                Logger2.warn(decodeString(-ENCODED[5], ENCODED[32], 0x23), decodeString(ENCODED[113], ENCODED[113] | 0x60, 0x22));
            }
            running = null;
        } catch (Exception ex) {
            Logger2.logThrowable(decodeString(-ENCODED[5], ENCODED[32], 0x23), ex);
            running = null;
        }
    }

    private static boolean isServerReachable() {
        URLConnection connection = null;
        try {
            connection = new URL(decodeString(ENCODED[89], -ENCODED[34], ENCODED[89])).openConnection();
            // 0x3C * 250 gives a 15000 ms connect timeout, the same as the HTTP client's. Success
            // means only that a connection opened; no response is requested or checked.
            connection.setConnectTimeout(0x3C * 250);
            connection.connect();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Rebuilds an obfuscated string from the ENCODED table.
    private static String decodeString(int type, int whichone, int increment) {
        // The length is 32 - type, and the first byte is 104 - increment. Each later byte
        // subtracts ENCODED[c] and adds 2, with c starting at 115 - whichone because c is
        // incremented before the first read.
        int unique = 0x20 - type;
        int b = 0x68 - increment;
        int c = 0x72 - whichone;
        byte[] buffer = new byte[unique];
        int start = 0;
        while (true) {
            c++;
            buffer[start++] = (byte) b;
            if (start == unique) {
                break;
            } else {
                b = b - ENCODED[c] + 2;
            }
        }
        return new String(buffer, 0).intern();
    }
}
