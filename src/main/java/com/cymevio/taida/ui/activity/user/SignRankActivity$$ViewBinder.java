/*
 * Binds six views from SignRankActivity's layout to its fields, and clears them again. bind looks
 * up each id as a required view and casts it to the type of the field it fills. unbind nulls the
 * same six fields. Its field names and ids must match SignRankActivity's @Bind declarations
 * exactly.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;

/**
 * Type-parameterised so one binder serves SignRankActivity and any subclass; ButterKnife finds it
 * by the activity's class name followed by $$ViewBinder.
 */
public class SignRankActivity$$ViewBinder<T extends SignRankActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is missing, and the quoted
        // field description goes into that error message.
        view = finder.findRequiredView(source, R.id.activity_sing_rank_xListView, "field 'activity_sing_rank_xListView'");
        // castView converts the found View to the declared type of the target field, here the
        // XListView that shows the ranking rows.
        target.activity_sing_rank_xListView = finder.castView(view, R.id.activity_sing_rank_xListView, "field 'activity_sing_rank_xListView'");
        view = finder.findRequiredView(source, R.id.activity_sign_rank_item_num, "field 'activity_sign_rank_item_num'");
        target.activity_sign_rank_item_num = finder.castView(view, R.id.activity_sign_rank_item_num, "field 'activity_sign_rank_item_num'");
        view = finder.findRequiredView(source, R.id.activity_sign_rank_item_user_icon, "field 'activity_sign_rank_item_user_icon'");
        target.activity_sign_rank_item_user_icon = finder.castView(view, R.id.activity_sign_rank_item_user_icon, "field 'activity_sign_rank_item_user_icon'");
        view = finder.findRequiredView(source, R.id.activity_sign_rank_item_name, "field 'activity_sign_rank_item_name'");
        target.activity_sign_rank_item_name = finder.castView(view, R.id.activity_sign_rank_item_name, "field 'activity_sign_rank_item_name'");
        view = finder.findRequiredView(source, R.id.activity_sign_rank_item_type, "field 'activity_sign_rank_item_type'");
        target.activity_sign_rank_item_type = finder.castView(view, R.id.activity_sign_rank_item_type, "field 'activity_sign_rank_item_type'");
        view = finder.findRequiredView(source, R.id.activity_sign_rank_item_days, "field 'activity_sign_rank_item_days'");
        target.activity_sign_rank_item_days = finder.castView(view, R.id.activity_sign_rank_item_days, "field 'activity_sign_rank_item_days'");
    }

    @Override
    public void unbind(T target) {
        // Dropping every bound reference lets the views be released once the target no longer
        // needs them.
        target.activity_sing_rank_xListView = null;
        target.activity_sign_rank_item_num = null;
        target.activity_sign_rank_item_user_icon = null;
        target.activity_sign_rank_item_name = null;
        target.activity_sign_rank_item_type = null;
        target.activity_sign_rank_item_days = null;
    }
}
