// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): a response the IWXAPI hands
// to IWXAPIEventHandler.onResp. This stand-in never receives one (WeChat is reported as not installed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}
