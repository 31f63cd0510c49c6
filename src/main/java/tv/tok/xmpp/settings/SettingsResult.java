/*
 * The parsed settings reply: an array of entries filled in by SettingsProvider, each holding an
 * id, a description and an active flag.
 */
package tv.tok.xmpp.settings;

import org.jivesoftware.smack.packet.IQ;

public class SettingsResult extends IQ {
    Entry[] entries;

    SettingsResult() {
        super("query", "toktv:protocol:notifications#settings");
    }

    /**
     * Returns the field itself, so callers share one array; it stays null until the provider sets
     * it.
     */
    public Entry[] getEntries() {
        return entries;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder builder) {
        if (entries != null) {
            for (Entry entry : entries) {
                // optAttribute leaves out a null id or description, while active is always written
                // as "true" or "false".
                builder.halfOpenElement("entry");
                builder.optAttribute("id", entry.id);
                builder.optAttribute("description", entry.description);
                builder.optAttribute("active", entry.active ? "true" : "false");
                builder.closeEmptyElement();
            }
        }
        return builder;
    }

    public static class Entry {
        String id;
        String description;
        boolean active;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public boolean getActive() {
            return active;
        }
    }
}
