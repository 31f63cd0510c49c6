// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Returns whether the request was handed to WeChat. */
    boolean sendReq(BaseReq req);

    /** Returns whether the intent came from WeChat and was passed to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
