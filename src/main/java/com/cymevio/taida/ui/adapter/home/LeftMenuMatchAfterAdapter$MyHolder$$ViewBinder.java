/*
 * Connects MyHolder's two LinearLayout fields, homeIl and guestIl, to the ll_home and ll_guest
 * views, failing with the field name if either id is missing; unbind sets both back to null.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class LeftMenuMatchAfterAdapter$MyHolder$$ViewBinder<T extends LeftMenuMatchAfterAdapter.MyHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_home, "field 'homeIl'");
    target.homeIl = finder.castView(view, R.id.ll_home, "field 'homeIl'");
    view = finder.findRequiredView(source, R.id.ll_guest, "field 'guestIl'");
    target.guestIl = finder.castView(view, R.id.ll_guest, "field 'guestIl'");
  }

  @Override
  public void unbind(T target) {
    target.homeIl = null;
    target.guestIl = null;
  }
}
