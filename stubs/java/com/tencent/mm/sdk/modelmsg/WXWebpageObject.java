// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): the web page a share points to.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
