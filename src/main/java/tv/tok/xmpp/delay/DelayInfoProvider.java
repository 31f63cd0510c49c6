/*
 * Registers with Smack as the parser for x elements in jabber:x:delay and turns each one into a
 * DelayInfo. Only the stamp attribute is read. A blank, missing or unparsable stamp is logged as a
 * warning and leaves the stamp null, so the parse never fails because of it.
 */
package tv.tok.xmpp.delay;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.AppGlobals;
import tv.tok.util.StringUtils2;

@SuppressLint("LongLogTag")
public class DelayInfoProvider extends ExtensionElementProvider {

    private static final String TAG = AppGlobals.logTag + ".DelayedDeliveryProvider";


    /**
     * Call this before packets carrying this element are parsed; the instance is created here
     * because the constructor is private.
     */
    public static void register() {
        ProviderManager.addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());
    }


    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseDelayInfo(parser, initialDepth);
    }


    private DelayInfoProvider() {
    }


    public DelayInfo parseDelayInfo(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        // Trims the attribute and turns an empty result into null, so a stamp made only of
        // whitespace takes the null branch below.
        String stampStr = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "stamp")));
        DelayInfo dexti = new DelayInfo();
        if (stampStr != null) {
            try {
                // SimpleDateFormat.parse ignores any text after the matched pattern, while a
                // mismatch at the start throws and is caught below.
                dexti.stamp = DelayFormats.UTC_FORMAT.parse(stampStr);
            } catch (Exception e) {
                Log.w(TAG, "invalid timestamp received in x jabber:x:delay tag: " + stampStr);
            }
        } else {
            Log.w(TAG, "null timestamp received in x jabber:x:delay tag");
        }
        return dexti;
    }

}
