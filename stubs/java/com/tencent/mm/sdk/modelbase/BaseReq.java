// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): a request handed to
// IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Set by the caller to match a later response to its request. */
    public String transaction;
}
