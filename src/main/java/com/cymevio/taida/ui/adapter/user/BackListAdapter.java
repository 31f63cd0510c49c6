/*
 * Shows InvitationEntity items as rows inflated from activity_backlist_item. After the base
 * binding, initItemView looks up the row's icon, name, rank, fans and status views but writes no
 * item data into them, so each row shows its layout's own content.
 */
package com.cymevio.taida.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.test.InvitationEntity;
import com.cymevio.taida.ui.common.BaseAdapter;

/**
 * 黑名单适配器
 */

public class BackListAdapter extends BaseAdapter<InvitationEntity> {


    /**
     * Only passes the context to BaseAdapter; this adapter takes no listener.
     */
    public BackListAdapter(Context ctx) {
        super(ctx);

    }


    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.activity_backlist_item, null);
    }

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        super.initItemView(position, convertView, parent);
        ImageView iconView = (ImageView) convertView.findViewById(R.id.activity_backlist_item_icon);
        TextView usernameView = (TextView) convertView.findViewById(R.id.activity_backlist_item_username);
        TextView rankView = (TextView) convertView.findViewById(R.id.activity_backlist_item_rank);
        TextView fansView = (TextView) convertView.findViewById(R.id.activity_backlist_item_fans);
        TextView statusView = (TextView) convertView.findViewById(R.id.activity_backlist_item_status);
    }
}
