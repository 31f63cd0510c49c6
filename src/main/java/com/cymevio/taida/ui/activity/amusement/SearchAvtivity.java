/*
 * Search screen for the contestants of one activity. The activity id and two voting flags arrive
 * as intent extras, and the search button reads the trimmed text and starts a lookup. initdata
 * looks up by number when the text parses as an int and by name otherwise; it runs the call on the
 * io scheduler and handles the result on the main thread, bound to the activity lifecycle. A
 * non-empty result replaces the list and adapter, and tapping a row opens PlayerInfoActivity with
 * that entry and both flags. Pulling down repeats the last search after 1.5 seconds.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.amusement.SearchReslut;
import com.cymevio.taida.entity.amusement.UserVote;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.amusement.SearchAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.view.recyclerView.PullBaseView;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SearchAvtivity extends BaseActivity implements PullBaseView.OnRefreshListener {

    @Bind(R.id.back_iv)
    ImageView back_iv;
    @Bind(R.id.search_btn)
    TextView search_btn;
    @Bind(R.id.search_ed)
    EditText search_ed;
    @Bind(R.id.search_rcv)
    PullRecyclerView search_rcv;
    /**
     * Recreated on every successful search, so it always belongs to the rows currently shown.
     */
    SearchAdapter searchAdapter;
    private int activity_id;
    /**
     * Last non-empty query the button accepted; pull-to-refresh reuses it.
     */
    private String content;
    /**
     * Both voting flags only pass through: they are read from the starting intent and forwarded
     * unchanged to PlayerInfoActivity on each row tap.
     */
    private boolean canVote = false;
    /**
     * Rows of the latest successful result. Row taps index into it, so it must stay the list that
     * the current adapter shows.
     */
    List<UserVote> list;
    boolean voer_vote = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_avtivity);
        // If an extra is missing, the id falls back to 0 and both flags fall back to false.
        activity_id = getIntent().getIntExtra("activity_id", 0);
        canVote = getIntent().getBooleanExtra("canVoted", false);
        voer_vote = getIntent().getBooleanExtra("voerVote", false);
        search_rcv.setOnRefreshListener(this);
        search_rcv.goneView();
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-string prefix plus trim turns whitespace-only input such as "  " into
                // "", which is rejected below instead of sent.
                content = "" + search_ed.getText().toString().trim();
                if (!content.equals("")) {
                    initdata(activity_id, content);
                } else {
                    ToastUtil.toast("请输入编号或用户姓名");
                }
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The parameters shadow the fields of the same name. content is final so the callbacks can
     * hand it to the adapter.
     */
    private void initdata(int activity_id, final String content) {
        Logger.e("activity_id", "===============================" + activity_id);
        // For example, "12" goes to the number lookup with 12. "12a" and "99999999999" (beyond int
        // range) fail to parse, so they go to the name lookup.
        if(isInteger(content)){
            // The number lookup takes the activity id as a string and the query as an int. The
            // name lookup below takes the id as an int and the query as text.
            RestClient.getInstance().getAmusermentService().getContestantNum(activity_id + "", Integer.parseInt(content))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<SearchReslut>bindToLifecycle())
                    .subscribe(new Action1<SearchReslut>() {
                        @Override
                        public void call(SearchReslut searchReslut) {
                            // Rows show only when all three checks pass. An error code, a null tag
                            // or an empty list hides the list and shows a toast instead.
                            if (searchReslut.getErrCode() == 0 && searchReslut.getTag() != null && searchReslut.getTag().size() != 0) {
                                list = searchReslut.getTag();
                                search_rcv.setVisibility(View.VISIBLE);
                                // A fresh adapter and layout manager are set on each result, so
                                // the previous rows are replaced rather than appended to.
                                searchAdapter = new SearchAdapter(SearchAvtivity.this, list, content);
                                search_rcv.setLayoutManager(new LinearLayoutManager(SearchAvtivity.this));
                                search_rcv.setAdapter(searchAdapter);
                                searchAdapter.notifyDataSetChanged();
                                searchAdapter.setOnItemClickListener(new SearchAdapter.onItemClickListener() {
                                    @Override
                                    public void onClick(int i) {
                                        // i is the tapped row's position in list. That entry goes
                                        // into the intent as an extra, together with both voting
                                        // flags.
                                        Intent intent = new Intent(SearchAvtivity.this, PlayerInfoActivity.class);
                                        intent.putExtra("UserVote", list.get(i));
                                        intent.putExtra("canVoted", canVote);
                                        intent.putExtra("voerVote",voer_vote);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                search_rcv.setVisibility(View.INVISIBLE);
                                ToastUtil.toast("暂无检索信息");

                            }
                        }
                    }, new Action1<Throwable>() {
                        // Failures are only logged. The list keeps whatever it showed before, and
                        // no message reaches the user.
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("error_SearchActivity", "=================================" + throwable.getMessage());
                        }
                    });
        }else{
            RestClient.getInstance().getAmusermentService().getContestantName(activity_id, content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<SearchReslut>bindToLifecycle())
                    .subscribe(new Action1<SearchReslut>() {
                        @Override
                        public void call(SearchReslut searchReslut) {
                            // Handled the same way as the number lookup; only the call that
                            // produced the result differs.
                            if (searchReslut.getErrCode() == 0 && searchReslut.getTag() != null && searchReslut.getTag().size() != 0) {
                                list = searchReslut.getTag();
                                search_rcv.setVisibility(View.VISIBLE);
                                searchAdapter = new SearchAdapter(SearchAvtivity.this, list, content);
                                search_rcv.setLayoutManager(new LinearLayoutManager(SearchAvtivity.this));
                                search_rcv.setAdapter(searchAdapter);
                                searchAdapter.notifyDataSetChanged();
                                searchAdapter.setOnItemClickListener(new SearchAdapter.onItemClickListener() {
                                    @Override
                                    public void onClick(int i) {
                                        Intent intent = new Intent(SearchAvtivity.this, PlayerInfoActivity.class);
                                        intent.putExtra("UserVote", list.get(i));
                                        intent.putExtra("canVoted", canVote);
                                        intent.putExtra("voerVote",voer_vote);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                search_rcv.setVisibility(View.INVISIBLE);
                                ToastUtil.toast("暂无检索信息");

                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("SearchAvtivity_error", "===========================================" + throwable.getMessage());
                        }
                    });
        }
    }
    /**
     * Reports whether Integer.parseInt accepts the text, which means an optional sign and decimal
     * digits within int range. So "-5" and "007" count, but " 5" and "1.0" do not.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void dofragment_amusement_rcv(final List<UserVote> list, final String name) {
        search_rcv.setVisibility(View.VISIBLE);
        searchAdapter = new SearchAdapter(SearchAvtivity.this, list, name);
        search_rcv.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        searchAdapter.setOnItemClickListener(new SearchAdapter.onItemClickListener() {
            @Override
            public void onClick(int i) {
                Intent intent = new Intent();
                intent.putExtra("UserVote", list.get(i));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The @Bind fields stay null until this runs. onCreate uses them right after
        // setContentView, so this binding has to have happened by then.
        ButterKnife.bind(this);
    }

    @Override
    public void onHeaderRefresh(PullBaseView view) {
        // The delayed task only starts the search and then closes the header at once, before the
        // new result comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // content stays null until the first search
                if (content != null && !content.equals("")) {
                    initdata(activity_id, content);
                }
                search_rcv.onHeaderRefreshComplete();
            }
        }, 1500);
    }

    @Override
    public void onFooterRefresh(PullBaseView view) {
        // There is no paging here: the footer pull just closes its indicator after 1.5 seconds
        // without loading more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search_rcv.onFooterRefreshComplete();
            }
        }, 1500);
    }
}
