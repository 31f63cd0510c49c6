/*
 * Produces a TvSeriesMatch from JSON, setting type, series title, elapsed time, episode, season,
 * episode title, poster and segment for keys that are present and not null. Episode, season and
 * segment go through Throttle.parseNumber, and elapsed time through Throttle.parseTime. A null
 * json returns null after the entry log. Any exception during parsing is logged with its stack
 * trace before null is returned.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.discovery.Throttle;
import com.elrario.sdk.log.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

final class TvSeriesMatchParser {

    /**
     * seed 12 becomes 24 when shifted left by one bit and 4 when masked with 0x17; both values
     * feed decode arguments below.
     */
    private static int seed = 12;
    private static final byte[] DATA = {};

    public static TvSeriesMatch parseTvSeriesMatch(JSONObject json) {
        Logger2.info(decode(32, -DATA[19], DATA[63]),
                new StringBuilder(decode(DATA[1] - 1, DATA[9], 84)).append(json)
                        .toString());

        if (json == null) return null;

        TvSeriesMatch track = new TvSeriesMatch();
        try {
            // seed << 1 is 24 as lengthSeed, so the type key is a single character and reads no
            // step bytes.
            if (!json.isNull(decode(DATA[74], seed << 1, DATA[63]))) {
                track.setType(EMatchType.NO_MATCH.parseString(json.getString(decode(DATA[74], seed << 1, DATA[63]))));
            }
            if (!json.isNull(decode(DATA[33], DATA[33] | 0x14, (DATA[33] | 0x14) | 9))) {
                track.setSerieTitle(json.getString(decode(DATA[33], DATA[33] | 0x14, (DATA[33] | 0x14) | 9)));
            }
            if (!json.isNull(decode(-DATA[78], -DATA[78] | 8, DATA[63]))) {
                track.setElapstedTimeFromStart(Throttle.parseTime(json.getString(decode(-DATA[78], -DATA[78] | 8, DATA[63]))));
            }
            if (!json.isNull(decode(DATA[21], DATA[63], 35))) {
                track.setEpisode(Throttle.parseNumber(json.getString(decode(DATA[21], DATA[63], 35))));
            }
            if (!json.isNull(decode(DATA[41], DATA[39], DATA[30]))) {
                track.setSeason(Throttle.parseNumber(json.getString(decode(DATA[41], DATA[39], DATA[30]))));
            }
            // lengthSeed 12 gives a 13-character key. indexSeed 71 starts index at 16, and because
            // index is bumped before each step, the twelve steps read data[17] through data[28].
            if (!json.isNull(decode(DATA[21], seed, 71))) {
                track.setEpisodeTitle(json.getString(decode(DATA[21], seed, 71)));
            }
            if (!json.isNull(decode(seed & 0x17, DATA[39], DATA[33]))) {
                track.setPoster(json.getString(decode(seed & 0x17, DATA[39], DATA[33])));
            }
            if (!json.isNull(decode(DATA[41], DATA[0] + 1, DATA[0] + 1 - 2))) {
                track.setSegment(Throttle.parseNumber(json.getString(decode(DATA[41], DATA[0] + 1, DATA[0] + 1 - 2))));
            }
            return track;
        } catch (Exception e) {
            String tag = decode(32, -DATA[19], DATA[63]);
            StringBuilder builder = new StringBuilder(decode(-DATA[29], DATA[33], DATA[33] | 0x3b));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger2.error(tag, builder.append(writer.toString()).toString());

            return null;
        }
    }

    /** Rebuilds an obfuscated string from the data table. */
    private static String decode(int valueSeed, int lengthSeed, int indexSeed) {
        // size is 25 - lengthSeed and the first byte is 116 - valueSeed. index starts at 87 -
        // indexSeed and is incremented before each step, and each later byte subtracts data[index]
        // and adds 4. next holds pos + 1 so the exit test runs right after the write.
        byte[] data = DATA;
        int size = 25 - lengthSeed;
        byte[] out = new byte[size];
        int index = 87 - indexSeed;
        int value = 116 - valueSeed;
        int pos = 0;
        while (true) {
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == size) {
                return new String(out, 0).intern();
            }
            index++;
            value = value - data[index] + 4;
            pos = next;
        }
    }

}
