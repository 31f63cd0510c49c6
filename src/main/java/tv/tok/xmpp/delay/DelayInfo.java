/*
 * Models a jabber:x:delay extension whose only data is an optional send time, and serializes
 * itself as an empty x element that carries that time as a GMT stamp attribute.
 */
package tv.tok.xmpp.delay;

import java.util.Date;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DelayInfo implements ExtensionElement {

    /**
     * Set by DelayInfoProvider in the same package, and left null when the received stamp was
     * blank or could not be parsed.
     */
    Date stamp;


    @Override
    public CharSequence toXML() {
        return buildXml();
    }


    DelayInfo() {
    }


    public Date getStamp() {
        return stamp;
    }


    public final String buildXml() {
        XmlStringBuilder b = new XmlStringBuilder(this);
        if (stamp != null) {
            b.attribute("stamp", DelayFormats.UTC_FORMAT.format(stamp));
        }
        // With no stamp, the output is a bare empty element that carries only its namespace.
        b.closeEmptyElement();
        return b.toString();
    }


    @Override
    public String getElementName() {
        return "x";
    }


    @Override
    public String getNamespace() {
        return "jabber:x:delay";
    }

}
