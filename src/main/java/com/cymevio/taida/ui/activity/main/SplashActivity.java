/*
 * Shows a splash screen that either plays a cached start advert with a skip countdown or moves
 * straight on to MainActivity. On create it requests config values into ClubConfig. A background
 * thread waits two seconds and then requests the start advert. With a picture URL, the image last
 * stored in the "SplashImg" preferences is shown while a new URL is downloaded with Picasso and
 * stored as Base64 JPEG for the next launch. Without an advert, or with no stored image, the views
 * are hidden and MainActivity opens after half a second. The countdown, the skip button and a
 * click on the ad image each end the splash by starting the next activity and finishing.
 */
package com.cymevio.taida.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.galvino.library.util.CheckUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.ConfigEntity;
import com.cymevio.taida.entity.news.StartAdvert;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 闪屏
 **/
public class SplashActivity extends BaseActivity {
    /**
     * Filled by the generated ViewBinder from the layout; both views stay null until binding has
     * run.
     */
    @Bind(R.id.btGo)
    Button btGo;
    @Bind(R.id.flHead)
    ImageView flHead;
    /**
     * URL of the image last saved by saveDrawable, read from the "oldKey" entry; it is empty when
     * nothing has been stored yet.
     */
    private String oldKey;
    /**
     * 倒计时
     */
    private int count = 3;
    /**
     * Runs the countdown task; inentToMain cancels it and sets it to null, and handerImg creates a
     * new one only in that null case.
     */
    private Timer timer = new Timer();
    private ThreadToMain threadToMain;


    /**
     * Each tick lowers count and shows it on the skip button. Scheduled with a 1000 ms delay and
     * period, count 3 shows 2 after one second, 1 after two and 0 after three, when MainActivity
     * opens.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so view updates and navigation are posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    count--;
                    btGo.setText("跳过 " + count);
                    if (count <= 0) {
                        // Stops further ticks so the next activity is not started again once count
                        // is at or below zero.
                        timer.cancel();
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }
            });
        }
    };
    /**
     * Created in onCreate; its pending callbacks are removed on skip and in onDestroy.
     */
    Handler handler;
    private DelayThead delayThead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Config is fetched on the io scheduler and delivered on the main thread, tied to the
        // activity lifecycle through bindToLifecycle.
        RestClient.getInstance().getDataService().getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(this::handleData, this::handleError);
        new DelayThead().start();
        handler = new Handler();
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap starts MainActivity once.
        RxView.clicks(btGo)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The countdown is stopped first so its task cannot start MainActivity a
                        // second time after this click.
                        timer.cancel();
                        handler.removeCallbacksAndMessages(null);
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                });

    }

    /**
     * Continues with the advert only when errCode is 0 and the picture URL is non-empty. Every
     * other case, including a null advert or tag, goes to inentToMain.
     */
    private void handerImg(StartAdvert startAdvert) {
        if (startAdvert != null && startAdvert.getErrCode() == 0) {
            if (startAdvert.getTag() != null && !CheckUtil.isEmpty(startAdvert.getTag().getStartPictureUrl())) {
                if (timer == null)
                    timer = new Timer();
                // The first tick comes one second after scheduling, then one each second.
                timer.schedule(task, 1000, 1000);
                loadAdImage(startAdvert.getTag().getStartPictureUrl());
                // The image becomes clickable only when the advert has an action URL to open.
                if (!CheckUtil.isEmpty(startAdvert.getTag().getPictureActionUrl())) {
                    jumpToAdInfo();
                }
            } else {
                inentToMain();
            }
        } else {
            inentToMain();
        }

    }

    /**
     * 点击广告跳转
     */
    private void jumpToAdInfo() {
        // Cancelling the countdown keeps the task from opening MainActivity over the advert page.
        flHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent intent = new Intent(SplashActivity.this, SplashAdvertActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void loadAdImage(String imgUrl) {
        // Mode 0 is MODE_PRIVATE, the same preferences file that saveDrawable writes.
        oldKey = getSharedPreferences("SplashImg", 0).getString("oldKey", "");
        if (!CheckUtil.isEmpty(oldKey)) {
            btGo.setVisibility(View.VISIBLE);
            flHead.setVisibility(View.VISIBLE);
            // The stored image is shown at once. When the server URL differs, the new one is only
            // downloaded and stored, so it appears on the next launch. Example: stored A, server B
            // gives A now and B next time.
            flHead.setImageDrawable(loadDrawable(oldKey));
            if (!oldKey.equals(imgUrl)) {
                loadNetImage(imgUrl);
            }
            Logger.e("加载缓存");
        } else {
            // With nothing stored yet, the image is fetched only to cache it, and inentToMain
            // hides the views and cancels the countdown that handerImg started.
            loadNetImage(imgUrl);
            inentToMain();
        }
    }

    private void loadNetImage(String key) {
        Logger.e("加载网络");
        // Off-screen view used only as a Picasso target, so the decoded bitmap can be read back
        // and saved.
        ImageView imageView = new ImageView(this);
        Picasso.with(this).load(key).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Waits 100 ms on the main thread before reading the loaded drawable and saving it
                // under its URL.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transForm(imageView, key);
                    }
                }, 100);
            }

            @Override
            public void onError() {
                // A failed download hides the ad image; any stored image stays in preferences.
                flHead.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the ad views, stops and drops the timer, then hands navigation to a thread that waits
     * 500 ms.
     */
    private void inentToMain() {
        btGo.setVisibility(View.GONE);
        timer.cancel();
        timer = null;
        flHead.setVisibility(View.GONE);
        threadToMain = new ThreadToMain();
        threadToMain.start();
    }


    class ThreadToMain extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取出已加载图片的Bitmap并存储
     *
     * @param imageView 已加载图片的ImageView
     * @param key       图片地址
     */
    private void transForm(ImageView imageView, String key) {
        // Casts to BitmapDrawable, so the view must hold the bitmap drawable Picasso set in
        // onSuccess.
        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        Bitmap b = bd.getBitmap();
        saveDrawable(b, key);
    }

    /**
     * An empty list leaves ClubConfig unchanged. "TeamId" and "CurrentYear" values are parsed as
     * int, and a repeated key keeps the last value.
     */
    final void handleData(List<ConfigEntity> configEntities) {
        if (configEntities.size() != 0) {
            Observable.from(configEntities).subscribe(temp -> {
                if ("TeamId".equals(temp.key)) {
                    ClubConfig.HomeClubID = Integer.parseInt(temp.value);
                }
                //当前年份
                if ("CurrentYear".equals(temp.key)) {
                    Logger.e("CurrentYear" + temp.value);
                    ClubConfig.year = Integer.parseInt(temp.value);
                }
            });
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
    }

    /**
     * Only logged, so ClubConfig keeps whatever values it held before.
     */
    final void handleError(Throwable throwable) {
        Logger.d(Log.getStackTraceString(throwable));
    }

    @Override
    protected boolean isRelayout() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the splash from being dismissed with back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        threadToMain = null;
    }

    /**
     * 存储图片
     *
     * @param bitmap
     * @param key
     */
    private void saveDrawable(Bitmap bitmap, String key) {
        //read bitmap to ByteArrayOutputStream
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG quality 50 keeps the Base64 string stored in preferences smaller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);

        //transform ByteArrayOutputStream to String
        String encode = new String(Base64.encodeToString(output.toByteArray(), Base64.DEFAULT));

        //save encode string to SharedPreferences
        SharedPreferences.Editor sp = getSharedPreferences("SplashImg", Context.MODE_PRIVATE).edit();
        // Clearing and committing first removes the previous image and key, so the file holds only
        // one image at a time.
        sp.clear().commit();
        sp.putString(key, encode);
        // Points at the entry just written; loadAdImage and the advert error path read it on the
        // next launch.
        sp.putString("oldKey", key);
        sp.commit();
    }

    /**
     * 取得图片
     *
     * @param key
     * @return
     */
    private Drawable loadDrawable(String key) {
        //load encode string from SharedPreferences
        SharedPreferences loadSP = getSharedPreferences("SplashImg", Context.MODE_PRIVATE);
        // The key is the image URL used by saveDrawable; a missing entry reads as an empty string.
        String Decode = loadSP.getString(key, "");

        //change encode string to input stream
        ByteArrayInputStream in = new ByteArrayInputStream(Base64.decode(Decode.getBytes(), Base64.DEFAULT));

        //save input stream to drawable
        return Drawable.createFromStream(in, "");
    }

    /**
     * Sleeps two seconds before requesting the advert, which gives the splash its minimum display
     * time. On success it passes the result to handerImg; on failure it shows the stored image
     * with a countdown, or goes to MainActivity when nothing is stored.
     */
    class DelayThead extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(2000);
                RestClient.getInstance().getNewsService().getStartAdvert()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(SplashActivity.this.bindToLifecycle())
                        .subscribe(new Action1<StartAdvert>() {
                            @Override
                            public void call(StartAdvert startAdvert) {
                                handerImg(startAdvert);
                            }
                        }, throwable -> {
                            Logger.e(throwable.getMessage());
                            oldKey = getSharedPreferences("SplashImg", 0).getString("oldKey", "");
                            if (!CheckUtil.isEmpty(oldKey)) {
                                // Reuses the same task and timer that the success path would
                                // schedule.
                                timer.schedule(task, 1000, 1000);
                                btGo.setVisibility(View.VISIBLE);
                                flHead.setVisibility(View.VISIBLE);
                                flHead.setImageDrawable(loadDrawable(oldKey));
                            } else {
                                inentToMain();
                            }

                        });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
