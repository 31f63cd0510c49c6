package tv.tok.xmpp.room;

import org.jivesoftware.smack.packet.IQ;

import tv.tok.sound.SoundPreloader;

/**
 * The soundboard: each sound's icon (url), sound file (id), name (extraOne) and author (extraTwo),
 * and the time the set last changed. Built only by SoundsProvider.
 */
public class SoundsResult extends IQ {
    SoundPreloader.SoundEntry[] sounds;
    long timestamp;

    SoundsResult() {
        super("query", "toktv:protocol:room#play");
    }

    public SoundPreloader.SoundEntry[] getSounds() {
        return sounds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        return xml;
    }
}
