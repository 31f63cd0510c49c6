/*
 * Shows a paged, pull-to-refresh list of the current user's mall orders, filtered by a type string
 * that each subclass supplies. initWidget reads the type and binds the views. initData resets to
 * page 1 and calls fetchData, which requests one page off the main thread and rebuilds the adapter
 * on the main thread. A footer pull raises nextPage and fetches again, while a header pull returns
 * to page 1 through initData. The shown field carries the orders loaded so far from one response
 * to the next, so a later page is merged after the earlier ones.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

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
import com.cymevio.taida.entity.mall.OrderList;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.mall.MyOrderListAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.NetworkUtils;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class OrderBaseFragment extends BaseFragment implements PullBaseView.OnRefreshListener {

    @Bind(R.id.xlNews)
    PullRecyclerView xlNews;
    @Bind(R.id.fab)
    ImageButton fab;
    @Bind(R.id.tv_reflash_bg)
    TextView tv_reflash_bg;

    @Bind(R.id.multiStateView)
    MultiStateView multiStateView;
    @Bind(R.id.btnRetry)
    Button btnRetry;

    private MyOrderListAdapter adapter;
    /**
     * Last list given to the adapter. After any page beyond the first, it holds every order loaded
     * so far.
     */
    private OrderList shown;

    /**
     * Filter string sent with every request, copied once from setType in initWidget.
     */
    String type;

    /**
     * Each subclass returns its order filter here; the value is read once, when the widgets are
     * set up.
     */
    public abstract String setType();

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, null);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        type = setType();
        // Binding must come before the listener setup below, because btnRetry and xlNews stay null
        // until bound.
        ButterKnife.bind(this, root);
        // Retry asks again for the current nextPage without resetting it, so a failed later page
        // is retried as that same page.
        btnRetry.setOnClickListener(v -> fetchData());
        xlNews.setOnRefreshListener(this);
        xlNews.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void initData() {
        super.initData();
        // The list starts again from page 1.
        nextPage = 1;
        fetchData();
    }

    /**
     * One-based number of the page to request next. Page 1 replaces the list, and any higher page
     * is merged with shown.
     */
    int nextPage = 1;

    public void fetchData() {
        // Requests page nextPage with page size 5.
        int pagesize = 5;
        if (NetworkUtils.isNetworkConnected(getContext())) {
            fab.setVisibility(View.GONE);
        }
        String id = UserManager.getInstance().getUnionUserId();
        // The request runs on the IO scheduler and its result is handled on the main thread.
        // bindToLifecycle ties the subscription to the fragment's lifecycle.
        RestClient.getInstance().getMallService()
                .getOrderListById(id, 3, String.valueOf(type), nextPage, pagesize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(
                        new Action1<OrderList>() {
                            @Override
                            public void call(OrderList orderList) {
                                if (orderList.data != null) {
                                    multiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
                                    // A further page adds its orders below those already shown.
                                    if (nextPage > 1 && shown != null) {
                                        // With a page size of 5, page 1 gives 5 orders and page 2
                                        // returns 5 more. After this insert the list holds 10,
                                        // with page 1's orders first.
                                        orderList.data.order.addAll(0, shown.data.order);
                                    }
                                    shown = orderList;
                                    // The adapter is built anew over the merged list on every
                                    // response, so the view always shows the whole accumulated
                                    // list.
                                    adapter = new MyOrderListAdapter(getActivity(), orderList);
                                    xlNews.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    multiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are logged and the multi-state view shows its error state.
                                Logger.e(throwable.getMessage());
                                // The views may already be unbound by onDestroyView when a late
                                // error arrives.
                                if (multiStateView != null) {
                                    multiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
                                }
                            }
                        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which the delayed refresh runnables and the error
        // callback check before they use them.
        ButterKnife.unbind(this);
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // The reload runs on this thread's looper after a 1500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may lose its view or activity during the delay, so the runnable
                // exits without touching either.
                if (xlNews == null || getActivity() == null) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // From any page, nextPage is reset to 1 and data reloads.
                    nextPage = 0;
                    if (nextPage < 1) {
                        nextPage = 1;
                        initData();
                    } else {
                        ToastUtil.toast("请检测你的网络！");
                    }
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                // Header completion is signalled whether or not connected.
                xlNews.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (xlNews == null || getActivity() == null) {
                    return;
                }
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    // fetchData requests the next page.
                    nextPage++;
                    fetchData();
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                // Footer completion is signalled whether or not a fetch was started.
                xlNews.onFooterRefreshComplete();
            }
        }, 1500);
    }
}
