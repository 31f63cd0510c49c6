/*
 * Carries a parsed GroupPhoto as the reply to a group photo query; when serialized, the query
 * element wraps the photo's own XML, or stays empty when no photo is set.
 */
package tv.tok.xmpp.groupphoto;

import org.jivesoftware.smack.packet.IQ;

public class GroupPhotoResponse extends IQ {


    GroupPhoto groupPhoto;


    GroupPhotoResponse() {
        super("query", "toktv:protocol:groupphoto");
    }


    public GroupPhoto getGroupPhoto() {
        return this.groupPhoto;
    }


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        if (this.groupPhoto != null) {
            xml.append(this.groupPhoto.buildXml());
        }
        return xml;
    }

}
