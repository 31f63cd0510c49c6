/*
 * Carries group photo settings as an extension element named groupphoto. GroupPhotoProvider fills
 * the package-private fields, and toXML writes them back out through buildXml. The flags are
 * always written as the exact strings "true" or "false", which are the strings the provider tests
 * for, so they read back unchanged.
 */
package tv.tok.xmpp.groupphoto2;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class GroupPhotoElement implements ExtensionElement {

    @Override
    public CharSequence toXML() {
        return buildXml();
    }

    /**
     * Package-private, so only code in this package, such as GroupPhotoProvider, can create
     * instances.
     */
    GroupPhotoElement() {
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public boolean isPreview() {
        return preview;
    }

    public boolean isPreviewSound() {
        return previewSound;
    }

    public String getPreviewSoundUrl() {
        return previewSoundUrl;
    }

    public boolean isPreviewVibrate() {
        return previewVibrate;
    }

    String backgroundUrl;
    boolean preview;
    boolean previewSound;
    String previewSoundUrl;
    boolean previewVibrate;

    @Override
    public String getElementName() {
        return "groupphoto";
    }

    @Override
    public String getNamespace() {
        return "toktv:protocol:groupphoto#background";
    }

    public String buildXml() {
        // XmlStringBuilder(this) opens the element using this element's name and namespace, so the
        // attributes below land on that tag.
        XmlStringBuilder xml = new XmlStringBuilder(this);

        // The two URLs are left out when they are null, while all three flags are always present.
        xml.optAttribute("backgroundUrl", this.backgroundUrl);
        xml.attribute("preview", this.preview ? "true" : "false");
        xml.attribute("previewSound", this.previewSound ? "true" : "false");
        xml.optAttribute("previewSoundUrl", this.previewSoundUrl);
        xml.attribute("previewVibrate", this.previewVibrate ? "true" : "false");

        xml.closeEmptyElement();
        return xml.toString();
    }
    
    
}
