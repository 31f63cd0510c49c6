/*
 * Shows the current user's system notices in a pull-to-refresh list and pages backwards by
 * creation time. A first or refreshed load asks the server with method "init". A pull-up load
 * sends "history" plus the createdAt of the last item shown and appends the results. The fields
 * addmore, method, lastBeanCreatTime and list carry this paging state between the refresh
 * callbacks and getData. After a first-page load the fragment also sends a PUT with an empty JSON
 * object for the user, and tapping a notice posts a sticky event and closes the host activity.
 */
package com.cymevio.taida.ui.activity.circle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.circle.Notice;
import com.cymevio.taida.entity.circle.SystemInfo;
import com.cymevio.taida.eventbus.IntagralEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.circle.SystemNoticeAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SystemNoticeFragment extends BaseFragment implements PullBaseView.OnRefreshListener {

    /**
     * Inflated once and reused across create-view calls until onDestroy drops it.
     */
    private View view;
    private PullRecyclerView SystemNoticeFragmentRecelerView;
    private LinearLayoutManager manager;
    private SystemNoticeAdapter adapter;
    private boolean addmore = false;
    private int pagetNum = 1;
    private String method = "init";
    private List<SystemInfo.TagBean.ListBean> list = new ArrayList<>();
    /**
     * Timestamp cursor sent with each request. It is set back to 0 after an error or an empty
     * history page.
     */
    private Long lastBeanCreatTime = 0L;
    private String userId;

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.systeminfo_fragment, null);
        }
        // initView runs on every create-view call, so each call starts a fresh first-page load.
        initView();
        return view;
    }

    private void initView() {
        SystemNoticeFragmentRecelerView = (PullRecyclerView) view.findViewById(R.id.recyclerView);
        SystemNoticeFragmentRecelerView.setOnRefreshListener(this);
        manager = new LinearLayoutManager(activity);
        SystemNoticeFragmentRecelerView.setLayoutManager(manager);
        getData(addmore);
    }

    /**
     * A non-append load clears list before the request is sent, so the screen stays empty until
     * the response arrives. Without a user id no request is made and the list simply stays
     * cleared.
     */
    public void getData(final boolean addmore) {
        userId = UserManager.getInstance().getUnionUserId();
        if (!addmore) {
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (!CheckUtil.isEmpty(userId)) {
            RestClient.getInstance().getUserService().getUserSyetemInfo(userId, method, lastBeanCreatTime)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<SystemInfo>bindToLifecycle())
                    .subscribe(new Action1<SystemInfo>() {
                        @Override
                        public void call(SystemInfo systemInfo) {
                            if (addmore) {
                                // An empty history page means nothing older is available, so the
                                // cursor is reset to 0 and the list is left as it is.
                                if (systemInfo.tag == null || systemInfo.tag.list == null || systemInfo.tag.list.size() == 0) {
                                    lastBeanCreatTime = 0L;
                                    return;
                                }
                                Observable.from(systemInfo.tag.list).subscribe(new Action1<SystemInfo.TagBean.ListBean>() {
                                    @Override
                                    public void call(SystemInfo.TagBean.ListBean listBean) {
                                        list.add(listBean);
                                    }
                                });
                                // Appending relies on an adapter from an earlier first-page load,
                                // because only handerData creates one.
                                adapter.notifyDataSetChanged();
                            } else {
                                handerData(systemInfo);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handError(throwable.getMessage());

                        }
                    });
        }
    }

    private void handError(String message) {
        Logger.e(message);
        lastBeanCreatTime = 0L;
        ToastUtil.toast("网络错误");
    }

    /**
     * First-page handler. The fragment's list is replaced by the server's list, or by a new empty
     * one, and a new adapter is built over it, so later appends to list show up through this
     * adapter. When tag is null, the old list, already cleared by getData, is kept.
     */
    private void handerData(SystemInfo systemInfo) {
        if (systemInfo.getTag() != null) {
            // The field is replaced by the server's list (or an empty one), which then becomes the
            // adapter's backing list.
            list = systemInfo.tag.list != null ? systemInfo.tag.list : new ArrayList<SystemInfo.TagBean.ListBean>();
        }
        adapter = new SystemNoticeAdapter(getContext(), list);

        SystemNoticeFragmentRecelerView.setAdapter(adapter);
        adapter.setItemOnClickLinster(new SystemNoticeAdapter.itemOnClickLinster() {

            @Override
            public void click(int position) {
                // Posting the event as sticky lets a subscriber that registers later still receive
                // it with value 0, and the host activity is closed afterwards.
                EventBus.getDefault().postSticky(new IntagralEvent(0));

                getActivity().finish();

            }
        });
        // The body is an empty JSON object and the returned Notice is not used; only errors are
        // logged.
        JsonObject jsonObject = new JsonObject();

        RestClient.getInstance().getUserService().putSyetemInfo(userId, jsonObject).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Notice>bindToLifecycle())
                .subscribe(new Action1<Notice>() {
                    @Override
                    public void call(Notice notice) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onHeaderRefresh(final PullBaseView view) {
        // The reload starts after a 1500 ms delay, and the header spinner is closed whether or not
        // the network is usable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null && NetWorkUtil.networkCanUse(getContext())) {
                    addmore = false;
                    // Only method and addmore are reset here. lastBeanCreatTime keeps whatever
                    // value the last history load or error left.
                    method = "init";
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }

                SystemNoticeFragmentRecelerView.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(final PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With nothing loaded there is no last createdAt to page from, so the footer is
                // simply closed.
                if (list.isEmpty()) {
                    SystemNoticeFragmentRecelerView.onFooterRefreshComplete();
                    return;
                }
                if (NetWorkUtil.networkCanUse(getContext())) {
                    addmore = true;
                    // For example, with 20 notices loaded, the 20th item's createdAt becomes the
                    // cursor for the history request.
                    lastBeanCreatTime = list.get(list.size() - 1).createdAt;
                    method = "history";
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                SystemNoticeFragmentRecelerView.onFooterRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the cached root means the next create-view call inflates a new layout.
        if (view != null) {
            view = null;
        }

    }
}
