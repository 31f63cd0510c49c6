package com.cymevio.taida.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.util.UserManager;

import java.util.HashMap;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows a page ("web_url") under a title ("web_title"). For a news item ("is_news") it counts the
 * read, marks the item read and returns it with its list "position" as the result.
 */
public class BaseWebViewActivity extends BaseFragmentActivity {

    private News news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        Intent intent = getIntent();
        setCommonTitle(intent.getStringExtra("web_title"));
        findViewById(R.id.common_left_lLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(intent.getStringExtra("web_url"));

        news = (News) intent.getSerializableExtra("news");
        if (intent.getBooleanExtra("is_news", false) && intent.hasExtra("news_id")) {
            int newsId = intent.getIntExtra("news_id", 0);
            Set<Integer> read = UserManager.getInstance().getNewsSet();
            read.add(newsId);
            UserManager.getInstance().saveNewsSet(read);
            RestClient.getInstance().getNewsService().postNewsReadTimes(newsId, new HashMap<String, String>())
                    .flatMap(o -> RestClient.getInstance().getNewsService().getNewsById(newsId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(this::handleNews, Throwable::printStackTrace);
        }
    }

    final void handleNews(News updated) {
        if (news != null && updated != null) {
            news.readTimes = updated.readTimes;
        }
    }

    @Override
    public void finish() {
        if (news != null) {
            Intent data = new Intent();
            data.putExtra("news", news);
            data.putExtra("position", getIntent().getIntExtra("position", 0));
            data.putExtra("type", getIntent().getIntExtra("type", 0));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
