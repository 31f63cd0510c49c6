/*
 * Shows one goods item's comments in a pull-to-refresh list, filtered by a type that each subclass
 * supplies through setType. initWidget binds the views and records the type, and initData loads
 * the first page. Header and footer pulls change nextPage and then call fetchData again. fetchData
 * sends the mall service the goods id from the host activity's intent, the type, nextPage and a
 * page size of 5. On success handleData rebuilds the adapter from the result, and on failure
 * handleError switches to the error view.
 */
package com.cymevio.taida.ui.activity.mall.comment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.mall.CommentList;
import com.cymevio.taida.eventbus.TabTextCount;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.mall.comment.activity.CommentDetailsActivity;
import com.cymevio.taida.ui.activity.mall.comment.intface.RecyItemListener;
import com.cymevio.taida.ui.adapter.mall.CommentAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class CommentBaseFragment extends BaseFragment implements PullBaseView.OnRefreshListener{
    @Bind(R.id.xlNews)
    PullRecyclerView comment_recv;
    @Bind(R.id.fab)
    ImageButton fab;
    @Bind(R.id.btnRetry)
    Button btnRetry;
    @Bind(R.id.tv_reflash_bg)
    TextView tv_reflash_bg;
    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;

    private CommentAdapter adapter;

    /**
     * Sent with every request and with each TabTextCount event. It is read from setType once, in
     * initWidget.
     */
    int type;

    /**
     * Page to request next. It starts at 1, a header pull resets it to 1 and a footer pull adds 1,
     * so two footer pulls on a fresh fragment request page 3.
     */
    int nextPage = 1;

    boolean isfirst = true;

    private List<CommentList.DataBean.GoodsCommentBean> commentData = new ArrayList<>();

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall_list, null);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        type = setType();
        // Binding goes through CommentBaseFragment$$ViewBinder, so the view fields are null before
        // this call and again after onDestroyView.
        ButterKnife.bind(this, root);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchData();
            }
        });
        comment_recv.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        fetchData();
    }

    /**
     * Loads the page held in nextPage. On the first page the stored comments are cleared before
     * the request is sent, so a failed or empty response leaves nothing in commentData.
     */
    private void fetchData(){
        if (nextPage == 1) {
            commentData.clear();
        }
        if (NetworkUtils.isNetworkConnected(getContext())) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.GONE);
        }
        // A missing goods_id extra becomes 0 before the cast to long. The request runs on the io
        // scheduler and delivers its result on the main thread, where the views may be changed.
        RestClient.getInstance().
                getMallService().
                getCommentList((long) getActivity().getIntent().getIntExtra("goods_id", 0), type, nextPage, 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CommentList>bindToLifecycle())
                .subscribe(new Action1<CommentList>() {
                    @Override
                    public void call(CommentList commentList) {
                        handleData(commentList);
                        fab.clearAnimation();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                });
    }

    private void handleData(final CommentList commentList) {
        // A null or empty list returns before any view change, so the list, the tab count and the
        // state view keep what they showed before.
        if (commentList.data.goods_comment == null ||
                commentList.data.goods_comment.size() == 0){
            return;
        }
        commentData  = commentList.data.goods_comment;

        // The event is sticky, so a subscriber that registers later still gets the latest count.
        // The count is this page's size, so a full page posts "5".
        EventBus.getDefault().postSticky(new TabTextCount(type, String.valueOf(commentData.size())));
        // content state
        multiStateView.setViewState(0);
        // Each successful response gets a new adapter and layout manager, so the list shows only
        // the comments from this response.
        adapter = new CommentAdapter(getActivity(), commentData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        comment_recv.setLayoutManager(layoutManager);
        comment_recv.setAdapter(adapter);
        if (adapter != null) {
            adapter.setOnItemClickListener(new RecyItemListener() {
                @Override
                public void onItemClickListener(List<TextView> list, int position) {
                }

                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), CommentDetailsActivity.class);
                    intent.putExtra("TYPE", "CommentList");
                    intent.putExtra("INTENTDATA", commentList.data);
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                }
            });
        }
    }

    private void handleError(Throwable throwable) {
        fab.clearAnimation();
        fab.setVisibility(View.GONE);
        // error state
        multiStateView.setViewState(1);
    }

    public abstract int setType();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {

        // The pull is answered after 1500 ms. The refresh-complete call runs right after fetchData
        // starts, not when the response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroyView unbinds and nulls this field, so a runnable that fires after the
                // view is gone stops here.
                if (comment_recv == null) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    // A pull from the top always reloads the first page.
                    nextPage = 1;
                    //加载第1页数据
                    fetchData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                comment_recv.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (comment_recv == null) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    // When nextPage is 1, this pull requests page 2. When offline, nextPage stays
                    // unchanged.
                    nextPage = nextPage + 1;
                    fetchData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                comment_recv.onFooterRefreshComplete();
            }
        }, 1500);
    }
}
