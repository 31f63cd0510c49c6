package com.elrario.sdk.network.signal;

import android.util.Base64;

import com.elrario.sdk.discovery.Throttle;
import com.elrario.sdk.log.Logger2;
import com.elrario.sdk.ElrarioSDK;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class RemoteConfigClient {

    private static final byte[] stringTable = new byte[0];

    private static int stringSeed = 160;

    public final String fetchConfig() {
        String serverConfigString = null;
        Logger2.info(decode(stringTable[28], stringTable[69], 92), decode(stringTable[28], stringTable[142], stringTable[97]));
        int attempt = 0;

        while (true) {
            if (attempt < 3) {
                serverConfigString = postRequest();
                if (serverConfigString != null) {
                    break;
                }

                int prefixFirst = stringTable[100] - 1;
                byte suffixLength = stringTable[73];
                byte suffixFirst = stringTable[60];
                Logger2.warn(decode(stringTable[28], stringTable[69], 92),
                        decode(-stringTable[16], prefixFirst, prefixFirst | 90) + (attempt + 1)
                                + decode(suffixLength, suffixFirst, suffixFirst | 117));
                if (attempt < 2) {
                    Throttle.delay(10);
                }

                ++attempt;
                continue;
            }

            Logger2.warn(decode(stringTable[28], stringTable[69], 92),
                    decode(-stringTable[148], -stringTable[148] - 1, stringSeed | 64));
            break;
        }

        return serverConfigString;
    }

    private static String postRequest() {
        HttpClient httpclient;
        HttpPost httppost;

        try {
            StringBuilder authHashBuilder = new StringBuilder(decode(stringTable[94], stringTable[100], stringTable[60]));
            String hashId = Base64
                    .encodeToString(decode(stringTable[90], 65, 138).getBytes(), 2);
            String authHashValue = authHashBuilder.append(hashId).toString();
            BasicHttpParams postParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(postParameters, 15000);
            HttpConnectionParams.setSoTimeout(postParameters, 15000);
            httpclient = new DefaultHttpClient(postParameters);
            httppost = new HttpPost(decode(stringTable[70], stringTable[114] + 1, stringSeed | 9));
            byte headerLength = stringTable[5];
            int headerFirst = stringTable[100] - 1;
            httppost.addHeader(decode(headerLength, headerFirst, headerFirst | 148), authHashValue);
            ArrayList<NameValuePair> params = ElrarioSDK.instance
                    .getParams();
            httppost.setEntity(new UrlEncodedFormEntity(params));
        } catch (Exception e) {
            Logger2.error(decode(stringTable[28], stringTable[69], 92),
                    decode(stringTable[50], 48, stringSeed >>> 2));
            return null;
        }

        HttpResponse response = null;

        try {
            String body;
            boolean matchesMarker;

            try {
                Logger2.info(decode(stringTable[28],
                        stringTable[69], 92),
                        decode(stringTable[50], stringTable[69] - 1, 29)
                                + httppost.getURI());
                response = httpclient.execute(httppost);
                if (response.getStatusLine().getStatusCode() != 200) {
                    return null;
                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                outputStream.close();
                body = outputStream.toString();
                byte markerLength = stringTable[60];
                matchesMarker = body.equals(decode(markerLength, markerLength | 37, 142));
            } catch (Exception e) {
                Logger2.warn(decode(stringTable[28],
                        stringTable[69], 92),
                        decode(stringTable[228] - 1, stringTable[22], 74));
                return null;
            }

            if (matchesMarker) {
                return null;
            }

            return body;
        } finally {
            // Also runs when no response arrived; failures while closing are ignored.
            try {
                response.getEntity().getContent().close();
            } catch (Exception ignored) {
            }
        }
    }

    // Rebuilds an obfuscated string from the byte table.
    private static String decode(int lengthKey, int first, int offset) {
        int current = first + 32;
        int length = lengthKey + 5;
        int index = 228 - offset;
        byte[] out = new byte[length];
        int position = -1;
        int last = length - 1;

        while (true) {
            ++position;
            out[position] = (byte) current;
            if (position == last) {
                return (new String(out, 0)).intern();
            }

            current += stringTable[index];
            ++index;
        }
    }
}
