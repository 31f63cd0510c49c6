/*
 * Converts a JSON object to a TvLiveMatch with type, channel, title, on-air start and stop,
 * program image, genre and a topic list, each set only when its key is present and not null. Keys
 * are rebuilt by decode from DATA plus argument seeds, several of them taken from the static seed
 * field masked with fixed bits. There is no explicit null check: a null res is logged, then the
 * first isNull call throws. The catch block then logs the stack trace and returns null, as it does
 * for any other exception.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Logger2;
import com.elrario.sdk.parser.model.Topic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class TvLiveMatchParser {

    /**
     * seed 189 masks to 20 with 0x56, 36 with 0x66 and 60 with 0x7e; these results feed key
     * lengths and seeds below, so changing seed changes every key built from it.
     */
    private static int seed = 189;
    private static final byte[] DATA = {};

    public static TvLiveMatch parseTvLiveMatch(JSONObject res) {
        Logger2.info(decode(DATA[4], -DATA[28], DATA[11] - 1),
                new StringBuilder(decode(-DATA[9], -DATA[9], DATA[27])).append(res)
                        .toString());

        TvLiveMatch track = new TvLiveMatch();
        try {
            if (!res.isNull(decode(-DATA[51], DATA[23], -DATA[45]))) {
                track.setType(EMatchType.NO_MATCH.parseString(res
                        .getString(decode(-DATA[51], DATA[23], -DATA[45]))));
            }
            if (!res.isNull(decode(-DATA[82], DATA[73], DATA[4]))) {
                track.setChannel(res.getString(decode(-DATA[82], DATA[73], DATA[4])));
            }
            if (!res.isNull(decode(-DATA[82], 43, 43))) {
                track.setTitle(res.getString(decode(-DATA[82], 43, 43)));
            }
            // seed & 0x56 is 20, so this key has 5 characters, and indexSeed 65 makes its four
            // steps read data[69] through data[72].
            if (!res.isNull(decode(seed & 0x56, -DATA[74], 65))) {
                track.setOnAirTimeStart(res.getString(decode(seed & 0x56, -DATA[74], 65)));
            }
            if (!res.isNull(decode(-DATA[51], -DATA[74], 80))) {
                track.setOnAirTimeStop(res.getString(decode(-DATA[51], -DATA[74], 80)));
            }
            if (!res.isNull(decode(seed & 0x56, seed & 0x66, -DATA[15]))) {
                track.setProgramImage(res.getString(decode(seed & 0x56, seed & 0x66, -DATA[15])));
            }
            if (!res.isNull(decode(seed & 0x56, 34, DATA[1]))) {
                track.setGenre(res.getString(decode(seed & 0x56, 34, DATA[1])));
            }

            // seed & 0x7e is 60 and serves as the indexSeed here, so the topic array key's steps
            // begin at data[64].
            if (!res.isNull(decode(-DATA[33], DATA[23], seed & 0x7e))) {
                // A non-array value leaves topics unset, while a non-object element inside the
                // array makes getJSONObject throw and the parse return null.
                if (res.get(decode(-DATA[33], DATA[23], seed & 0x7e)) instanceof JSONArray) {
                    List<Topic> topics = new ArrayList<>();

                    JSONArray array = res.getJSONArray(decode(-DATA[33], DATA[23], seed & 0x7e));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject topicJson = array.getJSONObject(i);
                        Topic topic = new Topic();
                        if (!topicJson.isNull(decode(seed & 0x56, DATA[23], DATA[32]))) {
                            topic.setName(topicJson.getString(decode(seed & 0x56, DATA[23], DATA[32])));
                        }
                        // Each topic's name and time are optional, and every element still yields
                        // one Topic, so list order matches the array.
                        if (!topicJson.isNull(decode(-DATA[51], DATA[23], 87))) {
                            topic.setTime(topicJson.getString(decode(-DATA[51], DATA[23], 87)));
                        }
                        topics.add(topic);
                    }
                    track.setTopics(topics);
                }
            }
            return track;
        } catch (Exception e) {
            String tag = decode(DATA[4], -DATA[28], DATA[11] - 1);
            StringBuilder builder = new StringBuilder(decode(DATA[27], DATA[27], -DATA[33]));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger2.error(tag, builder.append(writer.toString()).toString());

            return null;
        }

    }

    /** Rebuilds an obfuscated string from the data table. */
    private static String decode(int lengthSeed, int valueSeed, int indexSeed) {
        // size = 25 - lengthSeed, the first byte is valueSeed + 69, and each later byte adds
        // data[index] + 4, with index starting at indexSeed + 4. The exit test ++pos == size runs
        // right after each write, so table bytes are read only between writes and a one-byte
        // result reads none. The string is interned.
        byte[] data = DATA;
        int size = 25 - lengthSeed;
        byte[] out = new byte[size];
        int index = indexSeed + 4;
        int value = valueSeed + 69;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (++pos == size) {
                return new String(out, 0).intern();
            }
            byte step = data[index];
            index++;
            value = value + step + 4;
        }
    }

}
