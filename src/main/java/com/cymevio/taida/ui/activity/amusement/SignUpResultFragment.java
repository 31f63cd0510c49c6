/*
 * Lists the signed-up contestants of one activity in a two-column grid. setAmusementDetail must
 * supply the activity detail before the view is created, because initView reads its id and state
 * type right away. Only state type 7 triggers get_contestants, which runs on the io scheduler and
 * is handled on the main thread; any other state shows placeholder text and hides the grid. Header
 * and footer pulls reload nothing: after 1.5 seconds they only warn when no network is available,
 * then close the indicator.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.entity.amusement.Contestants;
import com.cymevio.taida.entity.amusement.UserVote;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.amusement.SignUpResultAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SignUpResultFragment extends BaseFragment implements View.OnClickListener, PullBaseView.OnRefreshListener {
    private View view;
    private TextView signup_result_tv;
    private PullRecyclerView signupresult_prv;
    private SignUpResultAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private int activity_id;
    private AmusementDetail amusementDetail;
    /**
     * Starts empty and is replaced by the server's list on success. The adapter reads that same
     * list object.
     */
    private List<UserVote> list = new ArrayList<>();
    private String user_id;

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_signupresult, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        signup_result_tv = (TextView) view.findViewById(R.id.signup_result_tv);
        signupresult_prv = (PullRecyclerView) view.findViewById(R.id.signupresult_prv);
        signupresult_prv.goneView();
        signupresult_prv.setOnRefreshListener(this);
        // Two columns, with the indicator_right_padding dimension, in pixels, handed to
        // ItemOffsetDecoration.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        int padding = getResources().getDimensionPixelSize(
                R.dimen.indicator_right_padding);
        signupresult_prv.addItemDecoration(new ItemOffsetDecoration(padding));
        signupresult_prv.setLayoutManager(gridLayoutManager);
        activity_id = amusementDetail.getId();
        // For example, state type 7 loads the contestants. State 3, or any other value, leaves the
        // grid gone and the placeholder visible, and sends no request.
        if (amusementDetail.getActivityStateType() != 7) {
            signup_result_tv.setVisibility(View.VISIBLE);
            signup_result_tv.setText("暂无报名结果");
            signupresult_prv.setVisibility(View.GONE);
        } else {
            signup_result_tv.setVisibility(View.GONE);
            getData();
        }
    }

    /**
     * It is public, but it relies on activity_id set by initView and on the grid already existing,
     * so it only fits after the view is created.
     */
    public void getData() {
        RestClient.getInstance().getAmusermentService().get_contestants(activity_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Contestants>bindToLifecycle())
                .subscribe(new Action1<Contestants>() {
                    @Override
                    public void call(final Contestants contestants) {
                        // A null tag leaves the grid without an adapter and tells the user
                        // nothing. An empty list still installs an empty adapter.
                        if (contestants.getErrCode() == 0 && contestants.getTag() != null) {
                            list = contestants.getTag();
                            adapter = new SignUpResultAdapter(activity, list);
                            signupresult_prv.setAdapter(adapter);
                            adapter.setOnItemClick(new SignUpResultAdapter.onItemClickListener() {
                                @Override
                                public void onClick(int i) {
                                    // Reads position i from the response's own list, which is the
                                    // same list given to the adapter. The entry is passed under a
                                    // different key from the one SearchAvtivity uses.
                                    UserVote contestant = contestants.getTag().get(i);
                                    Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
                                    intent.putExtra("SignUpResul_UserVote", contestant);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the grid keeps its earlier state.
                        Logger.e(throwable.getMessage());
                    }
                });

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getContext can be null if the fragment detached during the delay;
                // isNetworkConnected treats that as offline.
                boolean networkConnected = isNetworkConnected(getContext());
                if (!networkConnected) {
                    ToastUtil.toast("请检测你的网络！");
                }
                signupresult_prv.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // Same as the header refresh, except that it closes the footer indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean networkConnected = isNetworkConnected(getContext());
                if (!networkConnected) {
                    ToastUtil.toast("请检测你的网络！");
                }
                signupresult_prv.onFooterRefreshComplete();
            }
        }, 1500);
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * whether the active network is available.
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
     * Only stores the reference and redraws nothing, so calling it after the view is built leaves
     * that view unchanged.
     */
    public void setAmusementDetail(AmusementDetail data) {
        amusementDetail = data;
    }
}
