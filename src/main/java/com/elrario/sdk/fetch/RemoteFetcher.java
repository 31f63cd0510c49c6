/*
 * Asks the configured server for the device's region. It makes a single GET to the URL in the SDK
 * config and reads one field of the JSON reply, named by a decoded key, into RegionInfo with
 * source 1 and a fresh timestamp. fetchWithRetry makes up to three attempts, pauses between failed
 * attempts and reports whether any attempt succeeded. requestRegion returns false rather than
 * throwing when setup fails, the status is not 200, the body does not parse or the request itself
 * fails.
 */
package com.elrario.sdk.fetch;

import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.engine.RegionInfo;
import com.elrario.sdk.discovery.Throttle;
import com.elrario.sdk.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class RemoteFetcher {
    private static int seed = 32;
    private static final byte[] ENCODED = {};

    public final boolean fetchWithRetry(RegionInfo regionInfo) {
        boolean success = false;
        // Attempts run for i = 0, 1 and 2. The i < 2 checks skip the pause after the third
        // attempt, so the caller is not delayed once no retry remains.
        for (int i = 0; i < 3; i++) {
            try {
                if (requestRegion(regionInfo)) {
                    success = true;
                    break;
                } else if (i < 2) {
                    Throttle.pause(10);
                }
            } catch (Exception ex) {
                // An exception from one attempt is logged and the loop continues, so it counts as
                // one failed attempt and does not end the retries.
                Logger2.warn(decodeString(ENCODED[78], ENCODED[8], ENCODED[26]), decodeString(82, ENCODED[20], seed + 5));
                if (i < 2) {
                    Throttle.pause(10);
                }
            }
        }
        return success;
    }

    private static boolean requestRegion(RegionInfo regionInfo) {
        boolean result = false;
        HttpClient httpclient = null;
        HttpGet httpget = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 15000 ms, and each attempt is
            // bounded by them.
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            httpclient = new DefaultHttpClient(httpParams);
            // An exception while building the client or the request is caught below and returns
            // false, which counts as a failed attempt.
            httpget = new HttpGet(ElrarioSDK.instance.getConfig().url);
        } catch (Exception ex) {
            Logger2.warn(decodeString(ENCODED[78], ENCODED[8], ENCODED[26]), decodeString(seed | 0xB, -ENCODED[28], 0x16));
            return result;
        }
        HttpResponse response = null;
        try {
            Logger2.info(decodeString(ENCODED[78], ENCODED[8], ENCODED[26]), new StringBuilder(decodeString(ENCODED[5], -ENCODED[28], -ENCODED[1])).append(httpget.getURI()).toString());
            response = httpclient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 leaves result false without a log entry, so fetchWithRetry
            // pauses and retries.
            if (statusCode == 200) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(byteArrayOutputStream);
                byteArrayOutputStream.close();
                // ByteArrayOutputStream.toString decodes the body with the platform's default
                // charset.
                String bodyStr = byteArrayOutputStream.toString();
                try {
                    JSONObject jSONObject = new JSONObject(bodyStr);
                    // A bad body, a missing key or a non-String value throws before any field is
                    // assigned. The inner catch then logs the raw body and leaves regionInfo
                    // unchanged.
                    regionInfo.region = (String) jSONObject.get(decodeString(seed, -ENCODED[28], ENCODED[8]));
                    regionInfo.source = 1;
                    regionInfo.timestamp = System.currentTimeMillis();
                    Logger2.info(decodeString(ENCODED[78], ENCODED[8], ENCODED[26]), new StringBuilder(decodeString(seed | 0x11, ENCODED[15], ENCODED[5])).append(regionInfo.region).toString());
                    result = true;
                } catch (Exception ex) {
                    Logger2.warn(decodeString(ENCODED[78], ENCODED[8], ENCODED[26]), bodyStr);
                }
            }
        } catch (Exception ex) {
            String tag = decodeString(ENCODED[78], ENCODED[8], ENCODED[26]);
            StringBuilder message = new StringBuilder(decodeString(0x15, ENCODED[5], seed));
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Logger2.warn(tag, message.append(writer.toString()).toString());
        } finally {
            try {
                // Closing the content stream releases the connection. When no response was
                // obtained this throws, and the exception is swallowed here so the finally block
                // never throws.
                response.getEntity().getContent().close();
            } catch (Exception ex2) {
            }
        }
        return result;
    }

    // Rebuilds an obfuscated string from the ENCODED table.
    private static String decodeString(int type, int whichone, int increment) {
        // The length is 22 - whichone, and the first byte is 102 - increment. Each later byte adds
        // ENCODED[b], with b starting at 86 - type. With seed 32, the retry warning passes type
        // 82, so its read starts at index 4.
        int unique = 22 - whichone;
        int b = 85 - type;
        int c = 102 - increment;
        byte[] buffer = new byte[unique];
        int start = 0;
        while (true) {
            b++;
            start++;
            buffer[start - 1] = (byte) c;
            if (start == unique) {
                return new String(buffer, 0).intern();
            }
            c = c + ENCODED[b];
        }
    }
}
