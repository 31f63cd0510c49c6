/*
 * Shows one paged category of news in a pull-to-refresh list, with each subclass picking the
 * category through setType. initWidget binds the views and registers this fragment as the list
 * listener; initData then loads page 1 through fetchData and wires the floating button to
 * onRefresh. Page-1 results replace the list and cache in handleData, while onLoadMore requests
 * the following page and appends it to newsListCache. finishRefresh and finishLoadMore set hint
 * texts and, after a delay, call onLoad, which re-enables both pull directions and resets isfirst;
 * setRead redraws one row when the detail screen returns.
 */
package com.cymevio.taida.ui.activity.news;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.Advert;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.entity.news.NewsList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.home.NewsAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract  class NewsBaseFragment extends BaseFragment   implements XListView.IXListViewListener{
    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;
    @Bind(R.id.xlNews)
    XListView xlNews;
    @Bind(R.id.btnRetry)
    Button btnRetry;
    /**
     * Page of the last loaded result; fetchData resets it to 1, and onLoadMore pre-increments it
     * before the request and steps it back if that request fails.
     */
    int nextPage = 1;
    /**
     * Category id sent with every request; it is read from setType in initWidget.
     */
    int type;
    NewsAdapter adapter;
    @Bind(R.id.fab)
    ImageButton fab;
    /**
     * Cleared only by the floating button just before it calls onRefresh, and set again by onLoad;
     * it decides whether a refresh disables pull-to-load and whether finishRefresh animates
     * tv_reflash_bg.
     */
    boolean isfirst = true;
    @Bind(R.id.tv_reflash_bg)
    TextView tv_reflash_bg;
    /**
     * Rows shown so far; after a refresh it is the very list object from the response, so
     * load-more appends to that object.
     */
    List<News> newsListCache = new ArrayList<>();
    protected MenuItem refreshItem;

    public abstract int setType();

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, null);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        // The category id is read once here, so every request from this fragment uses the same
        // one.
        type = setType();
        ButterKnife.bind(this, root);
        // A retry passes true, so a second failure shows the error state again.
        btnRetry.setOnClickListener(v -> fetchData(true));
        xlNews.setPullRefreshEnable(true);
        xlNews.setPullLoadEnable(true);
        xlNews.setAutoLoadEnable(false);
        // This fragment receives the list's onRefresh and onLoadMore callbacks.
        xlNews.setXListViewListener(this);
        xlNews.setRefreshTime(getTime());
    }

    @Override
    public void initData() {
            super.initData();
            // The initial load counts as a first load, so a failure swaps the whole view to the
            // error state; DoReflesh needs fab to be bound already.
            fetchData(true);
            DoReflesh();

    }

    private void fetchData(final boolean isFirst) {
        // Every refresh starts over at page 1, so the next load-more asks for page 2.
        nextPage = 1;
        if (!isNetworkConnected(getContext())) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.GONE);
        }
        // The full-screen loading state is shown only when the header state is 0; otherwise the
        // current content stays visible while the request runs.
        if (xlNews.mHeader.mState == 0) {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
        RestClient.getInstance().getNewsService().getNews(type, 10, 1, true);
        // Requests 10 items of page 1 for this category on the io scheduler and handles the
        // outcome on the main thread; bindToLifecycle ties the subscription to this fragment's
        // lifecycle so the callbacks stop once it ends.
        RestClient.getInstance().getNewsService().getNews(type, 10, 1, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<NewsList>bindToLifecycle()).subscribe(new Action1<NewsList>() {
            @Override
            public void call(NewsList newsList) {
                handleData(newsList);
                fab.clearAnimation();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable, isFirst);
            }
        });
    }

    private void handleData(NewsList newsList) {
        // A null or empty list shows the empty state but still ends the refresh below, leaving any
        // earlier adapter in place.
        if (newsList.list == null || newsList.list.size() == 0) {
            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        } else {
            // Both the cache and the new adapter are built from this response list, dropping any
            // pages loaded earlier.
            newsListCache = newsList.list;
            multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            adapter = new NewsAdapter(activity, newsList.list);
            xlNews.setAdapter(adapter);
            // The click listener is set again on each refresh; it reads the adapter field at click
            // time, so it uses the newest adapter.
            xlNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // List positions are shifted down by one before the lookup, so row 1 maps to
                    // data item 0; the same shifted index goes into the position extra that
                    // setRead later uses.
                    Observable.just(adapter.getDataItem(position - 1)).subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object object) {

                            if(object instanceof News){
                                News news=(News)object;
                                Intent intent=new Intent(getActivity(), BaseWebViewActivity.class);
                                intent.putExtra("web_title","新闻详情");
                                intent.putExtra("is_news",true);
                                intent.putExtra("web_url",news.links);
                                intent.putExtra("news_id",news.id);
                                intent.putExtra("is_news",true);
                                intent.putExtra("news",news);
                                intent.putExtra("position",position-1);
                                intent.putExtra("type",type);
                                // Started from the host activity with request code 101, so the
                                // result arrives there; setRead acts only on that code and on the
                                // news and position extras put here.
                                getActivity().startActivityForResult(intent, 101);
                            }else if(object instanceof Advert){
                                Advert advert=(Advert)object;
                                Intent intent=new Intent(getActivity(), BaseWebViewActivity.class);
                                intent.putExtra("is_news",true);
                                intent.putExtra("web_title","广告");
                                intent.putExtra("web_url",advert.links);
                                startActivity(intent);
                            }
                        }
                    });

                }
            });
        }
        finishRefresh(true);
    }

    private void handleError(Throwable throwable, boolean isFirst) {
        fab.clearAnimation();
        fab.setVisibility(View.GONE);
        Logger.d(Log.getStackTraceString(throwable));
        // Only a first load or a retry replaces the screen with the error state; pull or button
        // refresh failures keep the rows that are shown.
        if (isFirst)
            multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        finishRefresh(false);
    }

    private String getTime() {
        // Formats the current time as two-digit year, month and day plus 24-hour hours and
        // minutes, for the list's last-refresh label.
        return new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // A pull refresh, where isfirst is still true, blocks pull-to-load until onLoad; a refresh
        // started from the floating button leaves it enabled.
        if (isfirst == true) {
            xlNews.setPullLoadEnable(false);
        } else {
            xlNews.setPullLoadEnable(true);

        }
        // Passing false keeps existing content visible if this refresh fails.
        fetchData(false);
    }

    private void finishRefresh(final boolean isSuccess) {
        // tv_reflash_bg is animated only for refreshes started from the floating button; for any
        // other refresh it is just hidden.
        if (isfirst) {
            tv_reflash_bg.setVisibility(View.GONE);
        } else {
            if (isSuccess) {
                // Scales the height from half to full while the width stays at 1, over 400 ms.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.5f, 1.0f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(400);
                tv_reflash_bg.setAnimation(animation);
                // One second later the list is reset, and the banner shrinks back to half height
                // and is hidden.
                xlNews.mHeader.mHintTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.5f);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setDuration(400);
                        tv_reflash_bg.setAnimation(animation);
                        tv_reflash_bg.setVisibility(View.GONE);
                    }
                }, 1000);

            } else {
                ToastUtil.toast("加载失败");
                tv_reflash_bg.setVisibility(View.GONE);
            }
        }
        // Only when the header state is 2 does this part set a hint and schedule onLoad after one
        // second; the failure branch writes its hint into the footer rather than the header.
        if (xlNews.mHeader.mState == 2) {
            fab.clearAnimation();
            if (isSuccess) {
                xlNews.mHeader.mHintTextView.setText("刷新成功");
                xlNews.mHeader.mHintTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);

            } else {
                xlNews.mFooterView.mHintView.setText("加载失败");
                fab.clearAnimation();
                xlNews.mFooterView.mHintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Pull refresh is off while a page loads, so a pull cannot reset nextPage mid-request;
        // onLoad turns it back on.
        xlNews.setPullRefreshEnable(false);
        // The pre-increment means a fragment on page 1 asks for page 2; scheduling and lifecycle
        // binding match fetchData.
        RestClient.getInstance().getNewsService().getNews(type, 10, ++nextPage, true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<NewsList>bindToLifecycle()).subscribe(new Action1<NewsList>() {
            @Override
            public void call(NewsList newsList) {
                if (newsList.list != null && newsList.list.size() != 0) {
                    newsListCache.addAll(newsList.list);
                    // The adapter is handed the whole accumulated cache, not just the new page,
                    // together with an empty advert list.
                    adapter.dataChage(newsListCache,new ArrayList<Advert>());
                    finishLoadMore(true, newsList.hasNext);
                } else {
                    // An empty page still counts as success, and hasNext from the response picks
                    // the footer hint.
                    finishLoadMore(true, newsList.hasNext);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Steps the page back so the next load-more asks for the same page again.
                nextPage--;
                Logger.d(Log.getStackTraceString(throwable));
                finishLoadMore(false, false);
            }
        });
    }

    private void finishLoadMore(final boolean isSuccess, boolean hasNext) {
        // Updates here run only when the footer state is 2; each branch sets a hint and resets the
        // list two seconds later.
        if (xlNews.mFooterView.mState == 2) {
            if (isSuccess) {
                if (hasNext) {
                    xlNews.mFooterView.mHintView.setText("加载成功");
                } else {
                    xlNews.mFooterView.mHintView.setText("没有更多信息了");
                }
                xlNews.mFooterView.mHintView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 2000);
            } else {
                // Without a usable network a toast is shown before the same footer hint and
                // delayed reset.
                if (!isNetworkConnected(getContext())) {
                    ToastUtil.toast("请检查您的网络设置");
                    xlNews.mFooterView.mHintView.setText("加载失败");
                    xlNews.mFooterView.mHintView.postDelayed(() -> onLoad(), 2000);
                } else {
                    xlNews.mFooterView.mHintView.setText("加载失败");
                    xlNews.mFooterView.mHintView.postDelayed(() -> onLoad(), 2000);
                }
            }
        }
    }

    private void onLoad() {
        // Re-enables both pull directions that onRefresh and onLoadMore may have turned off, ends
        // both indicators and stamps the refresh time.
        xlNews.setPullLoadEnable(true);
        xlNews.setPullRefreshEnable(true);
        xlNews.stopRefresh();
        xlNews.stopLoadMore();
        xlNews.setRefreshTime(getTime());
        isfirst = true;
    }


    /**
     * Receives the detail screen's result as forwarded by NewsFragment; with request code 101,
     * non-null data, an existing adapter and a news extra, it redraws the row at the position
     * extra, which defaults to 0.
     */
    public void setRead(int requestCode,int resultCode,Intent data){
        if (requestCode == 101){
            if(data!=null){
                if(adapter!=null){
                    News news=(News)data.getSerializableExtra("news");
                    if(news!=null){
                        adapter.refreshForOneItem(data.getIntExtra("position",0),xlNews,news,1);
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * whether the active network reports itself available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Must run after the views are bound, since it touches fab; a tap marks the refresh as
     * button-started and then runs onRefresh.
     */
    public void DoReflesh() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation refresh_animation = AnimationUtils.loadAnimation(getContext(), R.anim.tip);
                refresh_animation.setInterpolator(new LinearInterpolator());
                isfirst = false;
                onRefresh();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        fab.clearAnimation();
        multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }
}
