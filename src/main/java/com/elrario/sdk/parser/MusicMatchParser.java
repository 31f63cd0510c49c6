/*
 * Maps a JSON object onto a MusicMatch, copying type, artist, title, year, version, album tags,
 * album, music type, elapsed time, poster and segment when each key is present and not null.
 * Elapsed time goes through Throttle.parseTime and segment through Throttle.parseNumber; the other
 * fields are stored as strings. A null argument is logged and answered with null. Any exception
 * during parsing is logged with its stack trace and also returns null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.discovery.Throttle;
import com.elrario.sdk.log.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

final class MusicMatchParser {

    private static final byte[] DATA = {};

    public static MusicMatch parseMusicMatch(JSONObject json) {
        Logger2.info(decode(DATA[57], DATA[21], DATA[42]),
                new StringBuilder(decode(-DATA[9], DATA[2] + 1, -DATA[9])).append(json).toString()
        );
        if (json == null) {
            return null;
        }
        MusicMatch track = new MusicMatch();

        try {
            // lengthSeed 24 gives size 1, so this key and the nine after it are single characters
            // equal to (byte)(valueSeed + 69). They differ only through valueSeed and never read
            // step bytes from the table.
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x22))) {
                track.setType(EMatchType.NO_MATCH.parseString(json.getString(decode(24, DATA[21], DATA[21] | 0x22))));
            }
            if (!json.isNull(decode(24, DATA[21], -DATA[52]))) {
                track.setArtist(json.getString(decode(24, DATA[21], -DATA[52])));
            }
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x2e))) {
                track.setTitle(json.getString(decode(24, DATA[21], DATA[21] | 0x2e)));
            }
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x34))) {
                track.setYear(json.getString(decode(24, DATA[21], DATA[21] | 0x34)));
            }
            if (!json.isNull(decode(24, DATA[21], -DATA[39]))) {
                track.setVersion(json.getString(decode(24, DATA[21], -DATA[39])));
            }
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x27))) {
                track.setAlbumTags(json.getString(decode(24, DATA[21], DATA[21] | 0x27)));
            }
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x29))) {
                track.setAlbum(json.getString(decode(24, DATA[21], DATA[21] | 0x29)));
            }
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x21))) {
                track.setMusicType(json.getString(decode(24, DATA[21], DATA[21] | 0x21)));
            }
            if (!json.isNull(decode(24, DATA[21], DATA[21] | 0x1f))) {
                track.setElapstedTimeFromStart(Throttle.parseTime(json.getString(decode(24, DATA[21], DATA[21] | 0x1f))));
            }
            if (!json.isNull(decode(24, DATA[21], -DATA[16]))) {
                track.setPoster(json.getString(decode(24, DATA[21], -DATA[16])));
            }
            // lengthSeed 22 gives a three-character key, the only field key here longer than one
            // character, so it reads two step bytes starting at 43 - indexSeed.
            if (!json.isNull(decode(22, DATA[23], DATA[23] | 0x2c))) {
                track.setSegment(Throttle.parseNumber(json.getString(decode(22, DATA[23], DATA[23] | 0x2c))));
            }
            return track;
        } catch (Exception e) {
            // The failure tag repeats the entry log's decode arguments, so both messages share one
            // tag.
            String tag = decode(DATA[57], DATA[21], DATA[42]);
            StringBuilder builder = new StringBuilder(decode(DATA[21], -DATA[47], DATA[21]));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger2.error(tag, builder.append(writer.toString()).toString());
            return null;
        }
    }

    /** Rebuilds an obfuscated string from the data table. */
    private static String decode(int lengthSeed, int indexSeed, int valueSeed) {
        // The first byte is valueSeed + 69, and each later byte adds data[index] + 4, with index
        // starting at 43 - indexSeed and rising by one per byte; a larger indexSeed therefore
        // starts lower in the table. The bytes become chars with a zero high byte, and the result
        // is interned.
        byte[] data = DATA;
        int value = valueSeed + 69;
        int size = 25 - lengthSeed;
        byte[] out = new byte[size];
        int last = size - 1;
        int index = 43 - indexSeed;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            pos++;
            value = value + data[index] + 4;
            index++;
        }
    }

}
