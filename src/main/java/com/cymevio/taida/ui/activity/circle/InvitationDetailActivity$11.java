/*
 * Handles taps from the invitation-detail list adapter on behalf of InvitationDetailActivity. A
 * reply tap opens NotificationReplyDetailActivity with the page url, the lock flag and the reply
 * itself. An avatar tap first checks the login token through RestClient's user service on an IO
 * thread. The result returns on the main thread to iconClickResult, which opens login, broadcasts
 * and closes, or opens another user's page; failures go to iconClickError. The request is composed
 * with the activity's bindToLifecycle, so the activity's lifecycle can end it.
 */
package com.cymevio.taida.ui.activity.circle;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.OtherUserActivity;
import com.cymevio.taida.ui.adapter.circle.InvitationDetailAdapter;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class InvitationDetailActivity$11 implements InvitationDetailAdapter.InvitationListener {
    /**
     * Every method here reaches the activity's fields (url, islockInvitation, mInputMethodManager,
     * emojiLayout) through this reference.
     */
    final /* synthetic */ InvitationDetailActivity activity;

    InvitationDetailActivity$11(InvitationDetailActivity invitationDetailActivity) {
        this.activity = invitationDetailActivity;
    }

    @Override // com.cymevio.taida.ui.adapter.circle.InvitationDetailAdapter.InvitationListener
    public void ItemOnClick(CircleDetailEntity.Data.Replies.RepliesData repliesData) {
        // A reply whose user or user id is empty is ignored, so tapping such a row opens nothing.
        if (!CheckUtil.isEmpty(repliesData.user) && !CheckUtil.isEmpty(repliesData.user.userId)) {
            Intent intent = new Intent(this.activity, NotificationReplyDetailActivity.class);
            intent.putExtra("intent_type", 1002);
            intent.putExtra("url", this.activity.url);
            intent.putExtra("islock", this.activity.islockInvitation);
            // The preference is written before the new screen starts, so it is already stored when
            // that screen launches.
            PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, 2001);
            intent.putExtra("intent_entity", repliesData);
            this.activity.startActivity(intent);
        }
    }

    @Override // com.cymevio.taida.ui.adapter.circle.InvitationDetailAdapter.InvitationListener
    public void IconClick(String str) {
        // Writes the activity-wide static CheckStatus before sending the request; every instance
        // of the activity shares that field.
        InvitationDetailActivity.CheckStatus = "401";
        // Sends an empty parameter map to checkToken, runs the call on Schedulers.io(), delivers
        // the outcome on the main thread where UI work is allowed, and ties it to the activity's
        // lifecycle. The tapped id travels with the result action.
        RestClient.getInstance().getUserService().checkToken(new HashMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.activity.bindToLifecycle()).subscribe(InvitationDetailActivity$11$$Lambda$1.lambdaFactory$(this, str), InvitationDetailActivity$11$$Lambda$2.lambdaFactory$(this));
    }

    final /* synthetic */ void iconClickResult(String str, BaseEntity baseEntity) {
        // Any non-zero errCode counts as a failed token check. A re-login toast is shown, the
        // keyboard is hidden and LoginActivity opens, without looking at the stored id.
        if (baseEntity.errCode != 0) {
            ToastUtil.toast("请重新登录");
            this.activity.mInputMethodManager.hideSoftInputFromWindow(this.activity.emojiLayout.getWindowToken(), 0);
            this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
        } else if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            this.activity.mInputMethodManager.hideSoftInputFromWindow(this.activity.emojiLayout.getWindowToken(), 0);
            this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
        } else if (str.equals(UserManager.getInstance().getUnionUserId())) {
            Intent intent = new Intent();
            intent.setAction("UserFragment");
            this.activity.sendBroadcast(intent);
            this.activity.finish();
        } else {
            Intent intent2 = new Intent(this.activity, OtherUserActivity.class);
            // Any other id is put into the extra as a string.
            intent2.putExtra("userId", "" + str);
            this.activity.startActivity(intent2);
        }
    }

    final /* synthetic */ void iconClickError(Throwable th) {
        // The full stack trace goes to the logger, while the user sees only a short network-error
        // toast (0 is Toast.LENGTH_SHORT).
        Logger.d(Log.getStackTraceString(th));
        Toast.makeText(this.activity, "网络错误", 0).show();
    }
}
