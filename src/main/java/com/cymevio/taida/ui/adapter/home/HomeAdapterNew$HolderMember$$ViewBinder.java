/*
 * Attaches the member row's gallery layout and horizontal player list to a HolderMember. bind
 * finds and casts each view by id, failing if either is absent or of the wrong type, and unbind
 * nulls both fields.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HomeAdapterNew$HolderMember$$ViewBinder<T extends HomeAdapterNew.HolderMember> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery_ll, "field 'gallery_ll'");
    target.gallery_ll = finder.castView(view, R.id.gallery_ll, "field 'gallery_ll'");
    view = finder.findRequiredView(source, R.id.home_member_recv, "field 'home_member_recv'");
    target.home_member_recv = finder.castView(view, R.id.home_member_recv, "field 'home_member_recv'");
  }

  @Override public void unbind(T target) {
    target.gallery_ll = null;
    target.home_member_recv = null;
  }
}
