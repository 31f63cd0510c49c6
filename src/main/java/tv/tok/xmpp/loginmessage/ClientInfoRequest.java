/*
 * Builds a get-type IQ to the getJeeves() address that describes this client. It writes one client
 * element whose attributes come from AppGlobals and android.os.Build, optionally followed by a
 * capabilities list and a vars list. Replies in the same query namespace are what
 * LoginMessageProvider is registered to parse.
 */
package tv.tok.xmpp.loginmessage;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;
import tv.tok.util.StringUtils2;
import tv.tok.xmpp.extroster.ExtRosterCapability;

public class ClientInfoRequest extends IQ {

    private Map<String, String> variables;
    private List<ExtRosterCapability> capabilities;

    public ClientInfoRequest(List<ExtRosterCapability> extRosterCapabilities, Map<String, String> environmentVariables) {
        super("query", "toktv:protocol:login#message");
        this.setType(Type.get);
        this.capabilities = extRosterCapabilities;
        this.variables = environmentVariables;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.halfOpenElement("client");
        xml.optAttribute("app", AppGlobals.fileDirName);
        xml.optAttribute("version", AppGlobals.appVersionName);
        xml.optAttribute("sdk", AppGlobals.sdkVersion);
        xml.optAttribute("device", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        xml.optAttribute("os", android.os.Build.VERSION.RELEASE);
        xml.optAttribute("lang", AppGlobals.language);
        xml.optAttribute("id", AppGlobals.packageName);
        // The client start tag is closed here because children may follow. When neither list is
        // written, the element is still ended by the closeElement at the end.
        xml.rightAngleBracket();

        // A null or empty list writes no capabilities element at all; otherwise each entry becomes
        // a capability element whose name comes from ExtRosterCapability.encode.
        if (this.capabilities != null && this.capabilities.size() > 0) {
            xml.openElement("capabilities");
            for (ExtRosterCapability capability : this.capabilities) {
                xml.halfOpenElement("capability");
                xml.attribute("name", ExtRosterCapability.encode(capability));
                xml.closeEmptyElement();
            }
            xml.closeElement("capabilities");
        }

        if (this.variables != null && this.variables.size() > 0) {
            xml.openElement("vars");
            // Entries are written in the map's own iteration order.
            for (Map.Entry<String, String> variable : this.variables.entrySet()) {
                String name = variable.getKey();
                String value = variable.getValue();

                xml.halfOpenElement("var");
                xml.optAttribute("name", name);
                // A value that StringUtils2.isEmpty accepts gives an empty var element. Any other
                // value is escaped and written as the element's text, so characters such as < and
                // & are written as entities.
                if (StringUtils2.isEmpty(value)) {
                    xml.closeEmptyElement();
                }
                else {
                    xml.rightAngleBracket();
                    xml.escape(value);
                    xml.closeElement("var");
                }
            }
            xml.closeElement("vars");
        }

        xml.closeElement("client");
        return xml;
    }
}
