/*
 * Fills the two view fields of a HomeFragment from its layout: bind looks each id up through the
 * Finder, which requires the view to exist, and casts it to the field's type, and unbind sets both
 * fields back to null.
 */
package com.cymevio.taida.ui.activity.main;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.xlistview.XListView;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.xlHome, "field 'xlHome'");
        target.xlHome = finder.castView(view, R.id.xlHome, "field 'xlHome'");
        view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
        target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same two fields that bind set, so they stay null until the next bind.
        target.xlHome = null;
        target.multiStateView = null;
    }
}
