/*
 * Turns a match-result JSON object into a DVRMatch, copying type, channel, title, on-air start and
 * stop, program image, genre and a topic list wherever the matching key is present and not JSON
 * null. Every key and log text is rebuilt at call time by decode from the DATA table and three
 * seeds. Each field's key is therefore computed twice, once for the isNull test and once for the
 * read. Any exception inside the try block is logged with its stack trace, and the method then
 * returns null instead of a partly filled object.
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

public final class DvrMatchParser {

    private static final byte[] DATA = {};

    /**
     * Parses a DVR match from the given JSON object.
     *
     * @param res JSONObject
     * @return DVRMatch, or null if parsing failed
     */
    public static DVRMatch parseDvrMatch(JSONObject res) {
        // The JSON is logged before any check, so a null res is logged as text, then fails at the
        // first isNull call, lands in the catch block and yields null.
        Logger2.info(decode(DATA[36] + 1, -DATA[9], DATA[81]),
                new StringBuilder(decode(36, -DATA[9], DATA[48])).append(res)
                        .toString());
        DVRMatch track = new DVRMatch();
        try {
            if (!res.isNull(decode(DATA[40], -DATA[22], -DATA[22] | 0x28))) {
                track.setType(EMatchType.NO_MATCH.parseString(res
                        .getString(decode(DATA[40], -DATA[22], -DATA[22] | 0x28))));
            }
            if (!res.isNull(decode(-DATA[72], -DATA[28], -DATA[37]))) {
                track.setChannel(res.getString(decode(-DATA[72], -DATA[28], -DATA[37])));
            }
            if (!res.isNull(decode(-DATA[33], -DATA[28], -DATA[28] | 0x25))) {
                track.setTitle(res.getString(decode(-DATA[33], -DATA[28], -DATA[28] | 0x25)));
            }
            if (!res.isNull(decode(DATA[8], 20, DATA[51] + 1))) {
                track.setOnAirTimeStart(res.getString(decode(DATA[8], 20, DATA[51] + 1)));
            }
            if (!res.isNull(decode(DATA[8], -DATA[22], 81))) {
                track.setOnAirTimeStop(res.getString(decode(DATA[8], -DATA[22], 81)));
            }
            if (!res.isNull(decode(-DATA[9], 20, DATA[0] + 1))) {
                track.setProgramImage(res.getString(decode(-DATA[9], 20, DATA[0] + 1)));
            }
            // Worked example: lengthSeed 20 gives a 5-character key, and indexSeed 64 starts index
            // at 68, so the four steps after the first byte read data[69] through data[72].
            if (!res.isNull(decode(DATA[4], 20, 64))) {
                track.setGenre(res.getString(decode(DATA[4], 20, 64)));
            }
            // Topics are set only when the value is a JSONArray; any other non-null value leaves
            // them unset without error. An array element that is not an object makes getJSONObject
            // throw, so the whole parse returns null.
            if (!res.isNull(decode(DATA[40], -DATA[46], 72))) {
                if (res.get(decode(DATA[40], -DATA[46], 72)) instanceof JSONArray) {
                    List<Topic> topics = new ArrayList<>();
                    JSONArray array = res.getJSONArray(decode(DATA[40], -DATA[46], 72));
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject topicJson = array.getJSONObject(i);
                        Topic topic = new Topic();
                        // Name and time are each optional per topic, and a topic with neither is
                        // still added, so the list keeps the array's length and order.
                        if (!topicJson.isNull(decode(DATA[40], DATA[40] | 0x14, (DATA[40] | 0x14) | 0x40))) {
                            topic.setName(topicJson.getString(decode(DATA[40], DATA[40] | 0x14, (DATA[40] | 0x14) | 0x40)));
                        }
                        if (!topicJson.isNull(decode(DATA[40], -DATA[22], 88))) {
                            topic.setTime(topicJson.getString(decode(DATA[40], -DATA[22], 88)));
                        }
                        topics.add(topic);
                    }
                    track.setTopics(topics);
                }
            }
            return track;
        } catch (Exception e) {
            // The tag uses the same decode arguments as the entry log, so both messages share one
            // tag; the message is a decoded prefix followed by the full stack trace text.
            String tag = decode(DATA[36] + 1, -DATA[9], DATA[81]);
            StringBuilder builder = new StringBuilder(decode(DATA[36], DATA[40], DATA[40] | 0x1f));
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger2.error(tag, builder.append(writer.toString()).toString());

            return null;
        }

    }

    /** Rebuilds an obfuscated string from the data table. */
    private static String decode(int valueSeed, int lengthSeed, int indexSeed) {
        // Builds size = 25 - lengthSeed bytes: the first is 116 - valueSeed, and each later one
        // adds data[index] + 4 to the previous byte, with index starting one past indexSeed + 4.
        // The String(byte[], int) constructor with a zero high byte widens each byte to a char,
        // and intern makes repeated calls for the same key return one shared instance.
        byte[] data = DATA;
        int size = 25 - lengthSeed;
        int value = 116 - valueSeed;
        int index = indexSeed + 4;
        byte[] out = new byte[size];
        // pos starts at -1 because it is incremented before each write, so the first byte lands in
        // out[0].
        int pos = -1;
        int last = size - 1;
        while (true) {
            pos++;
            out[pos] = (byte) value;
            // The method returns as soon as the last slot is written, so index advances size - 1
            // times and a one-character result reads nothing from data.
            if (pos == last) {
                return new String(out, 0).intern();
            }
            index++;
            value = value + data[index] + 4;
        }
    }

}
