package com.cymevio.taida.config;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cymevio.taida.util.UserManager;
import com.cymevio.taida.wxapi.WXApiConnector;
import com.galvino.library.Library;
import com.galvino.library.util.PreferencesUtil;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import tv.tok.TokTv;

/**
 * The application: sets up the base library, the user, WeChat, Umeng push and analytics and the
 * TokTv SDK, and keeps the current activity and the shared wait dialog.
 */
public class ClubApp extends Application {

    private static ClubApp instance;
    public static String versionName = "";

    private Activity currentActivity;
    private ProgressDialog progressBar;

    public static ClubApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TokTv.onAttachBaseContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.getMessage());
        }
        Library.init(this);
        // Must run before anything that touches preferences.
        UserManager.getInstance().init(this);
        WXApiConnector.getInstance().init(this);

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                PreferencesUtil.putPreferences(ClubConfig.DEVICE_TOKEN, deviceToken);
                TokTv.setPushDeviceToken(ClubApp.this, deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.e("umeng push register failed: " + s + " " + s1);
            }
        });
        // a TokTv push (its extras) goes to the SDK, which shows it; the others as Umeng shows them
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage message) {
                if (!TokTv.onPushReceived(context, message.extra)) {
                    super.handleMessage(context, message);
                }
            }
        });

        TokTv.onApplicationCreate(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public ProgressDialog getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressDialog progressBar) {
        this.progressBar = progressBar;
    }
}
