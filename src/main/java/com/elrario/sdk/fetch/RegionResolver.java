/*
 * Settles RegionInfo.region from a given region or, failing that, from the default Locale's
 * country. It records the origin in source and stamps timestamp. A non-empty argument wins with
 * source 0. If the region is still empty, the locale country is used with source 2. If the country
 * is also empty, a decoded default is used with source 3.
 */
package com.elrario.sdk.fetch;

import android.text.TextUtils;

import com.elrario.sdk.engine.RegionInfo;
import com.elrario.sdk.log.Logger2;

import java.util.Locale;

public final class RegionResolver {
    private static final byte[] ENCODED = {};

    public static void resolveRegion(String region, RegionInfo regionInfo) {
        if (region != null && !TextUtils.isEmpty(region)) {
            Logger2.info(decodeString(ENCODED[18], ENCODED[17] + 1, ENCODED[8] + 1), new StringBuilder(decodeString(ENCODED[14], ENCODED[15], -ENCODED[8])).append(region).toString());
            regionInfo.source = 0;
            regionInfo.region = region;
        }
        // This also runs when the argument was null or empty. If regionInfo already holds a
        // region, that region is kept as it is and only the timestamp is refreshed.
        if (TextUtils.isEmpty(regionInfo.region)) {
            String country = Locale.getDefault().getCountry();
            if (country == null || TextUtils.isEmpty(country)) {
                country = decodeString(ENCODED[15] + 1, ENCODED[47], ENCODED[12]);
                regionInfo.source = 3;
                Logger2.info(decodeString(ENCODED[18], ENCODED[17] + 1, ENCODED[8] + 1), new StringBuilder(decodeString(ENCODED[8] + 1, (ENCODED[8] + 1) | 0x1E, -ENCODED[8])).append(country).toString());
            } else {
                Logger2.info(decodeString(ENCODED[18], ENCODED[17] + 1, ENCODED[8] + 1), new StringBuilder(decodeString(ENCODED[18] - 1, ENCODED[18] - 4, ENCODED[12])).append(country).toString());
                regionInfo.source = 2;
            }
            regionInfo.region = country;
        }
        // The timestamp is set on every call, even when region and source are left unchanged.
        regionInfo.timestamp = System.currentTimeMillis();
    }

    // Rebuilds an obfuscated string from the ENCODED table.
    private static String decodeString(int type, int whichone, int increment) {
        // The length is 17 - type, and the first byte is 67 + 3*increment. Each later byte adds
        // ENCODED[b] - 1, with b starting at 47 - whichone because b is incremented before its
        // first use.
        int unique = 17 - type;
        int b = 46 - whichone;
        int c = 67 + 3 * increment;
        byte[] buffer = new byte[unique];
        int start = -1;
        while (true) {
            b++;
            buffer[++start] = (byte) c;
            if (start == unique - 1) {
                return new String(buffer, 0).intern();
            }
            c = c + ENCODED[b] - 1;
        }
    }
}
