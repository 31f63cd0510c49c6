/*
 * Shows the contestants of one voting activity in a paged, pull-to-refresh list, with entry points
 * to a search screen and to each contestant's detail screen. setAmusementDetail must be called
 * before initView and onResume run, because both read amusementDetail's id and state type. State
 * types 5, 6 and 7 load contestants through getData, with 6 and 7 also setting voer_vote; any
 * other state shows a "not started" text and hides the list. getData fetches the page in pagenum,
 * sets canVote from the reply's json tag, and either replaces the list with a new adapter or
 * appends to it. A vote reported by the adapter reloads the list from page 1.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.AmusementDetail;
import com.cymevio.taida.entity.amusement.UserVote;
import com.cymevio.taida.entity.amusement.UserVoted;
import com.cymevio.taida.entity.amusement.UserVotedTag;
import com.cymevio.taida.entity.amusement.VoteContestant;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.amusement.PeopleVoteAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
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

/*
* 选手界面
* */

public class PeopleVoteFragment extends BaseFragment implements View.OnClickListener, PullBaseView.OnRefreshListener {

    /**
     * Inflated only once and reused on later onLibraryCreateView calls.
     */
    private View view;
    /**
     * "-11" is sent as the user id whenever UserManager has no union user id.
     */
    private String user_id = "-11";
    private List<UserVote> list = new ArrayList<>();
    private List<UserVotedTag> List_Voted = new ArrayList<>();
    private PeopleVoteAdapter adapter;
    private TextView vote_tv;
    private PullRecyclerView peopleVotefragment_prv;
    private LinearLayoutManager manager;
    private RelativeLayout search_ed;
    private AmusementDetail amusementDetail;
    private UserVoted userVoted;
    /**
     * One-based page number; an empty reply or a nonzero errCode lowers it after a footer pull,
     * but a thrown error does not.
     */
    int pagenum = 1;
    private boolean addmore = false;
    /**
     * Becomes true once the adapter reports a vote, and is passed on to PlayerInfoActivity.
     */
    private boolean voted = false;
    /**
     * Set to true only when a reply's tag json equals "true"; no shown code sets it back to false.
     */
    boolean canVote = false;
    /**
     * True for state types 6 and 7; passed to the adapter, SearchAvtivity and PlayerInfoActivity.
     */
    boolean voer_vote = false;
    private int activity_id;
    private String acname = "";

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with a null parent, so the root is not attached to any container here.
            view = inflater.inflate(R.layout.fragment_peoplevote, null);
        }
        return view;
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        initView(view);

    }

    private void initView(View view) {
        vote_tv = (TextView) view.findViewById(R.id.vote_tv);
        peopleVotefragment_prv = (PullRecyclerView) view.findViewById(R.id.peopleVotefragment_prv);
        peopleVotefragment_prv.setOnRefreshListener(this);
        manager = new LinearLayoutManager(getContext());
        peopleVotefragment_prv.setLayoutManager(manager);
        search_ed = (RelativeLayout) view.findViewById(R.id.search_ed);
        search_ed.setOnClickListener(this);
        // amusementDetail must already be set through setAmusementDetail, otherwise this call has
        // no object to read from.
        activity_id = amusementDetail.getId();
        if (UserManager.getInstance().getUnionUserId() == null) {
            user_id = "-11";
        } else {
            user_id = UserManager.getInstance().getUnionUserId();
        }
        // State types 5, 6 and 7 load contestants. For example, state 6 shows the list and sets
        // voer_vote to true, state 5 sets it to false, and a state such as 3 shows "投票未开始" and
        // hides the list.
        if (amusementDetail.getActivityStateType() == 5 ||
                amusementDetail.getActivityStateType() == 6 ||
                amusementDetail.getActivityStateType() == 7) {
            if (amusementDetail.getActivityStateType() == 6 ||
                    amusementDetail.getActivityStateType() == 7) {
                vote_tv.setVisibility(View.GONE);
                peopleVotefragment_prv.setVisibility(View.VISIBLE);
                voer_vote = true;
                getData(addmore);
            } else {
                vote_tv.setVisibility(View.GONE);
                getData(addmore);
                voer_vote = false;
            }
        } else {
            vote_tv.setVisibility(View.VISIBLE);
            vote_tv.setText("投票未开始");
            peopleVotefragment_prv.setVisibility(View.GONE);
            search_ed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search row is handled; it passes the activity id and the current voting flags
        // to SearchAvtivity.
        switch (v.getId()) {
            case R.id.search_ed:
                Intent intent = new Intent(getContext(), SearchAvtivity.class);
                intent.putExtra("activity_id", activity_id);
                intent.putExtra("canVoted", canVote);
                intent.putExtra("voerVote", voer_vote);
                startActivity(intent);
                break;
        }
    }

    //获取选手
    public void getData(boolean addMore) {
        WaitProgressDialog.showProgressBar("请稍后...", true);
        RestClient.getInstance().getAmusermentService().getVoteContestant(activity_id, user_id, pagenum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<VoteContestant>bindToLifecycle())
                .subscribe(new Action1<VoteContestant>() {
                    @Override
                    public void call(VoteContestant voteContestant) {
                        WaitProgressDialog.dismissProgressBar();
                        // A nonzero errCode or an empty page is handled as "no more data", and the
                        // page number steps back after a footer pull.
                        if (voteContestant.getErrCode() != 0 ||
                                voteContestant.getTag().getDataList() == null ||
                                voteContestant.getTag().getDataList().size() == 0) {
                            if (pagenum > 1) {
                                pagenum--;
                            }

                        } else {
                            // Voting is enabled only when the tag's json field equals the text
                            // "true".
                            if (voteContestant.getTag().getJson().equals("true")) {
                                canVote = true;
                            }
                            // An append copies the reply's rows into the existing list and builds
                            // an adapter only if none exists yet.
                            if (addMore == true) {
                                for (int i = 0; i < voteContestant.getTag().getDataList().size(); i++) {
                                    UserVote voteDetail = new UserVote();
                                    voteDetail = voteContestant.getTag().getDataList().get(i);
                                    list.add(voteDetail);
                                }
                                if (adapter == null) {
                                    dofragment_amusement_rcv(list, canVote);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // A fresh load switches the field to the reply's list and rebuilds
                                // the adapter on it.
                                list = voteContestant.getTag().getDataList();
                                dofragment_amusement_rcv(list, canVote);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the progress bar is dismissed and the message is logged; the
                        // list and pagenum are left unchanged.
                        WaitProgressDialog.dismissProgressBar();
                        Logger.e("voteContestant", "==============" + throwable.getMessage());
                    }
                });
    }

    //初始数据
    private void dofragment_amusement_rcv(final List<UserVote> list, boolean canVote) {
        // The adapter receives user_id, canVote and voer_vote as they are at this moment, so a
        // later change to these fields reaches it only through a new adapter.
        adapter = new PeopleVoteAdapter(getContext(), list, user_id, canVote, voer_vote);
        peopleVotefragment_prv.setAdapter(adapter);
        adapter.setOnItemClick(new PeopleVoteAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                // The adapter's position is used directly as the index into the captured list.
                if (list != null && list.size() != 0) {
                    UserVote userVote = list.get(position);
                    Intent intent = new Intent(getContext(), PlayerInfoActivity.class);
                    intent.putExtra("UserVote", userVote);
                    intent.putExtra("isvoted", voted);
                    intent.putExtra("canVoted", canVote);
                    intent.putExtra("voerVote", voer_vote);
                    intent.putExtra("acname", acname);
                    startActivity(intent);
                }
            }

            @Override
            public void isvted(boolean isvoted) {
                // After a vote, the list is reloaded from page 1 so the rows reflect the new state.
                if (isvoted) {
                    voted = isvoted;
                    addmore = false;
                    pagenum = 1;
                    getData(addmore);
                }
            }
        });

    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // Waits 1500 ms, then checks the network and reloads from page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkConnected(getContext())) {
                    addmore = false;
                    pagenum = 1;
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                // The pull indicator is closed right after the request starts, not when it
                // finishes.
                peopleVotefragment_prv.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkConnected(getContext())) {
                    // The page is raised before the request; getData lowers it again if the reply
                    // is empty or has an error code.
                    pagenum++;
                    addmore = true;
                    getData(addmore);
                } else {
                    ToastUtil.toast("请检测你的网络！");
                }
                peopleVotefragment_prv.onFooterRefreshComplete();
            }
        }, 1500);
    }

    /**
     * Returns false for a null context or when there is no active network.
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

    /**
     * Must be called before the widget is initialised; acname is stored and later passed to
     * PlayerInfoActivity.
     */
    public void setAmusementDetail(AmusementDetail amusementDetail, String acname) {
        this.amusementDetail = amusementDetail;
        this.acname = acname;
    }

    /**
     * Each resume resets to a fresh load of page 1, reads the user id again and repeats the state
     * routing from initView; for state 5 it does not change voer_vote, whereas initView sets it to
     * false.
     */
    @Override
    public void onResume() {
        super.onResume();
        addmore = false;
        pagenum = 1;
        if (UserManager.getInstance().getUnionUserId() == null) {
            user_id = "-11";
        } else {
            user_id = UserManager.getInstance().getUnionUserId();
        }
        if (amusementDetail.getActivityStateType() == 5 ||
                amusementDetail.getActivityStateType() == 6 ||
                amusementDetail.getActivityStateType() == 7) {
            if (amusementDetail.getActivityStateType() == 6 ||
                    amusementDetail.getActivityStateType() == 7) {
                vote_tv.setVisibility(View.GONE);
                peopleVotefragment_prv.setVisibility(View.VISIBLE);
                voer_vote = true;
                getData(addmore);
            } else {
                vote_tv.setVisibility(View.GONE);
                getData(addmore);
            }
        } else {
            vote_tv.setVisibility(View.VISIBLE);
            vote_tv.setText("投票未开始");
            peopleVotefragment_prv.setVisibility(View.GONE);
            search_ed.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
