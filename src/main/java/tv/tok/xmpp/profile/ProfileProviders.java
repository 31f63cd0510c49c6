/*
 * Teaches Smack to parse the profile namespace and reads profile validation errors back out of an
 * error reply. register installs one IQ provider for the query element and four extension
 * providers, one per error element name, each tagged with its ValidateProfileError.Type. Once they
 * are registered, error elements named conflict, forbidden, not-acceptable or required in that
 * namespace are parsed into ValidateProfileError objects, which getErrors collects from an
 * XMPPError. register therefore has to run before such replies are parsed, or getErrors finds
 * nothing.
 */
package tv.tok.xmpp.profile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileProviders {
    /**
     * Each error element name is paired with the Type of the same meaning, and the name is kept so
     * the parsed error can write the same element back out.
     */
    public static void register() {
        ProviderManager.addIQProvider("query", "toktv:protocol:extroster#profile", new ProfileRequestProvider());
        ProviderManager.addExtensionProvider("conflict", "toktv:protocol:extroster#profile", new ValidateProfileErrorProvider("conflict", ValidateProfileError.Type.CONFLICT));
        ProviderManager.addExtensionProvider("forbidden", "toktv:protocol:extroster#profile", new ValidateProfileErrorProvider("forbidden", ValidateProfileError.Type.FORBIDDEN));
        ProviderManager.addExtensionProvider("not-acceptable", "toktv:protocol:extroster#profile", new ValidateProfileErrorProvider("not-acceptable", ValidateProfileError.Type.NOT_ACCEPTABLE));
        ProviderManager.addExtensionProvider("required", "toktv:protocol:extroster#profile", new ValidateProfileErrorProvider("required", ValidateProfileError.Type.REQUIRED));
    }

    /**
     * Looks up the four error elements in a fixed order: conflict, forbidden, not-acceptable,
     * required. The instanceof tests skip both missing elements and elements not built by these
     * providers, so the array has zero to four items and is empty, not null, when nothing matches.
     */
    public static ValidateProfileError[] getErrors(XMPPError error) {
        List<ValidateProfileError> errors = new ArrayList<ValidateProfileError>();

        ExtensionElement conflict = error.getExtension("conflict", "toktv:protocol:extroster#profile");
        if (conflict instanceof ValidateProfileError) {
            errors.add((ValidateProfileError) conflict);
        }

        ExtensionElement forbidden = error.getExtension("forbidden", "toktv:protocol:extroster#profile");
        if (forbidden instanceof ValidateProfileError) {
            errors.add((ValidateProfileError) forbidden);
        }

        ExtensionElement notAcceptable = error.getExtension("not-acceptable", "toktv:protocol:extroster#profile");
        if (notAcceptable instanceof ValidateProfileError) {
            errors.add((ValidateProfileError) notAcceptable);
        }

        ExtensionElement required = error.getExtension("required", "toktv:protocol:extroster#profile");
        if (required instanceof ValidateProfileError) {
            errors.add((ValidateProfileError) required);
        }

        return errors.toArray(new ValidateProfileError[errors.size()]);
    }

    /**
     * One instance per error element name; its name and type are copied into every error it
     * parses.
     */
    private static class ValidateProfileErrorProvider extends ExtensionElementProvider {
        private String name;
        private ValidateProfileError.Type type;

        @Override
        public Element parse(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
            return parseError(parser, initialDepth);
        }

        ValidateProfileErrorProvider(String name, ValidateProfileError.Type type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Starts on the error element's start tag and reads until its matching end tag, with d
         * counting open child elements. Only a name child directly inside the error supplies the
         * first, last and nick attributes, and any absent attribute stays null. For
         * <conflict><name nick='x'/></conflict>, the name start tag at d 0 sets nick and raises d
         * to 1, the name end tag returns d to 0, and the conflict end tag takes d to -1 and ends
         * the loop.
         */
        public ValidateProfileError parseError(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
            ValidateProfileError error = new ValidateProfileError(name, type);
            int d = 0;
            while (d >= 0) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String namespace = parser.getNamespace();
                    if (d == 0 && "toktv:protocol:extroster#profile".equals(namespace) && "name".equals(name)) {
                        error.firstName = parser.getAttributeValue("", "first");
                        error.lastName = parser.getAttributeValue("", "last");
                        error.nick = parser.getAttributeValue("", "nick");
                    }
                    ++d;
                } else if (eventType == XmlPullParser.END_TAG) {
                    --d;
                }
            }
            return error;
        }
    }

    private static class ProfileRequestProvider extends IQProvider {
        @Override
        public Element parse(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
            return parseRequest(parser, initialDepth);
        }

        /**
         * Skips every child using the same depth count and returns an empty ProfileRequest,
         * leaving the parser on the query's closing tag.
         */
        public ProfileRequest parseRequest(final XmlPullParser parser, final int initialDepth) throws XmlPullParserException, IOException, SmackException {
            ProfileRequest request = new ProfileRequest();
            int d = 0;
            while (d >= 0) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    ++d;
                } else if (eventType == XmlPullParser.END_TAG) {
                    --d;
                }
            }
            return request;
        }
    }
}
