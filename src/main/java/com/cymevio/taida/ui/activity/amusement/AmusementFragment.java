/*
 * Shows a paged, pull-to-refresh list of amusement activities fetched from the amusement service
 * for the current union user. onCreateView inflates the layout once, and initView sets up the list
 * and requests page 1. getData asks for the page held in pagenum, then either replaces the shared
 * list and builds a new adapter through dofragment_amusement_rcv, or appends to the list already
 * shown. A header pull, a footer pull and the fragment being shown again each set pagenum, addmore
 * and user_id before calling getData. An empty page or a failed request moves pagenum back by one,
 * and tapping a row opens AmusementDetailsActivity for that activity.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.entity.amusement.AmusementInfo;
import com.cymevio.taida.entity.amusement.AmusementTag;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.amusement.AmusementAdapter;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/*娱乐活动*/

public class AmusementFragment extends RxFragment implements PullBaseView.OnRefreshListener {
    /**
     * One-based page number sent to the service; a footer pull raises it before the request, and
     * an empty or failed reply lowers it again but never below 1. For example, on page 3 a footer
     * pull asks for 4, and an empty reply puts it back to 3.
     */
    private int pagenum = 1;
    /**
     * Read once when the fragment is constructed; a header refresh and onHiddenChanged read it
     * again, but a footer refresh reuses the current value.
     */
    private String user_id = UserManager.getInstance().getUnionUserId();
    /**
     * The same list object the adapter displays; a fresh load points this field at the reply's
     * list, and the next adapter is built on that object.
     */
    private List<AmusementDetail> list = new ArrayList<>();
    /**
     * When true, the next reply is appended to the list instead of replacing it.
     */
    private boolean addmore = false;

    public static AmusementFragment newInstance() {
        AmusementFragment fragment = new AmusementFragment();

        return fragment;
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in a field, so the layout inflation, the list setup and the first load
        // run only the first time; later calls return the same hierarchy.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_amusementfragment, container, false);
            recyclerView = (PullRecyclerView) view.findViewById(R.id.fragment_amuse_rcv);
            parent_fl = (FrameLayout) view.findViewById(R.id.parent_fl);
            initView();
            initOnClick();
        }
        return view;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        recyclerView.setOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // Dimension resolved to pixels and used as the spacing of each list item.
        int padding = getResources().getDimensionPixelSize(R.dimen.indicator_right_padding);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(padding));
        recyclerView.setLayoutManager(linearLayoutManager);
        // The first request is a fresh load of page 1, because addmore starts as false.
        getData(addmore);
    }

    //获取娱乐数据
    public void getData(final boolean addMore) {

        // A fresh load empties the list and notifies the adapter straight away, so the old rows
        // are gone before the reply arrives.
        if (!addMore) {
            list.clear();
            if (amusementAdapter != null) {
                amusementAdapter.notifyDataSetChanged();
            }
        }
        Logger.e("user_id+acid" + "=========================" + user_id);
        // The progress bar is dismissed in both callbacks and again in onDestroyView.
        WaitProgressDialog.showProgressBar("请稍后...", true);
        // bindToLifecycle ties the subscription to the fragment's lifecycle, so neither callback
        // runs once the matching lifecycle event has passed.
        RestClient.getInstance().getAmusermentService().getAll_activity(user_id, pagenum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<AmusementInfo>bindToLifecycle())
                .subscribe(new Action1<AmusementInfo>() {
                    @Override
                    public void call(AmusementInfo amusementInfo) {
                        WaitProgressDialog.dismissProgressBar();
                        // Only errCode 0 counts as success; any other reply hides the list and
                        // shows the empty-state background.
                        if (amusementInfo != null && amusementInfo.getErrCode() == 0) {
                            if (amusementInfo.getTag() == null ||
                                    amusementInfo.getTag().getDataList() == null ||
                                    amusementInfo.getTag().getDataList().size() == 0) {
                                // An empty page moves pagenum back, so the next footer pull asks
                                // for the same page again instead of skipping past it.
                                if (pagenum > 1) {
                                    pagenum--;
                                }
                                // The empty-state background is shown only when no rows are on
                                // screen; an empty later page keeps the rows already loaded.
                                if (list.size() == 0) {
                                    parent_fl.setBackground(getResources().getDrawable(R.drawable.activity_new_bg));
                                }

                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                amusementTag = amusementInfo.getTag();
                                // The adapter was built on this same list object, so appending and
                                // notifying shows the new rows without a new adapter. If no adapter
                                // exists yet, the reply is handled like a fresh load, since
                                // amusementAdapter is only created in dofragment_amusement_rcv.
                                if (addMore && amusementAdapter != null) {
                                    for (int i = 0; i < amusementInfo.getTag().getDataList().size(); i++) {
                                        AmusementDetail amusementDetail = new AmusementDetail();
                                        amusementDetail = amusementInfo.getTag().getDataList().get(i);
                                        list.add(amusementDetail);
                                    }
                                    amusementAdapter.notifyDataSetChanged();
                                } else {
                                    // The field now refers to the reply's own list, so later
                                    // appends add rows to that object, which is the one the new
                                    // adapter reads.
                                    list = amusementInfo.getTag().getDataList();
                                    dofragment_amusement_rcv(list);
                                }
                                // Rows are present, so the empty-state drawable is replaced by the
                                // plain colour.
                                parent_fl.setBackground(getResources().getDrawable(R.color.gary));
                            }
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            parent_fl.setBackground(getResources().getDrawable(R.drawable.activity_new_bg));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a failed request the page number steps back and the list is left as
                        // it was.
                        if (pagenum > 1) {
                            pagenum--;
                        }
                        Logger.e("error", "========================" + throwable.getMessage());
                        WaitProgressDialog.dismissProgressBar();
                        ToastUtil.toast("请检测你的网络!");
                    }
                });
    }

    //初始化数据
    @TargetApi(Build.VERSION_CODES.M)
    private void dofragment_amusement_rcv(final List<AmusementDetail> list) {
        // Builds a new adapter on the given list each time it is called; the click listener
        // captures that same list, so rows appended later can also be opened.
        recyclerView.setVisibility(View.VISIBLE);
        amusementAdapter = new AmusementAdapter(getContext(), list);
        recyclerView.setAdapter(amusementAdapter);
        amusementAdapter.setOnItemClickListener(new AmusementAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position from the adapter is used directly as the list index.
                if (list != null && list.size() != 0) {
                    AmusementDetail amusementDetail = list.get(position);
                    Intent intent = new Intent(getActivity(), AmusementDetailsActivity.class);
                    // The whole AmusementDetail goes into the extras, with its name sent
                    // separately under "acname".
                    intent.putExtra("Amusement", amusementDetail);
                    intent.putExtra("acname", amusementDetail.getActivityName());
                    Logger.e(amusementDetail.getId() + "=========================adId===");
                    startActivity(intent);
                }

            }
        });
    }

    private void initOnClick() {
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        Logger.e("onHeaderRefresh====");
        // The Runnable runs 1500 ms later on the looper of the thread that created the Handler,
        // and only then does it check the network and reload.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When offline, no request is made and pagenum keeps its value.
                if (isNetworkConnected(getContext())) {
                    addmore = false;
                    pagenum = 1;
                    user_id = UserManager.getInstance().getUnionUserId();
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                // The pull indicator is closed as soon as the request has been started, not when
                // its reply arrives.
                recyclerView.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkConnected(getContext())) {
                    // The page is raised before the request; getData's callbacks lower it again if
                    // the page is empty or the request fails.
                    pagenum++;
                    addmore = true;
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                recyclerView.onFooterRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns false for a null context, for example when getContext is called after the fragment
     * has been detached, and also when there is no active network.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible while it is still attached; hide events
        // return at once.
        if (hidden || !isAdded()) {
            return;
        }
        if (isNetworkConnected(getContext())) {
            addmore = false;
            pagenum = 1;
            user_id = UserManager.getInstance().getUnionUserId();
            getData(addmore);
        } else {
            ToastUtil.toast("请检测你的网络！");
        }


    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the progress bar does not stay on screen after the fragment's view is
        // gone.
        WaitProgressDialog.dismissProgressBar();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cached across onCreateView calls; see the null check there.
     */
    private View view;
    private PullRecyclerView recyclerView;
    private ImageView fab;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Null until the first non-empty fresh load, which is why getData checks it before notifying.
     */
    private AmusementAdapter amusementAdapter;
    private AmusementTag amusementTag;
    private FrameLayout parent_fl;

}
