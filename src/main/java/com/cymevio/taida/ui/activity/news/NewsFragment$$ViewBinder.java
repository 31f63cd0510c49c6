/*
 * Binds the tabbar view by id into NewsFragment's field, failing at bind time if the layout lacks
 * it, and clears that field again in unbind.
 */
package com.cymevio.taida.ui.activity.news;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class NewsFragment$$ViewBinder<T extends NewsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabbar, "field 'tabbar'");
    target.tabbar = finder.castView(view, R.id.tabbar, "field 'tabbar'");
  }

  @Override public void unbind(T target) {
    target.tabbar = null;
  }
}
