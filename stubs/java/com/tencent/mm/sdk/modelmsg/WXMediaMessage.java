// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): the message of a share
// request, a web page with its title, description and thumbnail bytes.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
