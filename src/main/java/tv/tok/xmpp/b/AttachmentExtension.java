/*
 * Models an attachment element in its own namespace that wraps one child attachment, either a
 * sound, an image or an audio element, each writing its own XML. The outer buildXml opens the
 * wrapper, lets the child append its markup and closes it. The children share the namespace
 * through AttachmentBase and supply their own element names. Fields are package-private so code in
 * this package can fill them directly after using the no-argument constructors.
 */
package tv.tok.xmpp.b;

import android.util.Base64;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * @brief Outer class for all attachments objects
 */
public class AttachmentExtension implements ExtensionElement {
    /**
     * The single child wrapped by this element; may be null.
     */
    AttachmentBase attachment;


    /**
     * Leaves the attachment null, in which case buildXml writes an empty wrapper element.
     */
    AttachmentExtension() {

    }

    public AttachmentExtension(AttachmentBase attachment) {
        this.attachment = attachment;
    }

    public AttachmentBase getAttachment() {
        return attachment;
    }

    public final String buildXml() {
        XmlStringBuilder builder = new XmlStringBuilder(this);
        builder.rightAngleBracket();
        // optAppend adds nothing for a null attachment, so the wrapper still closes properly.
        builder.optAppend(attachment);
        builder.closeElement(this);
        return builder.toString();
    }

    /** {@inheritDoc} */
    @Override
    public String getElementName() {
        return "attachment";
    }

    /** {@inheritDoc} */
    @Override
    public String getNamespace() {
        return "toktv:protocol:attachments";
    }

    @Override
    public CharSequence toXML() {
        return buildXml();
    }

    /**
     * @brief Base for all attachments objects
     */
    public static abstract class AttachmentBase implements ExtensionElement {

        /** {@inheritDoc} */
        @Override
        public String getNamespace() {
            // Each subclass reports this same namespace, so XmlStringBuilder writes it as the
            // child's xmlns as well.
            return "toktv:protocol:attachments";
        }
    }

    /**
     * @brief Sound attachment with name, author, icon location and sound location.
     */
    public static class SoundAttachment extends AttachmentBase {
        String name;
        String author;
        String iconUrl;
        String soundUrl;

        SoundAttachment() {
        }

        /**
         * Constructor
         * @param name sound's title
         * @param author sound's author
         * @param iconUrl location of the sound's icon
         * @param soundUrl location of sound file
         */
        public SoundAttachment(String name, String author, String iconUrl, String soundUrl) {
            this.name = name;
            this.author = author;
            this.iconUrl = iconUrl;
            this.soundUrl = soundUrl;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getSoundUrl() {
            return soundUrl;
        }

        public String buildXml() {
            XmlStringBuilder builder = new XmlStringBuilder(this);
            // Every attribute is optional: a null field is left out, and the element closes itself
            // since a sound has no content.
            builder.optAttribute("name", name);
            builder.optAttribute("author", author);
            builder.optAttribute("iconURL", iconUrl);
            builder.optAttribute("soundURL", soundUrl);
            builder.closeEmptyElement();
            return builder.toString();
        }

        /** {@inheritDoc} */
        @Override
        public String getElementName() {
            return "sound";
        }

        @Override
        public CharSequence toXML() {
            return buildXml();
        }

    }

    /**
     * @brief Image attachment with source, url and size.
     * Image data, when present, is written as Base64 element content.
     */
    public static class ImageAttachment extends AttachmentBase {
        /**
         * source goes out as the src attribute and url as url; data, when set, becomes the
         * element's text.
         */
        String source;
        String url;
        int width;
        int height;
        byte[] data;

        ImageAttachment() {
        }

        /**
         * Constructor
         * @param source image source
         * @param url location of image file
         * @param width image's width
         * @param height image's height
         * @param data image content, may be null
         */
        public ImageAttachment(String source, String url, int width, int height, byte[] data) {
            this.source = source;
            this.url = url;
            this.width = width;
            this.height = height;
            this.data = data;
        }

        public String getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public byte[] getData() {
            return data;
        }

        public String buildXml() {
            XmlStringBuilder builder = new XmlStringBuilder(this);
            builder.optAttribute("src", source);
            builder.optAttribute("url", url);
            // Width and height are always written, even when 0, unlike the optional src and url.
            builder.attribute("width", String.valueOf(width));
            builder.attribute("height", String.valueOf(height));
            builder.rightAngleBracket();
            // Without data the element still gets an open and a close tag, with nothing between.
            if (data != null) {
                // NO_WRAP keeps the encoding on one line; every 3 bytes become 4 characters, so
                // 300 bytes add 400 characters of content.
                builder.append(Base64.encodeToString(data, Base64.NO_WRAP));
            }
            builder.closeElement(this);
            return builder.toString();
        }

        /** {@inheritDoc} */
        @Override
        public String getElementName() {
            return "img";
        }

        @Override
        public CharSequence toXML() {
            return buildXml();
        }

    }

    /**
     * Audio attachment written as an audio element with an optional length attribute and one
     * nested source element giving its location and MIME type.
     */
    public static class AudioAttachment extends AttachmentBase {
        String sourceUrl;
        String mimeType;
        int length;

        AudioAttachment() {

        }

        public AudioAttachment(String sourceUrl, String mimeType, int length) {
            this.sourceUrl = sourceUrl;
            this.mimeType = mimeType;
            this.length = length;
        }

        public String getSourceUrl() {
            return sourceUrl;
        }

        public String getMimeType() {
            return mimeType;
        }

        public int getLength() {
            return length;
        }

        public String buildXml() {
            XmlStringBuilder builder = new XmlStringBuilder(this);
            // Only a positive length is written; 0 or a negative value leaves the attribute out.
            if (length > 0) {
                builder.attribute("length", String.valueOf(length));
            }
            builder.rightAngleBracket();

            // The source child is written every time, so with both fields null it is an empty
            // source element.
            builder.halfOpenElement("source");
            builder.optAttribute("src", sourceUrl);
            builder.optAttribute("type", mimeType);
            builder.closeEmptyElement();

            builder.closeElement(this);
            return builder.toString();
        }

        @Override
        public String getElementName() {
            return "audio";
        }

        @Override
        public CharSequence toXML() {
            return buildXml();
        }
    }
}
