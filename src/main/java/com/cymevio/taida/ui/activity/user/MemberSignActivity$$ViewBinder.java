/*
 * Fills six view fields of a MemberSignActivity from its layout and clears them again. bind asks
 * the Finder for each id as a required view, then casts it to the field's declared type, passing a
 * field label for the error text. unbind sets the same six fields to null. bind has to run after
 * the activity's content view is set, because the lookups search the given source, and unbind
 * mirrors bind so that no field keeps a view after teardown.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.util.RoundAngleImageView;

public class MemberSignActivity$$ViewBinder<T extends MemberSignActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // The list view is bound first because onCreate adds the calendar header to it right after
        // setContentView. The other five fields are the text and image views of the user's own
        // rank row, which getUserInfo fills.
        target.activity_sing_rank_xListView = (XListView) finder.castView((View) finder.findRequiredView(source, R.id.activity_sing_rank_xListView, "field 'activity_sing_rank_xListView'"), R.id.activity_sing_rank_xListView, "field 'activity_sing_rank_xListView'");
        target.activity_sign_rank_item_num = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_sign_rank_item_num, "field 'activity_sign_rank_item_num'"), R.id.activity_sign_rank_item_num, "field 'activity_sign_rank_item_num'");
        target.activity_sign_rank_item_user_icon = (RoundAngleImageView) finder.castView((View) finder.findRequiredView(source, R.id.activity_sign_rank_item_user_icon, "field 'activity_sign_rank_item_user_icon'"), R.id.activity_sign_rank_item_user_icon, "field 'activity_sign_rank_item_user_icon'");
        target.activity_sign_rank_item_name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_sign_rank_item_name, "field 'activity_sign_rank_item_name'"), R.id.activity_sign_rank_item_name, "field 'activity_sign_rank_item_name'");
        target.activity_sign_rank_item_type = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_sign_rank_item_type, "field 'activity_sign_rank_item_type'"), R.id.activity_sign_rank_item_type, "field 'activity_sign_rank_item_type'");
        target.activity_sign_rank_item_days = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.activity_sign_rank_item_days, "field 'activity_sign_rank_item_days'"), R.id.activity_sign_rank_item_days, "field 'activity_sign_rank_item_days'");
    }

    @Override
    public void unbind(T target) {
        target.activity_sing_rank_xListView = null;
        target.activity_sign_rank_item_num = null;
        target.activity_sign_rank_item_user_icon = null;
        target.activity_sign_rank_item_name = null;
        target.activity_sign_rank_item_type = null;
        target.activity_sign_rank_item_days = null;
    }
}
