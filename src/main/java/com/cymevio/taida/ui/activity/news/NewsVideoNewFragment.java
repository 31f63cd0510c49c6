/*
 * Shows a pull-to-refresh list of news items that it loads page by page through RestClient's news
 * service. onCreateView wires up the list view and calls initWidget, which sets the layout manager
 * and adapter and fetches the first page. A header pull sets nextPage back to 1 and fetches again
 * with the shared list cleared, while a footer pull moves to the next page and appends. Each pull
 * waits 1.5 seconds on a Handler and checks the network before fetching, and responses are
 * delivered on the main thread, bound to the fragment's lifecycle.
 */
package com.cymevio.taida.ui.activity.news;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.news.News;
import com.cymevio.taida.entity.news.NewsList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.news.NewsVideoAdapter;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewsVideoNewFragment extends RxFragment implements PullBaseView.OnRefreshListener{

    private View view;
    LinearLayoutManager linearLayoutManager;
    PullRecyclerView news_video_rec;
    /**
     * Picks whether the next fetch appends to newsList (footer pull) or replaces it (header pull),
     * and is passed to getData as its argument.
     */
    private boolean isAddMore = false;
    /**
     * The page number sent with the next request starts at 1. A footer pull raises it and a failed
     * request lowers it, so 2 becomes 3 on the pull and returns to 2 if that request fails.
     */
    private int nextPage = 1;
    /**
     * Holds every item fetched since the last reset, and the adapter receives this whole list
     * after each page that is not empty.
     */
    List<News> newsList;
    private NewsVideoAdapter newsVideoAdapter;

    public static NewsVideoNewFragment getInstence(){
        return new NewsVideoNewFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news_video, container, false);
        news_video_rec = (PullRecyclerView) view.findViewById(R.id.news_video_rec);
        news_video_rec.setOnRefreshListener(this);
        initWidget();
        return view;
    }

    public void initWidget(){
        linearLayoutManager = new LinearLayoutManager(getContext());
        newsVideoAdapter = new NewsVideoAdapter(getActivity());
        newsList = new ArrayList<News>();
        news_video_rec.setLayoutManager(linearLayoutManager);
        news_video_rec.setAdapter(newsVideoAdapter);

        // newsList was created two lines above, so this check always passes and page 1 is loaded
        // at once without appending.
        if(newsList!=null){
            getData(isAddMore);
        }
    }

    private void getData(final boolean isAddMore){
        // On a refresh the collected items are dropped before the request, so the new first page
        // replaces them.
        if(!isAddMore){
            newsList.clear();
        }
        RestClient.getInstance().getNewsService().getNews(4,10,nextPage,true)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.bindToLifecycle())
        .subscribe(new Action1<NewsList>() {
            @Override
            public void call(NewsList r) {
                // An empty page leaves both the list and the adapter unchanged, but nextPage keeps
                // its raised value.
                if (r.list.size() != 0) {
                    newsList.addAll(r.list);
                    newsVideoAdapter.addDatas(newsList);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Undoes the footer pull's increment so that the same page is requested next time;
                // after a failed header pull it takes nextPage from 1 to 0.
                nextPage--;
                Logger.e(Log.getStackTraceString(throwable));
            }
        });
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // The refresh indicator is closed when the delay ends, whether or not a fetch started, and
        // it does not wait for the response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtil.checkNetworkConnection(getActivity())) {
                    nextPage = 1;
                    isAddMore = false;
                    getData(isAddMore);
                } else {
                    ToastUtil.toast("网络错误");
                }
                news_video_rec.onHeaderRefreshComplete();
            }
        }, 1500L);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtil.checkNetworkConnection(getActivity())) {
                    nextPage ++;
                    isAddMore = true;
                    getData(isAddMore);
                } else {
                    ToastUtil.toast("网络错误");
                }
                news_video_rec.onFooterRefreshComplete();
            }
        }, 1500L);
    }
}
