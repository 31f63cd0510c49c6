/*
 * Builds a MovieMatch from JSON, filling type, title, elapsed time, poster and segment from keys
 * that are present and not null. Elapsed-time and segment strings pass through Throttle.parseTime
 * and Throttle.parseNumber before being stored. A null argument is logged and returns null at
 * once. Any exception inside the try block is logged with its stack trace and also yields null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.discovery.Throttle;
import com.elrario.sdk.log.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

final class MovieMatchParser {

    private static final byte[] DATA = {};

    public static MovieMatch parseMovieMatch(JSONObject json) {
        Logger2.info(decode(-DATA[55], -DATA[55] << 2, DATA[13]),
                new StringBuilder(decode(DATA[9], DATA[8], DATA[9])).append(json).toString());
        if (json == null) {
            return null;
        }
        MovieMatch track = new MovieMatch();
        try {
            // The type and elapsed-time keys share their length and index seeds and differ only in
            // the starting byte, so they have equal length and identical step sequences.
            if (!json.isNull(decode(DATA[18] - 1, (DATA[18] - 1) | 0x21, 34))) {
                track.setType(EMatchType.NO_MATCH.parseString(json.getString(decode(DATA[18] - 1, (DATA[18] - 1) | 0x21, 34))));
            }
            if (!json.isNull(decode(DATA[48] - 1, 51, -DATA[17]))) {
                track.setTitle(json.getString(decode(DATA[48] - 1, 51, -DATA[17])));
            }
            if (!json.isNull(decode(DATA[18] - 1, (DATA[18] - 1) | 0x21, DATA[16] + 1))) {
                track.setElapstedTimeFromStart(Throttle.parseTime(json.getString(decode(DATA[18] - 1, (DATA[18] - 1) | 0x21, DATA[16] + 1))));
            }
            if (!json.isNull(decode(DATA[27], DATA[15] + 1, 43))) {
                track.setPoster(json.getString(decode(DATA[27], DATA[15] + 1, 43)));
            }
            if (!json.isNull(decode(DATA[48] + 1, (DATA[48] + 1) | 0x21, 46))) {
                track.setSegment(Throttle.parseNumber(json.getString(decode(DATA[48] + 1, (DATA[48] + 1) | 0x21, 46))));
            }
            return track;
        } catch (Exception e) {
            // This tag repeats the decode arguments of the entry log, so success and failure
            // messages are filed under one tag.
            String tag = decode(-DATA[55], -DATA[55] << 2, DATA[13]);
            StringBuilder builder = new StringBuilder(decode(DATA[21], DATA[58], DATA[21]));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger2.error(tag, builder.append(writer.toString()).toString());
            return null;
        }
    }

    /** Rebuilds an obfuscated string from the data table. */
    private static String decode(int lengthSeed, int indexSeed, int valueSeed) {
        // Size is 25 - lengthSeed and the first byte is valueSeed + 69; each later byte subtracts
        // data[index] and adds 4. index is bumped before the first write, so steps read from
        // indexSeed + 5 on. For example, indexSeed 51 in the title key makes the first step read
        // data[56].
        int index = indexSeed + 4;
        int size = 25 - lengthSeed;
        byte[] data = DATA;
        byte[] out = new byte[size];
        int last = size - 1;
        int value = valueSeed + 69;
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            value = value - data[index] + 4;
            pos++;
        }
    }

}
