/*
 * Models a group photo result: an optional id, an optional server URL and a set of share texts,
 * one default plus one per platform. GroupPhotoParser fills the package-private fields, and
 * GroupPhotoResponse embeds the output of buildXml. buildXml writes a groupphoto element in its
 * namespace, and the sharetexts child is always written, even when empty.
 */
package tv.tok.xmpp.groupphoto;

import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

import tv.tok.util.StringUtils2;

public class GroupPhoto implements ExtensionElement {

    /**
     * When parsed, these hold trimmed values, with blank values turned into null.
     */
    String id;
    String serverUrl;
    /**
     * Final and created with the object, so getShareTexts never returns null.
     */
    final ShareTexts shareTexts = new ShareTexts();


    @Override
    public CharSequence toXML() {
        return buildXml();
    }


    GroupPhoto() {
    }


    public String getId() {
        return this.id;
    }


    public String getServerUrl() {
        return this.serverUrl;
    }


    public ShareTexts getShareTexts() {
        return this.shareTexts;
    }


    public final String buildXml() {
        XmlStringBuilder b = new XmlStringBuilder();
        b.halfOpenElement(this);
        b.xmlnsAttribute(getNamespace());
        // optAttribute skips an attribute whose value is null, so an unset id or URL leaves no
        // trace in the output.
        b.optAttribute("id", this.id);
        b.optAttribute("serverURL", this.serverUrl);
        b.rightAngleBracket(); // <groupphoto..>
        b.openElement("sharetexts");
        // A null or empty default text produces no sharetext element without alt.
        if (!StringUtils2.isEmpty(this.shareTexts.text)) {
            b.openElement("sharetext");
            b.escape(this.shareTexts.text);
            b.closeElement("sharetext");
        }
        // HashMap iteration order is unspecified, so the platform entries may come out in any
        // order.
        for (Map.Entry<ShareTexts.Platform,String> e : this.shareTexts.textsByPlatform.entrySet()) {
            String text = e.getValue();
            if (!StringUtils2.isEmpty(text)) {
                String alt = null;
                ShareTexts.Platform p = e.getKey();
                switch (p) {
                    case FACEBOOK:
                        alt = "facebook";
                        break;
                    case TWITTER:
                        alt = "twitter";
                        break;
                    case INSTAGRAM:
                        alt = "instagram";
                        break;
                    case WECHAT:
                        alt = "wechat";
                        break;
                }
                // alt stays null only for a Platform constant that the switch does not handle, and
                // such entries are skipped.
                if (alt != null) {
                    b.halfOpenElement("sharetext");
                    b.attribute("alt", alt);
                    b.rightAngleBracket();
                    b.escape(text);
                    b.closeElement("sharetext");
                }
            }
        }
        b.closeElement("sharetexts");
        b.closeElement(this);
        return b.toString();
    }


    @Override
    public String getElementName() {
        return "groupphoto";
    }

    @Override
    public String getNamespace() {
        return "toktv:protocol:groupphoto";
    }

}
