package com.cymevio.taida.ui.activity.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.common.BaseFragmentActivity;

/**
 * The messages screen, reached from "me": @me (AppointFragment), comments on my posts
 * (ReplyFragment) and system notices (SystemNoticeFragment), one tab each. The tabs are shown and
 * hidden rather than replaced, so each keeps its list and sees onHiddenChanged. The fragments close
 * this screen through the static notificationActivity.
 */
public class NotificationActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static NotificationActivity notificationActivity;

    private static final String TAB_TAG = "notification_tab_";

    private TextView[] tabs;
    private Fragment[] fragments;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationActivity = this;
        setContentView(R.layout.activity_notification);
        setCommonTitle("消息");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabs = new TextView[]{(TextView) findViewById(R.id.notification_appoint),
                (TextView) findViewById(R.id.notification_reply),
                (TextView) findViewById(R.id.notification_system)};
        fragments = new Fragment[]{AppointFragment.newInstance(), ReplyFragment.newInstance(), new SystemNoticeFragment()};
        if (savedInstanceState != null) {
            FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag(TAB_TAG + i);
                if (restored != null) {
                    fragments[i] = restored;
                    restore.hide(restored);
                }
            }
            restore.commitAllowingStateLoss();
        }
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        select(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                select(i);
            }
        }
    }

    /**
     * Shows the fragment of tab i, adding it the first time, and hides the one shown before.
     */
    public void select(int i) {
        if (i == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setSelected(false);
        }
        if (fragments[i].isAdded()) {
            transaction.show(fragments[i]);
        } else {
            transaction.add(R.id.notification_content, fragments[i], TAB_TAG + i);
        }
        transaction.commitAllowingStateLoss();
        tabs[i].setSelected(true);
        current = i;
    }

    @Override
    protected void onDestroy() {
        if (notificationActivity == this) {
            notificationActivity = null;
        }
        super.onDestroy();
    }
}
