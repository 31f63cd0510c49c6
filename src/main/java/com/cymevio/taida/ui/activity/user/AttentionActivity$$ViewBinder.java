/*
 * Connects AttentionActivity's list view and empty-state text to the views in its layout. bind
 * looks up each id in source, casts the view to the field's type and stores it on target, and
 * unbind sets both fields back to null.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;

public class AttentionActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.AttentionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent, and the quoted text names the field in
        // that error.
        view = finder.findRequiredView(source, R.id.activity_attention_xListView, "field 'activity_attention_xListView'");
        target.activity_attention_xListView = finder.castView(view, R.id.activity_attention_xListView, "field 'activity_attention_xListView'");
        view = finder.findRequiredView(source, R.id.activity_attention_null, "field 'activity_attention_null'");
        target.activity_attention_null = finder.castView(view, R.id.activity_attention_null, "field 'activity_attention_null'");
    }

    @Override
    public void unbind(T target) {
        target.activity_attention_xListView = null;
        target.activity_attention_null = null;
    }
}
