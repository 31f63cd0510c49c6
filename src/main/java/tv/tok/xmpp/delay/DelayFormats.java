/*
 * Holds one shared formatter for delay stamps, pattern yyyyMMdd'T'HH:mm:ss, which reads and writes
 * times in GMT rather than in the device zone.
 */
package tv.tok.xmpp.delay;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

abstract class DelayFormats {

    static final SimpleDateFormat UTC_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US);

    static {
        UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    DelayFormats() {
    }

}
