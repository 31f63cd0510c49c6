/*
 * Holds one user or bot entry from the extended roster, filled through its package-private fields
 * by ExtRosterParser and read through the getters. buildXml writes the entry back in the same
 * shape the parser reads: the type attribute, then name, avatar, subscription and capabilities
 * children.
 */
package tv.tok.xmpp.extroster;

import java.util.List;

import org.jivesoftware.smack.util.XmlStringBuilder;

import tv.tok.util.StringUtils2;

public class ExtRosterUser extends RosterItem {
    String firstName;
    String lastName;
    String nickName;
    String avatarUrl;
    /**
     * Set by the parser from the subscription element, defaulting to BOTH. buildXml switches on it
     * directly.
     */
    FriendStatus friendStatus;
    boolean bot;
    /**
     * Stays null unless the item had a capabilities element.
     */
    List<ExtRosterCapability> capabilities;

    @Override
    public CharSequence toXML() {
        // Delegates, so toXML and buildXml always produce the same string.
        return buildXml();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public FriendStatus getFriendStatus() {
        return friendStatus;
    }

    public boolean getBot() {
        return bot;
    }

    public List<ExtRosterCapability> getCapabilities() {
        return capabilities;
    }

    /**
     * The parser maps the subscription values "none", "both", "to", "from" and "blocked" to these
     * constants, and buildXml writes the same strings back.
     */
    public enum FriendStatus {
        NONE,
        BOTH,
        TO,
        FROM,
        BLOCKED,
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("ExtRosterUser{")
                .append("jid='").append(jid).append('\'')
                .append(", firstName='").append(firstName).append('\'')
                .append(", lastName='").append(lastName).append('\'')
                .append(", nickName='").append(nickName).append('\'')
                .append(", avatarUrl='").append(avatarUrl).append('\'')
                .append(", friendStatus=").append(friendStatus)
                .append(", bot=").append(bot)
                .append(", capabilities=").append(capabilities)
                .append('}')
                .toString();
    }

    public final String buildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        // The element opens with this item's own element name and namespace; jid is omitted when
        // null.
        xml.halfOpenElement(this);
        xml.optAttribute("jid", jid);
        if (bot) {
            // Mirrors parseItem, which tells bots from users only by this type attribute.
            xml.attribute("type", "bot");
        } else {
            xml.attribute("type", "user");
        }
        xml.rightAngleBracket();

        // The name element is written only if at least one of the three parts is non-empty; empty
        // parts are left off by optAttribute.
        if (!StringUtils2.isEmpty(firstName) || !StringUtils2.isEmpty(lastName) || !StringUtils2.isEmpty(nickName)) {
            xml.halfOpenElement("name");
            xml.optAttribute("first", firstName);
            xml.optAttribute("last", lastName);
            xml.optAttribute("nick", nickName);
            xml.closeEmptyElement();
        }
        if (!StringUtils2.isEmpty(avatarUrl)) {
            xml.halfOpenElement("avatar");
            xml.optAttribute("url", avatarUrl);
            xml.closeEmptyElement();
        }
        // The subscription element is always written, even though the parser would default a
        // missing one to BOTH.
        xml.halfOpenElement("subscription");
        switch (friendStatus) {
            case BOTH: xml.optAttribute("value", "both"); break;
            case FROM: xml.optAttribute("value", "from"); break;
            case TO: xml.optAttribute("value", "to"); break;
            case BLOCKED: xml.optAttribute("value", "blocked"); break;
            case NONE: xml.optAttribute("value", "none"); break;
        }
        xml.closeEmptyElement();
        // Both a null list and an empty list leave out the capabilities element, and entries that
        // encode to null are skipped.
        if (capabilities != null && capabilities.size() > 0) {
            xml.openElement("capabilities");
            for(ExtRosterCapability c : capabilities) {
                String s = ExtRosterCapability.encode(c);
                if (s != null) {
                    xml.halfOpenElement("capability");
                    xml.attribute("name", s);
                    xml.closeEmptyElement();
                }
            }
            xml.closeElement("capabilities");
        }
        xml.closeElement(this);
        return xml.toString();
    }

}
