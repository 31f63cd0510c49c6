/*
 * Lists the videos of one match inside a MultiStateView that switches between loading, content,
 * empty and error. fetchData requests getLeagueVideo for a match id on the io scheduler, handles
 * the reply on the main thread and is bound to the fragment's lifecycle. It runs from initData,
 * the retry button, each event carrying a message and each time the fragment is shown again. The
 * id field starts from the "id" argument and is replaced by each non-null event message. Tapping a
 * video opens its url in BaseWebViewActivity.
 */
package com.cymevio.taida.ui.activity.competition;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.MatchVideo;
import com.cymevio.taida.eventbus.CompetitionDataChangeEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MatchVideoFragment extends BaseFragment {
    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;
    @Bind(R.id.xlNews)
    XListView xlNews;
    @Bind(R.id.btnRetry)
    Button btnRetry;
    @Bind(R.id.tvEmptyInfo)
    TextView tvEmptyInfo;
    @Bind(R.id.fab)
    ImageButton fab;
    /**
     * Current match id, "0" until onLibraryCreateView reads the "id" argument. After that, each
     * non-null event message replaces it, and retry and onHiddenChanged reuse it.
     */
    String id = "0";
    /**
     * Replaced by a new adapter on every non-empty result; the item click listener reads its
     * listener field.
     */
    LeagueVideoAdapter adapter;
    public static MatchVideoFragment instance;

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        id = getArguments().getString("id");
        // Paired with unregister in onDestroyView, so onEvent runs only between view creation and
        // view destruction.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_news_list, null);
    }


    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        ButterKnife.bind(this, view);
        fab.setVisibility(View.GONE);

        tvEmptyInfo.setText(R.string.no_data);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData(id);
            }
        });
        // Pull refresh and load-more are off, so reloads come only from retry, events and
        // onHiddenChanged.
        xlNews.setPullLoadEnable(false);
        xlNews.setPullRefreshEnable(false);


    }


    private void fetchData(String matchId) {
        // Set before the request. The reply comes back through the main-thread scheduler, so
        // either handler replaces this state afterwards.
        multiStateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
        RestClient
                .getInstance()
                .getDataService()
                .getLeagueVideo(matchId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<MatchVideo>bindToLifecycle())
                .subscribe(new Action1<MatchVideo>() {
                    @Override
                    public void call(MatchVideo newses) {
                        // A reply whose tag is null or empty ends in the empty state through
                        // setUpData.
                        handleData(newses.tag);

                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
    }

    @Override
    public void initData() {
        super.initData();
        fetchData(id);
    }


    private void handleData(List<MatchVideo.TagBean> videoList) {
            setUpData(videoList);
    }


    private void setUpData(final List<MatchVideo.TagBean> videoList) {
        // A null list and a list of size zero both show the empty state; any other size shows
        // content.
        if(videoList!=null&&videoList.size()!=0) {
                multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                adapter = new LeagueVideoAdapter(activity, videoList);
                xlNews.setAdapter(adapter);
                // A row clicked through the list opens its video through the adapter's listener
                // below, as a click on the row itself does; the header and footer open nothing.
                xlNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // Positions count the list's header views. With one header, positions 1 to
                        // 3 of a three-video list map to indexes 0 to 2. Position 0, and a footer
                        // at position 4, fall outside the range and are ignored.
                        int index = position - xlNews.getHeaderViewsCount();
                        if (index >= 0 && index < videoList.size()) {
                            adapter.listner.getItemVideo(videoList.get(index));
                        }
                    }
                });
                adapter.settemVideoListner(new LeagueVideoAdapter.getItemVideoListner() {
                    @Override
                    public void getItemVideo(MatchVideo.TagBean tagBean) {
                        // The video's url and a fixed page title go to BaseWebViewActivity as the
                        // web_url and web_title extras.
                        Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                        intent.putExtra("web_title", "比赛视频");
                        intent.putExtra("web_url", tagBean.url);
                        startActivity(intent);
                    }
                });
        }else{
            multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        }
    }

    private void handleError(Throwable e) {
        multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        Logger.e(Log.getStackTraceString(e));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    public static MatchVideoFragment newInstance() {
        return new MatchVideoFragment();
    }

    /**
     * A null message is ignored. Otherwise id is updated before fetching, so later retries and
     * reshows load the same match.
     */
    public void onEvent(CompetitionDataChangeEvent event) {
        if (event.getMsg() != null) {
            id = event.getMsg();
            fetchData(event.getMsg());
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the list is reloaded for the current id;
        // hiding it does nothing.
        if (!hidden) {
            fetchData(id);
        }
    }
}
