/*
 * Wires HomeFragmentNew's two view fields to the inflated layout. bind looks up each required view
 * by id and casts it into its field. unbind clears both fields so the fragment no longer holds
 * those views.
 */
package com.cymevio.taida.ui.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HomeFragmentNew$$ViewBinder<T extends HomeFragmentNew> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.recv_home, "field 'recv_home'");
    target.recv_home = finder.castView(view, R.id.recv_home, "field 'recv_home'");
    view = finder.findRequiredView(source, R.id.reflsh, "field 'reflsh'");
    target.reflsh = finder.castView(view, R.id.reflsh, "field 'reflsh'");
  }

  @Override
  public void unbind(T target) {
    target.recv_home = null;
    target.reflsh = null;
  }
}
