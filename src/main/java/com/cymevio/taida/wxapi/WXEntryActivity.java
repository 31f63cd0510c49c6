/*
 * Receives results from the WeChat app. Each intent the activity is started with, or is
 * re-delivered, goes to the SDK's handleIntent, which calls back onReq or onResp. On a successful
 * authorization, the code is exchanged for an access token, and the token's openid and unionid
 * then drive a third-party login on the app's server. Login and share outcomes are shown as
 * toasts, after which the activity finishes. A BehaviorSubject fed from each lifecycle callback
 * lets RxLifecycle end the network chain at the event that matches the last one emitted. The
 * layout is an empty transparent view, and back presses do nothing.
 */
package com.cymevio.taida.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.eventbus.LoginEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.UserService;
import com.cymevio.taida.net.service.WXService;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;
import com.trello.rxlifecycle.RxLifecycle;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, ActivityLifecycleProvider {

    /**
     * Keeps the latest lifecycle event and replays it to new subscribers, which is what
     * bindToLifecycle pairs with a closing event.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private String shareOn;
    private boolean isTopicShare;
    private String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("WXEntryActivity");
        // Emitted before handleIntent below, so any chain bound during that call already has a
        // lifecycle event to pair with.
        this.lifecycleSubject.onNext(ActivityEvent.CREATE);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setContentView(layout);
        // Dispatches the launching intent with this activity as the handler; this needs
        // WXApiConnector.init to have run so that the API object exists.
        WXApiConnector.getInstance().getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.lifecycleSubject.onNext(ActivityEvent.DESTROY);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes a re-delivered intent to the SDK the same way onCreate does.
        WXApiConnector.getInstance().getIWXAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d("onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d("errCode:%s, errStr:%s, transaction:%s, openID:%s", baseResp.errCode, baseResp.errStr, baseResp.transaction, baseResp.openId);
        // Only authorization and send-message responses are handled here; any other response type
        // does nothing.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (baseResp instanceof SendAuth.Resp) {
                            String code = ((SendAuth.Resp) baseResp).code;
                            WXService wxService = RestClient.getInstance().getWXService();
                            UserService userService = RestClient.getInstance().getUserService();
                            WaitProgressDialog.showProgressBar("", false);
                            // Exchanges the code for a token, then logs in with provider type "1"
                            // and the token's ids and tokens. The network work runs on io and the
                            // results arrive on the main thread. Each of the two handlers
                            // dismisses the progress dialog shown just above.
                            wxService.getWXAccessToken(WXApiConnector.APP_ID, WXApiConnector.APP_SECRET, code)
                                    .compose(this.<WxAccessTokenEntity>bindToLifecycle())
                                    .flatMap(entity -> userService.loginByThirdParty("1", entity.openid, entity.unionid, entity.access_token, entity.refresh_token, new HashMap<>()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity -> handleRequestLogin(entity), throwable -> handleError(throwable));
                        }
                        break;
                    // A canceled or failed authorization closes the activity without any message.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // A successful share shows a toast; every outcome then closes the activity.
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }
    }

    /**
     * A nonzero server errCode shows the server's message. A zero errCode with a User in tag
     * stores the user and token, then posts LoginEvent so other screens can react. A zero errCode
     * with no user shows a generic failure. Every branch finishes the activity.
     */
    final void handleRequestLogin(BaseEntity entity) {
        WaitProgressDialog.dismissProgressBar();
        if (entity.errCode != 0) {
            Toast.makeText(this, entity.message, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            User user = (User) entity.tag;
            if (user != null) {
                UserManager.getInstance().login(user, user.token, false);
                Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
                finish();
                // Zero-duration transition so the transparent activity closes without any
                // animation.
                overridePendingTransition(0, 0);
                EventBus.getDefault().post(new LoginEvent());
            } else {
                Toast.makeText(this, "登录失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Receives an error from either request in the chain, logs its stack trace, dismisses the
     * dialog, shows a network-error toast and closes without animation.
     */
    final void handleError(Throwable throwable) {
        Logger.d(Log.getStackTraceString(throwable));
        WaitProgressDialog.dismissProgressBar();
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return this.lifecycleSubject.asObservable();
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilActivityEvent(this.lifecycleSubject, event);
    }

    @Override
    public final <T> Observable.Transformer<T, T> bindToLifecycle() {
        // Ends the chain at the event that matches the last one emitted, for example DESTROY after
        // CREATE or STOP after PAUSE.
        return RxLifecycle.bindActivity(this.lifecycleSubject);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Emitted before super, so subscribers bound until PAUSE are cut before the activity
        // actually pauses; onStop follows the same order.
        this.lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        this.lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    /**
     * Back presses are swallowed, so the activity only closes through the finish calls in the
     * response paths.
     */
    @Override
    public void onBackPressed() {

    }
}
