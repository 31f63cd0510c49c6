/*
 * Looks up BackListActivity's list view by id, casts it and stores it in its field during bind,
 * and clears that field on unbind.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;

import butterknife.ButterKnife;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;

public class BackListActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.BackListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookup throws if the layout has no such id, with the quoted field name in the
        // message.
        view = finder.findRequiredView(source, R.id.activity_backList_xListView, "field 'activity_backList_xListView'");
        target.activity_backList_xListView = finder.castView(view, R.id.activity_backList_xListView, "field 'activity_backList_xListView'");
    }

    @Override
    public void unbind(T target) {
        target.activity_backList_xListView = null;
    }
}
