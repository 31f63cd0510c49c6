/*
 * Shows the user's points history as a paged list with pull-up loading. initData requests one page
 * of 10 rows for the current user; a fresh load rebuilds the adapter via handData, while a "load
 * more" appends rows to the shared list and refreshes the adapter. pageIndex and addmore are
 * shared state between the footer pull handler, onResume and the request callbacks. The pull-down
 * header is hidden and its refresh callback completes at once, so only footer paging fetches data
 * after the initial load.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.IntegralDetail;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.user.IntegralDetailAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 积分详情页面
 */
public class IntegralDetailActivity extends BaseActivity implements PullBaseView.OnRefreshListener {

    /**
     * pageIndex is 1-based and points at the last page requested; addmore selects append versus
     * replace for the next response.
     */
    private PullRecyclerView recycleview;
    private int pageIndex = 1;
    private boolean addmore = false;
    /**
     * Backing list shared with the adapter; handData may swap it for the list from the response.
     */
    private List<IntegralDetail.TagBean> list = new ArrayList<IntegralDetail.TagBean>();
    private IntegralDetailAdapter adapter;
    private LinearLayoutManager manager;

    /**
     * Convenience launcher so callers need no knowledge of this class's intent setup.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, IntegralDetailActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail);
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        recycleview = (PullRecyclerView) findViewById(R.id.recycleview);
        // Hides the pull-down header; refreshing is driven by the footer and onResume.
        recycleview.goneHeadView();

        recycleview.setOnRefreshListener(this);
        manager = new LinearLayoutManager(this);
        // The layout manager is created here but only attached in handData, once the first page
        // arrives.
        initData(addmore);

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("积分明细");
        setCommonLeft(R.drawable.common_back, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 请求数据
     *
     * @param addmore 是否为加载更多
     */
    protected void initData(final boolean addmore) {
        // A fresh load empties the list first so old rows are not mixed with page 1.
        if (addmore == false) {
            list.clear();
        }
        String unionUserId = UserManager.getInstance().getUnionUserId();
        // Fetches page pageIndex with page size "10" on an IO thread, delivers on the main thread,
        // and drops the result if the activity's lifecycle ends first.
        RestClient.getInstance().getUserService().getIntegralDetail(5, unionUserId, String.valueOf(pageIndex), "10").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<IntegralDetail>bindToLifecycle()).subscribe(new Action1<IntegralDetail>() {
            @Override
            public void call(IntegralDetail integralDetail) {
                // Appending relies on adapter having been created by an earlier fresh load.
                if (addmore) {
                    if (integralDetail.getTag() != null && integralDetail.getTag() != null && integralDetail.getTag().size() != 0) {
                        for (int i = 0; i < integralDetail.getTag().size(); i++) {
                            IntegralDetail.TagBean bean =  integralDetail.getTag().get(i);
                            list.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page undoes the increment from onFooterRefresh, so the next
                        // pull asks for the same page again; e.g. pages 1 and 2 loaded, pull
                        // requests 3, empty reply sets pageIndex back to 2.
                        pageIndex--;
                    }
                } else {
                    handData(integralDetail);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error resets paging to the first page.
                pageIndex = 1;
                Logger.e(throwable.getMessage());

            }
        });
    }

    /**
     * 数据绑定
     *
     * @param integralDetail 数据实体
     */
    private void handData(IntegralDetail integralDetail) {
        // When the response has rows, the list reference is replaced by the response's own list; a
        // new adapter is built each time, even for an empty result.
        if (integralDetail.getTag() != null) {
            list = integralDetail.getTag();
        }
        adapter = new IntegralDetailAdapter(this, list);
        recycleview.setLayoutManager(manager);
        recycleview.setAdapter(adapter);
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // Pull-down does no reload; it just ends the refresh animation.
        recycleview.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // Waits 1.5 seconds before loading, then advances the page only if a network is available,
        // and ends the footer animation either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetWorkUtil.checkNetworkConnection(IntegralDetailActivity.this)) {
                    pageIndex++;
                    addmore = true;
                    initData(addmore);
                } else {
                    ToastUtil.toast("网络错误");
                }
                recycleview.onFooterRefreshComplete();
            }
        }, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground restarts paging from page 1 and reloads the list.
        pageIndex = 1;
        addmore = false;
        initData(addmore);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties whichever list is current when the screen is destroyed.
        list.clear();
    }
}
