/*
 * Holds share captions, one default text plus optional per-platform overrides, with lookups that
 * fall back to the default and never return null.
 */
package tv.tok.xmpp.groupphoto;

import java.util.HashMap;
import java.util.Map;

import tv.tok.util.StringUtils2;

public class ShareTexts {

    public enum Platform {
        FACEBOOK, TWITTER, INSTAGRAM, WECHAT
    }

    String text;
    final Map<ShareTexts.Platform,String> textsByPlatform = new HashMap<>();


    public String getDefaultText() {
        return StringUtils2.nullToEmpty(this.text);
    }


    public String getText(ShareTexts.Platform p) {
        if (p == null) {
            return this.getDefaultText();
        } else {
            String text = this.textsByPlatform.get(p);
            // Example: with only FACEBOOK set, getText(TWITTER) returns the default text, or an
            // empty string if there is none.
            return text != null
                ? StringUtils2.nullToEmpty(text)
                : this.getDefaultText();
        }
    }

}
