/*
 * One validation error from a profile reply, holding which check failed and the name values it
 * concerns. The provider fills the package-private name fields while parsing, and toXML writes the
 * same structure back.
 */
package tv.tok.xmpp.profile;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ValidateProfileError implements ExtensionElement {
    private String elementName;
    private Type type;
    String firstName;
    String lastName;
    String nick;

    /**
     * elementName is the XML element this error was read from and is reused as the element that
     * toXML writes.
     */
    ValidateProfileError(String elementName, Type type) {
        this.elementName = elementName;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNick() {
        return nick;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        // For elementName conflict and nick bob this gives a conflict element in the profile
        // namespace wrapping <name nick='bob'/>; null fields are left out, while an empty string
        // is still written as an attribute.
        xml.halfOpenElement(elementName);
        xml.attribute("xmlns", "toktv:protocol:extroster#profile");
        xml.rightAngleBracket();
        xml.halfOpenElement("name");
        if (firstName != null) {
            xml.attribute("first", firstName);
        }
        if (lastName != null) {
            xml.attribute("last", lastName);
        }
        if (nick != null) {
            xml.attribute("nick", nick);
        }
        xml.closeEmptyElement();
        xml.closeElement(elementName);

        return xml;
    }

    @Override
    public String getNamespace() {
        return "toktv:protocol:extroster#profile";
    }

    public enum Type {CONFLICT, FORBIDDEN, NOT_ACCEPTABLE, REQUIRED}
}
