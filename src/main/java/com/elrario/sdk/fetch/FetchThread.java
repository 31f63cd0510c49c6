/*
 * Background thread that fills in a RegionInfo. It keeps a stored region only when the region is
 * non-empty and its source is neither 2 nor 3. Otherwise it asks the remote server, and it falls
 * back to RegionResolver's local lookup when every remote attempt fails. A throwable is logged
 * through logThrowable, which also counts it. The elapsed milliseconds are logged afterwards in
 * every case.
 */
package com.elrario.sdk.fetch;

import android.content.Context;

import com.elrario.sdk.engine.RegionInfo;
import com.elrario.sdk.log.Logger2;

public final class FetchThread extends Thread {
    private static int seed = 111;
    private static final byte[] ENCODED = {};
    private RegionInfo regionInfo = null;
    private Context context = null;

    public FetchThread(Context context, RegionInfo regionInfo) {
        // With seed 111, seed & 1 is 1, so the thread name is decoded with all three arguments set
        // to 1. The same call supplies the log tag later in run.
        super(decodeString(seed & 1, seed & 1, seed & 1).intern());
        this.context = context;
        this.regionInfo = regionInfo;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        try {
            // Sources 2 and 3 are the values RegionResolver sets from the device locale or from
            // its default, so those regions are looked up again, the same way an empty region is.
            boolean hasValidRegion = !"".equals(regionInfo.region) && regionInfo.source != 3 && regionInfo.source != 2;
            if (!hasValidRegion) {
                if (!new RemoteFetcher().fetchWithRetry(regionInfo)) {
                    RegionResolver.resolveRegion(null, regionInfo);
                }
            } else {
                RegionResolver.resolveRegion(regionInfo.region, regionInfo);
            }
        } catch (Throwable throwable) {
            int unique = seed & 1;
            Logger2.logThrowable(decodeString(unique, unique, unique).intern(), throwable);
        }
        long endTime = System.currentTimeMillis();
        int unique = 1 & seed;
        Logger2.info(decodeString(unique, unique, unique).intern(), new StringBuilder(decodeString(0, 0, 0).intern()).append(endTime - startTime).toString());
    }

    // Rebuilds an obfuscated string from the ENCODED table.
    private static String decodeString(int type, int whichone, int increment) {
        // The length is 6 + 8*whichone, and the first byte is 84 - 8*increment. Each later byte
        // adds ENCODED[c] - 4, with c starting at 4 + 5*type. For (1,1,1) that gives 14 bytes read
        // from index 9, and for (0,0,0) it gives 6 bytes read from index 4.
        int unique = 84 - increment * 8;
        int b = 6 + whichone * 8;
        int c = 4 + type * 5;
        byte[] buffer = new byte[b];
        int start = 0;
        while (true) {
            buffer[start] = (byte) unique;
            int end = start + 1;
            if (start == b - 1) {
                return new String(buffer, 0);
            }
            unique = unique + ENCODED[c] - 4;
            c++;
            start = end;
        }
    }
}
