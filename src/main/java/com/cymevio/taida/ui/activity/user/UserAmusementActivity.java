/*
 * Lists the logged-in user's activities in a pull-to-refresh RecyclerView, one page at a time.
 * onResume and a header pull reset to page 1 and replace the list. A footer pull increments
 * pagenum and appends that page. getData makes the paged request, which runs on an I/O thread and
 * delivers its result on the main thread. Either a new adapter is built from the response list, or
 * items are added to the shared list and the adapter is notified. If no user is logged in, it
 * sends the user to LoginActivity and closes this screen.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.entity.amusement.AmusementInfo;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.amusement.AmusementDetailsActivity;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.adapter.user.UserAmusementAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.WaitProgressDialog;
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
 * Implements the refresh listener so that header and footer pulls drive the paging.
 */
public class UserAmusementActivity extends BaseActivity implements View.OnClickListener,PullBaseView.OnRefreshListener{
    private ImageView fab;
    private PullRecyclerView amusement_rcv;
    private LinearLayoutManager linearLayoutManager;
    private UserAmusementAdapter amusementAdapter;
    /**
     * The same object is handed to the adapter on a first-page load and then grown by append
     * loads. Item clicks can therefore reach appended rows.
     */
    private List<AmusementDetail> list;
    private View view;
    /**
     * 1-based page number sent with each request. It is reset by onResume and header pulls and
     * incremented by footer pulls.
     */
    private int pagenum = 1;
    LinearLayout activity_empty_bg;
    private List<AmusementDetail> list_join = new ArrayList<>();
    /**
     * Placeholder that getData and onResume overwrite with the union user id before any request.
     */
    private String user_id = "-1";
    /**
     * Records the last mode chosen. Inside getData, the parameter with the same name hides this
     * field, and the callbacks use that parameter.
     */
    private boolean addmore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_amusement);
        // 初始化控件
        initView();
        // Must come after initView, since it configures the view that initView looks up.
        initRecyclerView();
        // 初始化监听
        initOnClick();
    }

    // 初始化监听
    private void initOnClick() {
    }


    // 初始化控件
    private void initView() {
        amusement_rcv = (PullRecyclerView) findViewById(R.id.amusement_rcv);
        activity_empty_bg = (LinearLayout) findViewById(R.id.activity_empty_bg);
    }

    @Override
    public void onClick(View v) {

    }

    // 初始化RecyclerView
    private void initRecyclerView() {
        // Routes pull gestures to onHeaderRefresh and onFooterRefresh below.
        amusement_rcv.setOnRefreshListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        amusement_rcv.setLayoutManager(linearLayoutManager);
    }

    public void getData(final boolean addmore) {
        // Only a logged-in user has an id to query; otherwise the else branch sends them to log
        // in.
        if (UserManager.getInstance().isLogined()) {
            user_id = UserManager.getInstance().getUnionUserId();
            // Both the success and error callbacks dismiss this dialog.
            WaitProgressDialog.showProgressBar("请稍后...", true);
            // The network call is subscribed on Schedulers.io and observed on the main thread, so
            // the callbacks can touch views directly.
            RestClient.getInstance().getAmusermentService().getMyActivity(user_id,pagenum).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<AmusementInfo>bindToLifecycle())
                    .subscribe(new Action1<AmusementInfo>() {
                        @Override
                        public void call(final AmusementInfo amusementInfo) {
                            WaitProgressDialog.dismissProgressBar();
                            // A null body or any non-zero errCode shows the empty background, and
                            // the list's visibility is left as it was.
                            if (amusementInfo == null || amusementInfo.getErrCode() != 0) {
                                activity_empty_bg.setVisibility(View.VISIBLE);
                            } else {
                                amusement_rcv.setVisibility(View.VISIBLE);
                                // An empty page changes nothing. For example, a footer pull to
                                // page 4 that returns no items leaves pagenum at 4, so the next
                                // pull asks for 5.
                                if (amusementInfo.getTag().getDataList() == null || amusementInfo.getTag().getDataList().size() == 0) {
                                } else {
                                    // Append mode adds into the existing list and only notifies.
                                    // Without a prior first-page load the page is shown as the
                                    // first page instead.
                                    if (addmore && amusementAdapter != null) {
                                        for (int i = 0; i < amusementInfo.getTag().getDataList().size(); i++) {
                                            AmusementDetail info = new AmusementDetail();
                                            info = amusementInfo.getTag().getDataList().get(i);
                                            list.add(info);
                                        }
                                        amusementAdapter.notifyDataSetChanged();
                                    } else {
                                        // The response list itself becomes the shared list, and
                                        // dofragment_amusement_rcv builds a fresh adapter around
                                        // it.
                                        list = amusementInfo.getTag().getDataList();
                                        dofragment_amusement_rcv(list);
                                    }
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e(throwable.getMessage());
                            WaitProgressDialog.dismissProgressBar();
                            // A failed append leaves the loaded rows visible; a failed first-page
                            // load hides the list and shows the empty background.
                            if (!addmore) {
                                amusement_rcv.setVisibility(View.INVISIBLE);
                                activity_empty_bg.setVisibility(View.VISIBLE);
                            }
                            ToastUtil.toast("失败");
                        }
                    });

        } else {
            ToastUtil.toast("请重新登录");
            // Finishing afterwards removes this screen, so going back from login does not return
            // to it.
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
        }
    }

    // 处理RecyclerView
    private void dofragment_amusement_rcv(final List<AmusementDetail> list) {
        // A null or empty list shows the empty background instead of building an adapter.
        if (list != null && list.size() > 0) {
            amusement_rcv.setVisibility(View.VISIBLE);
            amusementAdapter = new UserAmusementAdapter(UserAmusementActivity.this, list);
            amusement_rcv.setAdapter(amusementAdapter);
            // 点击进入活动详情
            amusementAdapter.setOnItemClickListener(new UserAmusementAdapter.onItemClickListener() {
                @Override
                public void onClick(int position) {
                    // Position indexes the list captured here, which is the same object that
                    // append loads extend.
                    AmusementDetail amusement = list.get(position);
                    Intent intent = new Intent(UserAmusementActivity.this, AmusementDetailsActivity.class);
                    intent.putExtra("Amusement", amusement);
                    // The activity name is passed as its own extra alongside the whole item.
                    intent.putExtra("acname",amusement.getActivityName());
                    startActivity(intent);
                }
            });
        } else {
            amusement_rcv.setVisibility(View.GONE);
            activity_empty_bg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("我的活动");
        setCommonLeft(R.drawable.common_back_selector, "返回", listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserAmusementActivity.this.finish();
        }
    };

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // The reload starts 1.5 s after the pull. onHeaderRefreshComplete is called right after
        // getData starts the request, not when the response arrives.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isNetworkConnected(UserAmusementActivity.this)) {
                    // 下拉刷新从第一页重新加载
                    pagenum = 1;
                    addmore = false;
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                    // When offline the list is hidden and pagenum is left unchanged.
                    amusement_rcv.setVisibility(View.INVISIBLE);
                }
                amusement_rcv.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isNetworkConnected(UserAmusementActivity.this)) {
                    // The page number advances before the request, so the request asks for the
                    // next page.
                    pagenum++;
                    addmore = true;
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                    amusement_rcv.setVisibility(View.INVISIBLE);
                }
                amusement_rcv.onFooterRefreshComplete();
            }
        }, 1500);
    }

    /**
     * 网络是否连接
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // reports the active network's isAvailable.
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

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the list from page 1.
        pagenum = 1;
        addmore = false;
        user_id = UserManager.getInstance().getUnionUserId();
        // Because onResume also runs right after onCreate, this call is the screen's first load
        // too.
        getData(addmore);
    }
}
