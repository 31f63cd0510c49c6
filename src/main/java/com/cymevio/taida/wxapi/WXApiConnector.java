/*
 * Wraps the WeChat SDK behind one lazily created instance. init must run first, because it creates
 * and registers the static API object with the app id. After that, login, the shareArticle
 * overloads and pay each build an SDK request and hand it to sendReq. The context kept by init is
 * also the one Picasso loads thumbnails with. Results do not come back here; they arrive through
 * the SDK at the activity that passes its intents to getIWXAPI().handleIntent.
 */
package com.cymevio.taida.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cymevio.taida.entity.mall.WxPay;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXApiConnector {

    /**
     * App id used to register with the SDK and as PayReq.appId; WXEntryActivity also sends it with
     * APP_SECRET when exchanging a login code for a token.
     */
    static final String APP_ID = "YOUR_WX_APP_ID";//微信开放平台上申请的appid
    static final String APP_SECRET = "YOUR_WX_APP_SECRET";//微信开放平台上申请的appsecret

    /**
     * Static and null until init runs, so every method that calls it requires init to have been
     * called first.
     */
    private static IWXAPI mWXApi;
    private Context mContext;

    private static WXApiConnector mInstance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static WXApiConnector getInstance() {
        if (mInstance == null) {
            mInstance = new WXApiConnector();
        }
        return mInstance;
    }

    private WXApiConnector() {
        // singleton
    }

    /**
     * Stores the context that later Picasso loads use, then creates the SDK API object and
     * registers this app id with it.
     */
    public void init(Context context) {
        this.mContext = context;
        mWXApi = WXAPIFactory.createWXAPI(mContext, APP_ID, false);
        mWXApi.registerApp(APP_ID);
    }

    public IWXAPI getIWXAPI() {
        return mWXApi;
    }

    public boolean isWXInstalled() {
        return mWXApi.isWXAppInstalled();
    }

    /**
     * Asks the WeChat app for authorization with user-info scope and a fixed state value; the
     * response carrying the code arrives in WXEntryActivity.onResp.
     */
    public void login() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "taida";
        mWXApi.sendReq(req);
    }

    /**
     * Loads the thumbnail with Picasso, then shares through the byte-array overload: a 100x100
     * JPEG of the image on success, or an empty array when loading fails or no thumbnail url is
     * given. When a url is given, the share happens only after the asynchronous load calls back.
     */
    public void shareArticle(final boolean isTimeLine, final String url, final String title, final String desc, String thumbUrl) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            Picasso.with(mContext).load(thumbUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    Logger.e("Share");
                    byte[] bytes = compressBitmap(bitmap, 100, 100);
                    Logger.e(bytes.length + "");
                    shareArticle(isTimeLine, url, title, desc, bytes);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    shareArticle(isTimeLine, url, title, desc, new byte[0]);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        } else {
            shareArticle(isTimeLine, url, title, desc, new byte[0]);
        }
    }

    /**
     * Wraps the url in a webpage message with the given title, description and thumbnail bytes,
     * and sends it to the timeline when isTimeLine is true, otherwise to a chat session.
     */
    public void shareArticle(final boolean isTimeLine, final String url, final String title, final String desc, byte[] thumbBytes) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = desc;
        message.thumbData = thumbBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    /**
     * Same as the byte-array overload, except that it first turns the given bitmap into a 100x100
     * JPEG.
     */
    public void shareArticle(final boolean isTimeLine, final String url, final String title, final String desc, Bitmap bitmap) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = desc;
        message.thumbData = compressBitmap(bitmap, 100, 100);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = message;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWXApi.sendReq(req);
    }

    /**
     * Scales to exactly width by height without keeping the aspect ratio, then JPEG-encodes at
     * quality 80; a null bitmap gives null.
     */
    private byte[] compressBitmap(Bitmap file, int width, int height) {
        Bitmap bitmap = null;
        if (file != null) {
            bitmap = Bitmap.createScaledBitmap(file, width, height, true);
        }
        if (bitmap == null) {
            return null;
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            return baos.toByteArray();
        }
    }

    /**
     * Appends the current time in milliseconds to the type, for example "webpage" at time 1000
     * gives "webpage1000", so requests made in different milliseconds get distinct transaction
     * tags.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Copies the server-supplied prepay fields into a PayReq along with this app's id and a fixed
     * package value; a null order is ignored.
     */
    public void pay(WxPay pay) {
        if (pay == null) return;
        Logger.e(pay.toString());
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = pay.partnerid;
        req.prepayId = pay.prepayid;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = pay.noncestr;
        req.timeStamp = pay.timestamp;
        req.sign = pay.sign;
        mWXApi.sendReq(req);
    }
}
