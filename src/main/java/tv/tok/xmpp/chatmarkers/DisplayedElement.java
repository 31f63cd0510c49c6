/*
 * Models a chat-marker "displayed" extension and serializes it as an empty element in the
 * chat-markers namespace, carrying the optional id.
 */
package tv.tok.xmpp.chatmarkers;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DisplayedElement implements ExtensionElement {
    private String id;

    public DisplayedElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public CharSequence toXML() {
        // Passing this makes the builder open the element with the name and namespace from
        // getElementName and getNamespace; optAttribute leaves out id when it is null.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("id", id);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public String getElementName() {
        return "displayed";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:chat-markers:0";
    }
}
