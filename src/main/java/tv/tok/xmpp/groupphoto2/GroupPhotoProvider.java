/*
 * Parses groupphoto extension elements into GroupPhotoElement objects, and registers itself with
 * Smack's ProviderManager under that element name and namespace. Only the attributes of the start
 * tag are read, and the element's children are never looked at.
 */
package tv.tok.xmpp.groupphoto2;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

public class GroupPhotoProvider extends ExtensionElementProvider {
    
    /**
     * Private, so instances are only ever made inside this class, by registerProvider.
     */
    private GroupPhotoProvider() {
    }

    
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseGroupPhoto(parser, initialDepth);
    }

    /**
     * Call this to register the Smack provider for parsing the extension XML in packets.
     */
    public static void registerProvider() {
        // Must run before packets with this extension arrive, otherwise Smack does not hand the
        // element to this provider.
        ProviderManager.addExtensionProvider("groupphoto", "toktv:protocol:groupphoto#background", new GroupPhotoProvider());
    }

    public GroupPhotoElement parseGroupPhoto(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
        final GroupPhotoElement element = new GroupPhotoElement();

        {
            element.backgroundUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "backgroundUrl")));
            // preview and previewSound are false only for the exact text "false", so "FALSE" or
            // "0" read as true; previewVibrate below is the reverse and is true only for the exact
            // text "true".
            element.preview = !"false".equals(StringUtils2.nullToEmpty(parser.getAttributeValue("", "preview")));
            element.previewSound = !"false".equals(StringUtils2.nullToEmpty(parser.getAttributeValue("", "previewSound")));
            element.previewSoundUrl = StringUtils2.emptyToNull(StringUtils2.nullToEmpty(parser.getAttributeValue("", "previewSoundUrl")));
            element.previewVibrate = "true".equals(StringUtils2.nullToEmpty(parser.getAttributeValue("", "previewVibrate")));
        }

        return element;
    }
    
    
}
