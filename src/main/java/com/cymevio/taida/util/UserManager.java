/*
 * A lazily created singleton that holds the signed-in user in memory and persists it with Prefser
 * in the private SharedPreferences file "user" under the key "pref_user". init must run first,
 * because every preference access goes through mContext; it restores a saved user and marks the
 * session logged in. login saves the user and sets the nickname, and logout drops the user, clears
 * the Prefser store and posts a LogoutEvent on EventBus. The push flag and the news-id set live in
 * the same store, so logging out also clears them. The profile getters read mUser and return null
 * or 0 when no user is held.
 */
package com.cymevio.taida.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.github.pwittchen.prefser.library.Prefser;
import com.cymevio.taida.entity.user.User;
import com.cymevio.taida.eventbus.LogoutEvent;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.orhanobut.logger.Logger;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class UserManager {

    private static UserManager sInstance = null;

    private Prefser mPrefser;

    private Context mContext = null;
    private boolean mIsLogined = false;
    private User mUser = null;

    private String nickname;

    private UserManager() {
    }

    public static UserManager getInstance() {
        // Created on first use.
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        final String userKey = "pref_user";
        // Gives null when no user was saved; the manager then stays logged out.
        mUser = getPrefser().get(userKey, User.class, null);
        if (mUser != null) {
            mIsLogined = true;
            setNickname(mUser.nickName);
            uploadDeviceToken();
        }
    }

    public void startLogin(Context context) {
        startLogin(context, false);
    }

    public void startLogin(Context context, boolean singleTop) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void login(User user, String accesstoken, boolean isThirdparty) {
        // A null user is ignored and leaves the current state as it was.
        if (user != null) {
            mIsLogined = true;
            // Sets mUser and writes it to preferences under "pref_user".
            saveUser(user);
            setNickname(user.nickName);
            uploadDeviceToken();
        }
    }

    public void logout() {
        mIsLogined = false;
        mUser = null;
        // Clears the store before the event is posted, so listeners already see no saved user.
        clearUserInfoInPref();
        EventBus.getDefault().post(new LogoutEvent());
    }


    private SharedPreferences getUserPreference() {
        // mContext is null until init runs, so calling this earlier throws NullPointerException.
        return mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private Prefser getPrefser() {
        // Built once, on first preference access.
        if (mPrefser == null) {
            mPrefser = new Prefser(getUserPreference());
        }
        return mPrefser;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    private void clearUserInfoInPref() {
        getPrefser().clear();
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public int getID() {
        // Returns 0 while no user is held.
        return mUser != null ? mUser.id : 0;
    }

    /**
     * The signed-in user's nickname, kept only in memory: handed over where the user is loaded
     * (init, login); "" when there is none.
     */
    public String getNickName() {
        return nickname != null ? nickname : "";
    }

    public String getPhoneNumber() {
        return mUser != null ? mUser.phoneNumber : null;
    }

    public String getPortrait() {
        return mUser != null ? mUser.portrait : null;
    }

    public String getSignature() {
        return mUser != null ? mUser.signature : null;
    }

    public String getName() {
        return mUser != null ? mUser.name : null;
    }

    public int getSex() {
        return mUser != null ? mUser.sex : 0;
    }

    public String getBirthDay() {
        return mUser != null ? mUser.birthday : null;
    }

    public int getProvinceID() {
        return mUser != null ? mUser.provinceid : 0;
    }

    public int getCityID() {
        return mUser != null ? mUser.cityid : 0;
    }

    public String getIDNum() {
        return mUser != null ? mUser.idnum : null;
    }

    public String getUnionUserId() {
        return mUser != null ? mUser.unionuserid : null;
    }

    public String getToken() {
        return mUser != null ? mUser.token : null;
    }

    public String getAuthorizedTypeid() {
        return mUser != null ? mUser.authorizedtypeid : null;
    }

    public void saveUser(User user) {
        if (user != null) {
            final String userKey = "pref_user";
            this.mUser = user;
            getPrefser().put(userKey, user);
        }
    }

    public User getUser() {
        return mUser;
    }

    public boolean getIsPush() {
        final String PUSH_KEY = "pref_user_push";
        // Defaults to true when no value has been stored.
        return getPrefser().get(PUSH_KEY, Boolean.class, true);
    }

    public void saveIsPush(final boolean isPush) {
        final String PUSH_KEY = "pref_user_push";
        Logger.e(isPush + "push");
        // The preference is written first, so the stored value reflects the request whatever the
        // push service reports.
        getPrefser().put(PUSH_KEY, isPush);
        // Enabling or disabling Umeng push runs on a new background thread; both callbacks are
        // empty, so a failure is not reported anywhere.
        new Thread(() -> {
            if (isPush) {
                PushAgent.getInstance(mContext).enable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                    }
                });
            } else {
                PushAgent.getInstance(mContext).disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                    }
                });
            }
        }).start();
    }

    public Set<Integer> getNewsSet() {
        // Gives a new empty HashSet when nothing is stored.
        return getPrefser().get("news_set", Set.class, new HashSet<>());
    }

    public void saveNewsSet(Set<Integer> set) {
        getPrefser().put("news_set", set);
    }

    private void uploadDeviceToken() {
    }

}
