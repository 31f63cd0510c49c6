// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry). Sign-in, sharing and payment
// through WeChat are not rebuilt: the IWXAPI made here reports WeChat as not installed, keeps the registered app
// id, sends no request (sendReq returns false) and finds no WeChat result in any intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi(appId);
    }

    private static final class NotInstalledApi implements IWXAPI {
        private String appId;

        NotInstalledApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.w(TAG, "WeChat is not available, request not sent for app " + appId + ": " + req.getClass().getSimpleName());
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
