package tv.tok.xmpp.b;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.AppGlobals;
import tv.tok.util.StringUtils2;

/**
 * Parses incoming attachment elements, the counterpart of AttachmentExtension.buildXml(). The
 * first sound, img or audio child becomes the attachment; unknown children are skipped.
 */
public class AttachmentProvider extends ExtensionElementProvider {

    private static final String TAG = AppGlobals.logTag + ".AttachmentProvider";

    private static final String NAMESPACE = "toktv:protocol:attachments";

    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseAttachment(parser, initialDepth);
    }

    public static void register() {
        ProviderManager.addExtensionProvider("attachment", NAMESPACE, new AttachmentProvider());
    }

    private AttachmentProvider() {
    }

    public AttachmentExtension parseAttachment(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        AttachmentExtension extension = new AttachmentExtension();
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (depth == 0 && extension.attachment == null && NAMESPACE.equals(parser.getNamespace())) {
                    // Each child parser consumes its element up to the end tag, so depth stays 0.
                    if ("sound".equals(name)) {
                        extension.attachment = parseSound(parser);
                        continue;
                    } else if ("img".equals(name)) {
                        extension.attachment = parseImage(parser);
                        continue;
                    } else if ("audio".equals(name)) {
                        extension.attachment = parseAudio(parser);
                        continue;
                    }
                }
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return extension;
    }

    private static AttachmentExtension.SoundAttachment parseSound(XmlPullParser parser) throws XmlPullParserException, IOException {
        AttachmentExtension.SoundAttachment sound = new AttachmentExtension.SoundAttachment();
        sound.name = attribute(parser, "name");
        sound.author = attribute(parser, "author");
        sound.iconUrl = attribute(parser, "iconURL");
        sound.soundUrl = attribute(parser, "soundURL");
        skipElement(parser);
        return sound;
    }

    /**
     * The element text is the Base64 thumbnail; an undecodable one is dropped with a warning.
     */
    private static AttachmentExtension.ImageAttachment parseImage(XmlPullParser parser) throws XmlPullParserException, IOException {
        AttachmentExtension.ImageAttachment image = new AttachmentExtension.ImageAttachment();
        image.source = attribute(parser, "src");
        image.url = attribute(parser, "url");
        image.width = number(attribute(parser, "width"));
        image.height = number(attribute(parser, "height"));
        StringBuilder text = new StringBuilder();
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT && depth == 0) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        String data = text.toString().trim();
        if (data.length() > 0) {
            try {
                image.data = Base64.decode(data, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "invalid image attachment thumbnail", e);
            }
        }
        return image;
    }

    /**
     * The length sits on the audio element, the location and MIME type on its source child.
     */
    private static AttachmentExtension.AudioAttachment parseAudio(XmlPullParser parser) throws XmlPullParserException, IOException {
        AttachmentExtension.AudioAttachment audio = new AttachmentExtension.AudioAttachment();
        audio.length = number(attribute(parser, "length"));
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (depth == 0 && "source".equals(parser.getName())) {
                    audio.sourceUrl = attribute(parser, "src");
                    audio.mimeType = attribute(parser, "type");
                }
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return audio;
    }

    private static String attribute(XmlPullParser parser, String name) {
        return StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", name)));
    }

    /**
     * Missing or malformed numbers read as 0.
     */
    private static int number(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
