/*
 * Hosts a two-tab screen of coaches and players and decides where back navigation leads. onCreate
 * stores the "from" and "year" extras and the union user id. initWidget builds the coach and
 * player tabs, and onResume switches to the player tab when the "isAttention" extra is true. When
 * "from" was given, both the header back button and the hardware back key call getPlayList, which
 * opens AttentionPlayersActivity for an empty list or PlayerInfoActivity otherwise, then finishes.
 * Without "from", back simply finishes.
 */
package com.cymevio.taida.ui.activity.club;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.PlayHistory;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.user.AttentionPlayersActivity;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MemberActivity extends BaseFragmentActivity {
    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<>();
    String year;
    /**
     * Stays "" when UserManager has no union user id, so getPlayList then sends an empty id.
     */
    private String user_id="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_member);
        // Only null is tested later, so any value, even an empty one, routes back through
        // getPlayList.
        from_activity = getIntent().getStringExtra("from");
        year = getIntent().getStringExtra("year");
        if (UserManager.getInstance().getUnionUserId()!=null) {
        user_id = UserManager.getInstance().getUnionUserId();
        }
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("成员");
        setCommonLeft(R.drawable.common_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null origin makes back wait for the player list instead of closing right
                // away.
                if (from_activity!=null) {
                    getPlayList();
                }
                else finish();
            }
        });
    }

    String from_activity;
    private void getPlayList() {
        // The request uses ClubConfig.year, not the year extra stored above.
        RestClient.getInstance().getUserInfoService().getPlaysList(user_id, ClubConfig.year, new Callback<PlayHistory>() {
            @Override
            public void success(PlayHistory playHistory, Response response) {
                // A null response or a null tag does nothing, and the screen stays open.
                if (playHistory!=null&&playHistory.tag!=null) {
                    Logger.e(playHistory.tag.size()+"");
                    List<PlayerResume> list = playHistory.tag;
                    if (CheckUtil.isEmpty(list)||list.size()==0) {
                        Intent intent = new Intent(MemberActivity.this, AttentionPlayersActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(MemberActivity.this, PlayerInfoActivity.class);
                        intent.putExtra("isFollow", true);
                        // The cast to Serializable throws ClassCastException if the list
                        // implementation is not serializable.
                        intent.putExtra("list", (Serializable) list);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // A failure only logs, so the screen stays open and another back press retries the
                // request.
                Logger.e(error.getMessage());
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ButterKnife.bind(this);
        View tab_coach = getTabIndicator("教练");
        View tab_player = getTabIndicator("球员");
        // Insertion order sets the tab indexes, 0 for coach and 1 for player, which onResume
        // relies on.
        tabInfos.add(new LibraryTabbar.TabInfo(tab_coach, CoachFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(tab_player, PlayerFragment.newInstance()));
        tabbar.addTabs(tabInfos, getSupportFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                return false;
            }
        });
    }

    private View getTabIndicator(String text) {
        // Inflating with a null parent means the root layout params of tab_indicator_news are not
        // applied.
        View view = getLayoutInflater().inflate(R.layout.tab_indicator_news, null);
        TextView tvIndicator = (TextView) view.findViewById(R.id.tvIndicatorNews);
        tvIndicator.setText(text);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so while the extra stays true, returning here jumps back
        // to the player tab.
        if (getIntent().getBooleanExtra("isAttention",false)){
            tabbar.setCurrentItem(1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held key trigger only once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (from_activity!=null) {
                getPlayList();
            }
            else finish();
        }
        // The back key still reaches the default handling in super after the branch above.
        return super.onKeyDown(keyCode, event);
    }

}
