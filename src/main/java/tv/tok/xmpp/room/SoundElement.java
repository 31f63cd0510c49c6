/*
 * Represents a sound extension element in the room-play namespace that carries one url.
 * SoundProvider sets the url through the package-private field.
 */
package tv.tok.xmpp.room;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class SoundElement implements ExtensionElement {
    String url;

    public CharSequence toXML() {
    	return buildXml();
    }

    SoundElement() {
    }

    public String getUrl() {
        return url;
    }

    public final String buildXml() {
        // The builder opens sound with the namespace from getElementName and getNamespace, so the
        // result is one empty element such as sound xmlns=... url="u".
        XmlStringBuilder xml = new XmlStringBuilder(this);
		xml.optAttribute("url", url);
		xml.closeEmptyElement();
		return xml.toString();
    }

    public String getElementName() {
        return "sound";
    }

    public String getNamespace() {
        return "toktv:protocol:room#play";
    }
}
