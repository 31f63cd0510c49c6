package tv.tok.xmpp.sounds;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.sound.SoundPreloader;

/**
 * The soundboard's sound set and its timestamp, which changes with the set.
 */
public class SoundsResult extends IQ {
    long timestamp;
    SoundPreloader.SoundEntry[] sounds;

    SoundsResult() {
        super("query", "toktv:protocol:sounds");
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Each entry's url is the icon, its id the sound, extraOne the name and extraTwo the author.
     */
    public SoundPreloader.SoundEntry[] getSounds() {
        return sounds;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
