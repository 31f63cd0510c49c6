/*
 * Copies the four views that AFCDataFragment annotates with @Bind out of the inflated layout and
 * into its fields, and clears them again on unbind. findRequiredView fails at bind time if the
 * layout lacks one of these ids, and the quoted field names appear in that error. castView
 * converts each view to the field's declared type. unbind sets every field to null so the fragment
 * stops holding views from a destroyed layout.
 */
package com.cymevio.taida.ui.activity.data;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;

public class AFCDataFragment$$ViewBinder<T extends AFCDataFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabbar, "field 'tabbar'");
    target.tabbar = finder.castView(view, R.id.tabbar, "field 'tabbar'");
    view = finder.findRequiredView(source, R.id.current_year, "field 'current_year'");
    target.current_year = finder.castView(view, R.id.current_year, "field 'current_year'");
    view = finder.findRequiredView(source, R.id.choose_year, "field 'choose_year'");
    target.choose_year = finder.castView(view, R.id.choose_year, "field 'choose_year'");
    view = finder.findRequiredView(source, R.id.rl, "field 'rl'");
    target.rl = finder.castView(view, R.id.rl, "field 'rl'");
  }

  @Override public void unbind(T target) {
    target.tabbar = null;
    target.current_year = null;
    target.choose_year = null;
    target.rl = null;
  }
}
