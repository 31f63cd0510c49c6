/*
 * Opens the start advert's action page after the splash image is clicked. After initWidget it
 * requests the advert again and loads its action URL into the WebView, with the stored device
 * token appended as a query parameter. The header back button and the back key both open
 * MainActivity and finish this screen.
 */
package com.cymevio.taida.ui.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.news.StartAdvert;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.orhanobut.logger.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 开屏广告
 */
public class SplashAdvertActivity extends BaseFragmentActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_advert);
        webView = (WebView) findViewById(R.id.wb);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        inidData();

    }

    /**
     * 请求接口
     */
    private void inidData() {
        RestClient.getInstance().getNewsService().getStartAdvert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new Action1<StartAdvert>() {
                    @Override
                    public void call(StartAdvert startAdvert) {
                        // When the advert, its tag or the action URL is missing, nothing is loaded
                        // and the WebView stays empty.
                        if (startAdvert != null && startAdvert.getTag() != null && !CheckUtil.isEmpty(startAdvert.getTag().getPictureActionUrl())) {
                            String advertUrl = startAdvert.getTag().getPictureActionUrl();
                            handerData(advertUrl);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    /**
     * 加载HTML5的连接
     *
     * @param advertUrl
     */
    private void handerData(String advertUrl) {

        initWebView(advertUrl);

    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to another app.
            view.loadUrl(url);
            return true;
        }
    }

    private void initWebView(String url) {
        String deviceToken = PreferencesUtil.getPreferences(ClubConfig.DEVICE_TOKEN, "");

        webView.getSettings().setJavaScriptEnabled(true);
        // The token defaults to an empty string, so with none stored the URL ends in
        // "?deviceToken=".
        webView.loadUrl(url + "?deviceToken=" + deviceToken);
        webView.setWebViewClient(new MyWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and higher, mixed content is allowed, so http resources load inside https
            // pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        this.setCommonTitleColor(Color.WHITE);
        this.setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashAdvertActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then MainActivity opens, so back leads to the main
        // screen.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
