/*
 * Registers with Smack as the IQ provider for login-message query elements and builds a
 * LoginMessageResponse from them. parseLoginMessage walks the children directly inside the query
 * and hands the message, analytics, audio, groupphoto and config elements to helper methods, each
 * of which fills the matching response field. Every walk uses the same depth counter: start tags
 * raise it, end tags lower it, and reaching -1 means the enclosing element has ended. This way
 * other or unknown elements, however deeply nested, are passed over. The helpers share nothing but
 * the parser's position.
 */
package tv.tok.xmpp.loginmessage;

import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class LoginMessageProvider extends IQProvider {
    
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseLoginMessage(parser, initialDepth);
    }

    /**
     * Call this to register the Smack provider for parsing the extension XML in packets.
     */
    public static void registerProvider() {
        ProviderManager.addIQProvider("query", "toktv:protocol:login#message", new LoginMessageProvider());
    }

    /**
     * Any field whose child does not appear stays null. When a child appears twice, the later one
     * replaces the earlier value.
     */
    public LoginMessageResponse parseLoginMessage(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        final LoginMessageResponse response = new LoginMessageResponse();

        // For <query><x><y/></x></query>, x raises the count to 1 and y raises it to 2. Their end
        // tags bring it back to 0, and the query's end tag makes it -1 and ends the loop.
        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                final String namespace = parser.getNamespace();
                // Process known children at depth = 0; their parsers consume them up to the end tag.
                if (childDepth == 0 && namespace.equals("toktv:protocol:login#message")) {
                    switch (name) {
                        case "message":
                            response.messageText = parseMessageText(parser);
                            // continue skips the childDepth++ below. That keeps the count right
                            // only when the helper has already consumed this child's end tag.
                            continue;
                        case "analytics":
                            response.dimensions = parseAnalytics(parser);
                            continue;
                        case "audio":
                            response.audio = parseAudio(parser);
                            continue;
                        case "groupphoto":
                            response.groupPhoto = parseGroupPhoto(parser);
                            continue;
                        case "config":
                            response.config = parseConfig(parser);
                            continue;
                        default:
                            // Unrecognized names fall through to the increment, so their whole
                            // subtree is skipped by the depth count.
                            break;
                    }

                }

                childDepth++;
            } else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        return response;
    }

    /**
     * Reads the text attribute as base64 using Android's Base64.DEFAULT, skips to the message's
     * end tag, and returns the bytes decoded as UTF-8. A missing or empty attribute returns null
     * at once, without moving the parser.
     */
    private static String parseMessageText(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        String textBase64 = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "text")));
        if (textBase64 == null) {
            return null;
        }

        byte[] textBuff;
        try {
            // Android's decoder throws IllegalArgumentException on malformed input. It is
            // rewrapped as IOException so the caller sees a failure of a type it already declares.
            textBuff = Base64.decode(textBase64, Base64.DEFAULT);
        }
        catch (Exception ex) {
            throw new IOException("invalid base64", ex);
        }

        // Any elements nested inside message are ignored; only the attribute carries the text.
        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                childDepth++;
            } 
            else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        // UTF-8 is a charset that every Java platform must support, so the
        // UnsupportedEncodingException this constructor declares does not occur here.
        return new String(textBuff, "UTF-8");
    }

    /**
     * Returns the array from the last dimensions element directly inside analytics, or null when
     * there is none. All other children are skipped by depth.
     */
    private LoginMessageResponse.Dimension[] parseAnalytics(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        LoginMessageResponse.Dimension[] dimensions = null;
        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                final String namespace = parser.getNamespace();
                // A matched dimensions element is not counted, because parseDimensions reads
                // through its end tag. Only the start tags that do not match raise childDepth.
                if (childDepth == 0 && namespace.equals("toktv:protocol:login#message") && name.equals("dimensions")) {
                    dimensions = parseDimensions(parser);
                }
                else {
                    childDepth++;
                }
            }
            else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        return dimensions;
    }

    /**
     * Collects the dimension elements directly inside dimensions and returns them as an array,
     * which is empty rather than null when none qualify.
     */
    private LoginMessageResponse.Dimension[] parseDimensions(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        List<LoginMessageResponse.Dimension> dimensions = new ArrayList<>();
        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                final String namespace = parser.getNamespace();
                if (childDepth == 0 && namespace.equals("toktv:protocol:login#message") && name.equals("dimension")) {
                    LoginMessageResponse.Dimension dimension = new LoginMessageResponse.Dimension();
                    dimension.index = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "index")));
                    dimension.value = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "value")));
                    // An entry is kept only when both index and value come out of emptyToNull
                    // non-null; any other entry is dropped without an error.
                    if (dimension.index != null && dimension.value != null) {
                        dimensions.add(dimension);
                    }
                }
                // Counted even when matched, because dimension elements are read in place and
                // their own end tags arrive in this loop.
                childDepth++;
            }
            else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        return dimensions.toArray(new LoginMessageResponse.Dimension[dimensions.size()]);
    }

    /**
     * Copies four string attributes from the audio start tag, then skips its content up to and
     * including its end tag.
     */
    private static LoginMessageResponse.Audio parseAudio(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        LoginMessageResponse.Audio audio = new LoginMessageResponse.Audio();

        audio.codec = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "codec")));
        audio.quality = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "quality")));
        audio.audioPerPacket = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "audioPerPacket")));
        audio.threshold = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "threshold")));

        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                childDepth++;
            } 
            else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }
        
        return audio;
    }

    /**
     * Reads the same attributes with the same rules as GroupPhotoProvider, but into
     * LoginMessageResponse.GroupPhoto, and then skips to the element's end tag.
     */
    private static LoginMessageResponse.GroupPhoto parseGroupPhoto(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        LoginMessageResponse.GroupPhoto groupPhoto = new LoginMessageResponse.GroupPhoto();

        groupPhoto.backgroundUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "backgroundUrl")));
        // preview and previewSound are false only for the exact text "false". previewVibrate below
        // is true only for the exact text "true", so "True" gives false.
        groupPhoto.preview = !"false".equals(StringUtils2.nullToEmpty(parser.getAttributeValue("", "preview")));
        groupPhoto.previewSound = !"false".equals(StringUtils2.nullToEmpty(parser.getAttributeValue("", "previewSound")));
        groupPhoto.previewSoundUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "previewSoundUrl")));
        groupPhoto.previewVibrate = "true".equals(StringUtils2.nullToEmpty(parser.getAttributeValue("", "previewVibrate")));

        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                childDepth++;
            } 
            else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        return groupPhoto;
    }

    /**
     * Reads known settings from the elements directly inside config. A flag is true only when its
     * value attribute equals "on" ignoring case: "ON" gives true, while "yes" gives false.
     */
    private LoginMessageResponse.Config parseConfig(final XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        LoginMessageResponse.Config config = new LoginMessageResponse.Config();

        int childDepth = 0;
        while (childDepth >= 0) {
            final int evt = parser.next();
            if (evt == XmlPullParser.START_TAG) {
                final String name = parser.getName();
                final String namespace = parser.getNamespace();
                // When a setting appears in several elements, the last value is kept. Unknown
                // names and elements from other namespaces only affect the depth count.
                if (childDepth == 0 && namespace.equals("toktv:protocol:login#message")) {
                    switch (name) {
                        case "acr":
                            config.acrEnabled = "on".equalsIgnoreCase(StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "value"))));
                            config.acrServerUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "serverURL")));
                            break;
                        case "notifications":
                            config.notificationsEnabled = "on".equalsIgnoreCase(StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "value"))));
                            break;
                        case "groupchat":
                            config.groupchatEnabled = "on".equalsIgnoreCase(StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "value"))));
                            break;
                        case "geolocation":
                            config.geolocationServerUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "serverURL")));
                            break;
                        case "usersearch":
                            config.usersearchServerUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "serverURL")));
                            break;
                        default:
                            break;
                    }
                }
                // Every element is counted, including recognized ones, since they are read in
                // place and their end tags arrive in this loop.
                childDepth++;
            } else if (evt == XmlPullParser.END_TAG) {
                childDepth--;
            }
        }

        return config;
    }
}
