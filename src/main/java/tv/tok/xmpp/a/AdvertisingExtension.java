/*
 * Holds the server URL and id of an advertising element in its own namespace and writes them back
 * as a self-closing element. The fields are package-private so AdvertisingProvider in this package
 * fills them directly.
 */
package tv.tok.xmpp.a;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * @brief Describe advertising extension
 */
public class AdvertisingExtension implements ExtensionElement {
    String serverUrl;
    String advertisingId;


    AdvertisingExtension() {

    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public final String buildXml() {
        XmlStringBuilder builder = new XmlStringBuilder(this);
        // optAttribute leaves an attribute out when its value is null.
        builder.optAttribute("serverURL", serverUrl);
        builder.optAttribute("id", advertisingId);
        builder.closeEmptyElement();
        return builder.toString();
    }

    @Override
    public String getElementName() {
        return "advertising";
    }

    @Override
    public String getNamespace() {
        return "toktv:protocol:advertising#manual";
    }

    @Override
    public CharSequence toXML() {
        return buildXml();
    }
}
