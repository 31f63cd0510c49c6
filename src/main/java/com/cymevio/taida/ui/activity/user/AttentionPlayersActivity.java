/*
 * Shows a fixed title and one button. Tapping the button opens MemberActivity for the year passed
 * in the Intent and closes this screen.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.activity.club.MemberActivity;
import com.cymevio.taida.ui.common.BaseActivity;

public class AttentionPlayersActivity extends BaseActivity {
    @Bind(R.id.activity_attention_players_num)
    Button activity_attention_players_num;
    String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_players);
        // A missing "year" extra gives null, which is forwarded unchanged to MemberActivity.
        year = getIntent().getStringExtra("year");
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("关注球员0");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        ButterKnife.bind(this);
        // This listener is set after ButterKnife.bind, so it replaces the debouncing one the
        // binder put on the same button, and PlaysClick is not reached through that path.
        activity_attention_players_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//跳转到关注球员界面
                Intent intent = new Intent(AttentionPlayersActivity.this, MemberActivity.class);
                intent.putExtra("from", "AttentionPlayersActivity");
                // year is read from the field at tap time, not when the listener is created.
                intent.putExtra("year", year);
                intent.putExtra("isAttention", true);
                startActivity(intent);
                // finish follows startActivity, so going back from MemberActivity skips this
                // screen.
                finish();
            }
        });
    }

    @OnClick(R.id.activity_attention_players_num)
    void PlaysClick() {

    }
}
