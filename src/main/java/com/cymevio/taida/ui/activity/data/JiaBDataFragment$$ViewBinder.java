/*
 * Binds the tabbar view of the item layout to the fragment's tabbar field, failing at bind time if
 * the id is absent, and sets it back to null on unbind.
 */
package com.cymevio.taida.ui.activity.data;

import android.view.View;

import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;

public class JiaBDataFragment$$ViewBinder<T extends JiaBDataFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabbar, "field 'tabbar'");
    target.tabbar = finder.castView(view, R.id.tabbar, "field 'tabbar'");
  }

  @Override public void unbind(T target) {
    target.tabbar = null;
  }
}
