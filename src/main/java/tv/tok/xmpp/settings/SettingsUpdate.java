/*
 * A set IQ that switches notification settings on or off, sending one entry per map key to the
 * environment's getJeeves address.
 */
package tv.tok.xmpp.settings;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class SettingsUpdate extends IQ {
    /**
     * Keyed by setting id, with the active state each setting should take.
     */
    private Map<String, Boolean> settings;

    public SettingsUpdate(Map<String, Boolean> settings) {
        super("query", "toktv:protocol:notifications#settings");
        setType(Type.set);
        this.settings = settings;
    }

    @Override
    public String getTo() {
        return TokTvEnvironment.getInstance(AppGlobals.appContext).getJeeves();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        builder.rightAngleBracket();
        if (settings != null) {
            // Entries follow the map's iteration order, so {"news": true} becomes <entry id='news'
            // active='true'/>; a null map sends an empty query.
            for (Map.Entry<String, Boolean> entry : settings.entrySet()) {
                builder.halfOpenElement("entry");
                builder.optAttribute("id", entry.getKey());
                builder.optAttribute("active", entry.getValue() ? "true" : "false");
                builder.closeEmptyElement();
            }
        }
        return builder;
    }
}
