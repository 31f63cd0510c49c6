package tv.tok.util;

import android.net.Uri;
import android.text.Html;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Random;

/**
 * String-related utility methods. Every method accepts null.
 */
public class StringUtils2 {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random random = new SecureRandom();

    /**
     * True for null and for "". A string of spaces is not empty (see isBlank).
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" and strings made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isValidEmail(String str) {
        return !isEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    public static boolean isValidUrl(String str) {
        return !isEmpty(str) && Patterns.WEB_URL.matcher(str).matches();
    }

    /**
     * Two nulls are equal; null never equals a non-null string.
     */
    public static boolean areEqual(String str1, String str2) {
        return (str1 == null) ? (str2 == null) : str1.equals(str2);
    }

    public static String nullToEmpty(String str) {
        return (str == null) ? "" : str;
    }

    public static String emptyToNull(String str) {
        return isEmpty(str) ? null : str;
    }

    public static String nullIfEmpty(String str) {
        return emptyToNull(str);
    }

    /**
     * Null stays null.
     */
    public static String trim(String str) {
        return (str == null) ? null : str.trim();
    }

    /**
     * Removes control characters and invisible format characters (zero-width spaces, byte order
     * marks...), then trims. Null stays null; a string made only of such characters becomes "".
     */
    public static String clean(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isISOControl(ch) && !Character.isWhitespace(ch)) {
                continue;
            }
            if (Character.getType(ch) == Character.FORMAT) {
                continue;
            }
            builder.append(ch);
        }
        return builder.toString().trim();
    }

    /**
     * Unicode NFC normalization followed by trim, so equal texts compare equal whatever form they
     * came in. Null stays null.
     */
    public static String normalize(String str) {
        if (str == null) {
            return null;
        }
        return Normalizer.normalize(str, Normalizer.Form.NFC).trim();
    }

    /**
     * Collapses every run of whitespace (line breaks and tabs included) into one space and trims,
     * giving a single-line text. Null stays null.
     */
    public static String sanitize(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("\\s+", " ").trim();
    }

    /**
     * Never returns null: a missing name gives "".
     */
    public static String normalizeName(String str) {
        if (str == null) {
            return "";
        }
        return sanitize(normalize(clean(str)));
    }

    /**
     * Returns null for a missing or blank url. A scheme-relative url ("//host/path") gets https.
     */
    public static String normalizeUrl(String str) {
        String url = emptyToNull(trim(str));
        if (url != null && url.startsWith("//")) {
            url = "https:" + url;
        }
        return url;
    }

    /**
     * Replaces the XML entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and numeric
     * references) with their characters. Unknown entities are left as they are. Null stays null.
     */
    public static String unescape(String str) {
        if (str == null || str.indexOf('&') == -1) {
            return str;
        }
        StringBuilder builder = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char ch = str.charAt(i);
            int end = (ch == '&') ? str.indexOf(';', i) : -1;
            if (end == -1) {
                builder.append(ch);
                i++;
                continue;
            }
            String entity = str.substring(i + 1, end);
            String replacement = null;
            if ("amp".equals(entity)) {
                replacement = "&";
            } else if ("lt".equals(entity)) {
                replacement = "<";
            } else if ("gt".equals(entity)) {
                replacement = ">";
            } else if ("quot".equals(entity)) {
                replacement = "\"";
            } else if ("apos".equals(entity)) {
                replacement = "'";
            } else if (entity.startsWith("#")) {
                try {
                    int code = (entity.startsWith("#x") || entity.startsWith("#X"))
                            ? Integer.parseInt(entity.substring(2), 16)
                            : Integer.parseInt(entity.substring(1));
                    replacement = new String(Character.toChars(code));
                } catch (IllegalArgumentException ex) {
                    replacement = null;
                }
            }
            if (replacement != null) {
                builder.append(replacement);
                i = end + 1;
            } else {
                builder.append(ch);
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Decodes %xx escapes (UTF-8). A '+' stays a '+'. Null stays null.
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        return Uri.decode(str);
    }

    /**
     * Encodes an HTML document for WebView.loadData, which reads its data as a URL: every
     * character outside the safe URL set goes as a %xx escape. Null gives an empty document.
     */
    public static String prepareHtml(String html) {
        try {
            return URLEncoder.encode(nullToEmpty(html), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            return nullToEmpty(html);
        }
    }

    /**
     * Turns a text with simple HTML markup (bold, italics, links) into styled text for a view.
     * Null gives "".
     */
    @SuppressWarnings("deprecation")
    public static CharSequence toDisplayText(String str) {
        if (str == null) {
            return "";
        }
        return Html.fromHtml(str);
    }

    /**
     * Letters and digits only. Example: randomString(10) may give "a8Kq0ZxP3d".
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }
}
