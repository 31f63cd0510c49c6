/*
 * Holds what LoginMessageProvider parses from a login-message reply: optional message text,
 * analytics dimensions, audio settings, group photo settings and a config block. Each of these
 * stays null when its element was absent. The fields are package-private so the provider in this
 * package fills them directly, while other code sees only getters.
 */
package tv.tok.xmpp.loginmessage;

import org.jivesoftware.smack.packet.IQ;

public class LoginMessageResponse extends IQ {

    String messageText;
    Dimension[] dimensions;
    Audio audio;
    GroupPhoto groupPhoto;
    Config config;

    /**
     * Package-private, so instances are created only within this package, as LoginMessageProvider
     * does.
     */
    LoginMessageResponse() {
        super("query", "toktv:protocol:login#message");
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * Returns the stored array itself, not a copy, so a change made by one caller is seen by later
     * callers.
     */
    public Dimension[] getDimensions() {
        return dimensions;
    }

    public Audio getAudio() {
        return audio;
    }

    public GroupPhoto getGroupPhoto() {
        return groupPhoto;
    }

    public Config getConfig() {
        return config;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Serializes as an empty query; none of the parsed children are written back out.
        xml.rightAngleBracket();
        return xml;
    }


    /**
     * Index and value are kept as the strings received; the provider stores only pairs where both
     * are non-null.
     */
    public static class Dimension {
        String index;
        String value;

        public String getIndex() {
            return index;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * All four values are raw attribute strings, and none of them is parsed as a number.
     */
    public static class Audio {
        String codec;
        String quality;
        String audioPerPacket;
        String threshold;

        public String getCodec() {
            return codec;
        }

        public String getQuality() {
            return quality;
        }

        public String getThreshold() {
            return threshold;
        }
    }

    public static class GroupPhoto {
        String backgroundUrl;
        boolean preview;
        boolean previewSound;
        String previewSoundUrl;
        boolean previewVibrate;

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public boolean isPreview() {
            return preview;
        }

        public boolean isPreviewSound() {
            return previewSound;
        }

        public String getPreviewSoundUrl() {
            return previewSoundUrl;
        }

        public boolean isPreviewVibrate() {
            return previewVibrate;
        }
    }

    /**
     * Every flag stays false and every URL stays null unless a matching child of config set it;
     * acrEnabled relies on the Java default for booleans.
     */
    public static class Config {
        boolean acrEnabled;
        String acrServerUrl;
        boolean notificationsEnabled = false;
        boolean groupchatEnabled = false;
        String geolocationServerUrl;
        String usersearchServerUrl;


        public boolean isAcrEnabled() {
            return acrEnabled;
        }

        public String getAcrServerUrl() {
            return acrServerUrl;
        }

        public String getUsersearchServerUrl() {
            return usersearchServerUrl;
        }

        public String getGeolocationServerUrl() {
            return geolocationServerUrl;
        }

        public boolean isNotificationsEnabled() {
            return notificationsEnabled;
        }

        public boolean isGroupchatEnabled() {
            return groupchatEnabled;
        }
    }
}
