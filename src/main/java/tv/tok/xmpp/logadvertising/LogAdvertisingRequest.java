/*
 * Builds a set-type IQ that reports one ad event for an ad id. The event is not sent as data;
 * instead it selects the query namespace, whose last segment comes from eventPath.
 */
package tv.tok.xmpp.logadvertising;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class LogAdvertisingRequest extends IQ {

    public enum Event {
        BANNER_IMPRESSION, 
        BANNER_CLICK, 
        VIDEO_START, 
        VIDEO_FIRST_QUARTILE, 
        VIDEO_MIDPOINT, 
        VIDEO_THIRD_QUARTILE, 
        VIDEO_COMPLETE, 
        VIDEO_CLICK, 
        VIDEO_CLOSE
    }

    private String adId;

    public LogAdvertisingRequest(Event eventType, String adId) {
        // eventPath has to be static, because it is evaluated as an argument to super() before the
        // instance exists. For example, VIDEO_MIDPOINT yields the namespace
        // toktv:protocol:log#advertising#videomidpoint.
        super("query", "toktv:protocol:log#advertising#" + eventPath(eventType));
        this.setType(Type.set);
        this.adId = adId;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("ad");
        xml.optAttribute("id", adId);
        xml.closeEmptyElement();
        return xml;
    }

    private static String eventPath(Event eventType) {
        // Each constant maps to its own segment. A null eventType makes the switch throw
        // NullPointerException. The default branch is reached only by a constant without a case,
        // and it yields a namespace that ends in a bare #.
        switch (eventType) {
            case BANNER_IMPRESSION:     return "display";
            case BANNER_CLICK:          return "click";
            case VIDEO_START:           return "videostart";
            case VIDEO_FIRST_QUARTILE:  return "videofirstquartile";
            case VIDEO_MIDPOINT:        return "videomidpoint";
            case VIDEO_THIRD_QUARTILE:  return "videothirdquartile";
            case VIDEO_COMPLETE:        return "videocomplete";
            case VIDEO_CLICK:           return "videoclickthru";
            case VIDEO_CLOSE:           return "videouserclose";
            default:                    return "";
        }
    }
}
