/*
 * Turns a JSON object into an AdMatch. parse first logs the raw input, then copies each key that
 * is present and not null into the result through the package-level setters; the type text goes
 * through EMatchType. decodeString builds every key name and log text from the class byte table.
 * Any exception during the copy is logged with its stack trace and makes the method return null,
 * so callers must test for null.
 */
package com.elrario.sdk.parser;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

import com.elrario.sdk.log.Logger2;

final class AdMatchParser {
    private static final byte[] table = new byte[0];

    /**
     * A missing or null key leaves its field null instead of failing; each key string is decoded
     * twice, once for the isNull test and once for getString.
     */
    public static AdMatch parse(JSONObject json) {
        Logger2.info(decodeString(table[15], table[15] - 4, table[3]),
                new StringBuilder(decodeString(table[8], table[0], table[9])).append(json).toString());

        AdMatch result = new AdMatch();
        try {
            if ((!json.isNull(decodeString(table[0] - 1, table[29], table[45])))) {
                // The raw type text is passed to parseString, called on the NO_MATCH constant, and
                // the returned value becomes the type.
                result.setType(EMatchType.NO_MATCH.parseString(json.getString(decodeString(table[0] - 1, table[29], table[45]))));
            }
            if (!json.isNull(decodeString(39, table[27], table[60]))) {
                result.setBrand(json.getString(decodeString(39, table[27], table[60])));
            }
            if (!json.isNull(decodeString(table[39] + 1, table[21], table[21] | 0x16))) {
                result.setUrl(json.getString(decodeString(table[39] + 1, table[21], table[21] | 0x16)));
            }
            if (!json.isNull(decodeString(43, table[3], table[60]))) {
                result.setPoster(json.getString(decodeString(43, table[3], table[60])));
            }
            if (!json.isNull(decodeString(68, table[71], table[71] - 1))) {
                result.setCategory(json.getString(decodeString(68, table[71], table[71] - 1)));
            }
            if (!json.isNull(decodeString(-table[17], table[3], table[45]))) {
                result.setIabc(json.getString(decodeString(-table[17], table[3], table[45])));
            }
            if (!json.isNull(decodeString(52, table[3], table[60]))) {
                result.setIabsc(json.getString(decodeString(52, table[3], table[60])));
            }

        } catch (Exception exception) {
            // The stack trace is captured into a string so that it goes out in a single error log
            // call; the partly filled result is then discarded.
            StringWriter errors = new StringWriter();
            exception.printStackTrace(new PrintWriter(errors));

            Logger2.error(decodeString(table[15], table[15] - 4, table[3]),
                    new StringBuilder(decodeString(table[3], table[3] << 2, table[21])).append(errors.toString()).toString());
            result = null;
        }
        return result;
    }

    // Decodes an obfuscated string from the byte table.
    private static String decodeString(int same, int offset, int shift) {
        // Builds 25 - shift bytes: the first is 117 - offset, and each later one subtracts the
        // next table entry and adds 4. Reading starts at index same + 5, because next is bumped
        // before use.
        int next = same + 4;
        byte[] table = AdMatchParser.table;
        int size = 25 - shift;
        byte[] buffer = new byte[size];
        int current = 117 - offset;
        int i = 0;
        for (;;) {
            int tmp = i + 1;
            next += 1;
            buffer[i] = (byte) (current);
            if (i == size - 1) {
                break;
            }
            current = (int) (current + -table[next] + 4);
            i = tmp;
        }

        // With hibyte 0, each byte maps to a char from 0 to 255; intern() returns the pooled copy,
        // so equal keys share one instance.
        return (new String(buffer, 0)).intern();
    }
}
