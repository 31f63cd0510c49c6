/*
 * Registers with Smack as the IQ provider for query elements in the log-actions namespace and
 * turns them into LogActionResponse objects. Parsing walks the events under the query element. It
 * reads type and expire from each action child directly inside the query, and stops at the query's
 * own end tag.
 */
package tv.tok.xmpp.logactions;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.AppGlobals;
import tv.tok.util.StringUtils2;

public class LogActionsProvider extends IQProvider {

    /**
     * Private, so only registerProvider creates instances.
     */
    private LogActionsProvider() {
    }
    
    
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseLogActions(parser, initialDepth);
    }

    /**
     * Call this to register the Smack provider for parsing the extension XML in packets.
     */
    public static void registerProvider() {
        ProviderManager.addIQProvider("query", "toktv:protocol:log#actions", new LogActionsProvider());
    }

    public LogActionResponse parseLogActions(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        final LogActionResponse response = new LogActionResponse();

        // childDepth counts the open elements below the query. For <query><action
        // expire="30"/></query>, action is read at depth 0 and raises the count to 1. Its end tag
        // brings the count back to 0, and the query's end tag takes it to -1, which ends the loop.
        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                final String namespace = parser.getNamespace();
                // Process <action> children at depth = 0.
                if (childDepth == 0 && namespace.equals("toktv:protocol:log#actions") && name.equals("action")) {
                    // Each action element overwrites the values from the one before, so when
                    // several appear, the last one wins.
                    response.actionType = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "type")));
                    String expire = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "expire")));
                    // A value that Integer.parseInt rejects, such as "abc" or a number beyond int
                    // range, is logged and stored as -1, the same as the null case below.
                    if (expire != null) {
                        try {
                            response.expireSeconds = Integer.parseInt(expire);
                        }
                        catch (Exception ex) {
                            Log.e(LOG_TAG, "invalid expire value in logaction response: " + expire, ex);
                            response.expireSeconds = -1;
                        }
                    }
                    else {
                        response.expireSeconds = -1;
                    }
                }

                childDepth++;
            }
            else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        return response;
    }
    
    private static final String LOG_TAG = AppGlobals.logTag + ".LogActionProvider";
}
