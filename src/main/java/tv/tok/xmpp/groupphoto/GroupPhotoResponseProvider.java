package tv.tok.xmpp.groupphoto;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the reply to GroupPhotoRequest into a GroupPhotoResponse.
 */
public class GroupPhotoResponseProvider extends IQProvider {
    @Override
    public Element parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        return parseResponse(parser, initialDepth);
    }

    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:groupphoto", new GroupPhotoResponseProvider());
    }

    private GroupPhotoResponseProvider() {
    }

    /**
     * A direct groupphoto child is read by GroupPhotoParser, which consumes it up to its end tag;
     * if several arrive the last one wins. Without one, the response holds no group photo.
     */
    public GroupPhotoResponse parseResponse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        GroupPhotoResponse response = new GroupPhotoResponse();
        int depth = 0;
        while (depth >= 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (depth == 0 && "toktv:protocol:groupphoto".equals(parser.getNamespace()) && "groupphoto".equals(parser.getName())) {
                    response.groupPhoto = GroupPhotoParser.parseGroupPhoto(parser);
                } else {
                    depth++;
                }
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return response;
    }
}
