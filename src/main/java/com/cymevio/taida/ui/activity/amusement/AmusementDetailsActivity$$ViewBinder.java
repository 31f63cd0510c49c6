/*
 * Fills AmusementDetailsActivity's tabbar and share fields by resource id when ButterKnife.bind
 * runs. findRequiredView fails if either view is missing, and castView converts each view to its
 * field type. unbind clears both fields.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;

public class AmusementDetailsActivity$$ViewBinder<T extends AmusementDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabbar, "field 'tabbar'");
    target.tabbar = finder.castView(view, R.id.tabbar, "field 'tabbar'");
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = finder.castView(view, R.id.share, "field 'share'");
  }

  @Override
  public void unbind(T target) {
    target.tabbar = null;
    target.share = null;
  }
}
