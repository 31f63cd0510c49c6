/*
 * Shows a titled list whose rows come from InvitationEntity.getEntityList() with no network call,
 * filled once when the widgets are set up. initWidget creates the adapter, attaches it to the
 * bound list view and then fills it. The back button only closes the screen.
 */
package com.cymevio.taida.ui.activity.user;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.test.InvitationEntity;
import com.cymevio.taida.ui.adapter.user.BackListAdapter;
import com.cymevio.taida.ui.common.BaseActivity;

public class BackListActivity extends BaseActivity {
    @Bind(R.id.activity_backList_xListView)XListView activity_backList_xListView;
    private BackListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backlist);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackListActivity.this.finish();
            }
        });
        setCommonTitle("屏蔽列表");

    }

    @Override
    protected void initWidget() {
        super.initWidget();
        adapter=new BackListAdapter(this);
        activity_backList_xListView.setAdapter(adapter);
        // The adapter is attached before initData adds rows, and each initWidget call creates a
        // fresh adapter, so rows are never added twice to one adapter.
        initData();
    }

    private void initData() {
        adapter.addData(InvitationEntity.getEntityList());
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
    }
}
