/*
 * Reads a groupphoto element from a pull parser into a GroupPhoto. It starts with the parser on
 * the groupphoto start tag and returns once the matching end tag has been consumed. All three
 * loops share one pattern: a depth counter tracks unknown children, only recognized elements
 * directly under the current one go to the next level, and an end tag that drops depth below zero
 * ends the current element. Each helper consumes its own end tag, so its caller carries on at the
 * same depth.
 */
package tv.tok.xmpp.groupphoto;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.tok.util.StringUtils2;

@SuppressWarnings("squid:S00107")
class GroupPhotoParser {


    @SuppressWarnings("squid:S1611")
    static GroupPhoto parseGroupPhoto(XmlPullParser parser) throws XmlPullParserException, IOException, SmackException {
        GroupPhoto gp = new GroupPhoto();
        // Attributes must be read before next() is called, while the parser still sits on the
        // start tag.
        gp.id = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "id")));
        gp.serverUrl = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "serverURL")));
        int depth = 0;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String ns = parser.getNamespace();
                // A sharetexts element inside an unknown child is skipped because depth is above
                // zero. A handled sharetexts consumes its own end tag, so depth is only raised in
                // the else branch.
                if (depth == 0 && ns.equals("toktv:protocol:groupphoto") && name.equals("sharetexts")) {
                    parseShareTexts(parser, gp);
                } else {
                    ++depth;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Example: for a groupphoto holding one empty foo child, foo raises depth to 1,
                // its end tag brings it back to 0, and the groupphoto end tag drives it to -1 and
                // stops the loop.
                if (--depth < 0) {
                    // The element 'groupphoto' is already closed.
                    done = true;
                }
            }
        }
        return gp;
    }


    @SuppressWarnings("squid:S1611")
    private static void parseShareTexts(XmlPullParser parser, GroupPhoto gp) throws XmlPullParserException, IOException, SmackException {
        int depth = 0;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String ns = parser.getNamespace();
                if (depth == 0 && ns.equals("toktv:protocol:groupphoto") && name.equals("sharetext")) {
                    parseShareText(parser, gp);
                } else {
                    ++depth;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (--depth < 0) {
                    // The element 'sharetexts' is already closed.
                    done = true;
                }
            }
        }
    }


    @SuppressWarnings({"squid:S134", "squid:S3776"})
    private static void parseShareText(
        XmlPullParser parser, GroupPhoto gp
    ) throws XmlPullParserException, IOException, SmackException {
        // Read on the start tag, then trimmed and turned to null when blank, so an alt made only
        // of whitespace counts as the default text.
        String alt = StringUtils2.emptyToNull(StringUtils2.trim(parser.getAttributeValue("", "alt")));
        StringBuilder b = new StringBuilder();
        int depth = 0;
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                // Retrieve text only for the outermost element.
                if (depth == 0) {
                    // Text inside nested children is dropped, but text on both sides of a child is
                    // joined: a, then a child holding x, then c, gives ac.
                    b.append(parser.getText());
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                ++depth;
            } else if (eventType == XmlPullParser.END_TAG) {
                if (--depth < 0) {
                    // The element 'sharetext' is already closed.
                    done = true;
                }
            }
        }
        String text = b.toString().trim();
        // Content made only of whitespace is ignored, so it never replaces an earlier text.
        if (text.length() > 0) {
            if (alt == null) {
                gp.shareTexts.text = text;
            } else {
                // Matching is case-sensitive, a later sharetext with the same alt overwrites the
                // earlier one, and unknown alt values are dropped without notice.
                switch (alt) {
                    case "facebook":
                        gp.shareTexts.textsByPlatform.put(ShareTexts.Platform.FACEBOOK, text);
                        break;
                    case "twitter":
                        gp.shareTexts.textsByPlatform.put(ShareTexts.Platform.TWITTER, text);
                        break;
                    case "instagram":
                        gp.shareTexts.textsByPlatform.put(ShareTexts.Platform.INSTAGRAM, text);
                        break;
                    case "wechat":
                        gp.shareTexts.textsByPlatform.put(ShareTexts.Platform.WECHAT, text);
                        break;
                }
            }
        }
    }

}
