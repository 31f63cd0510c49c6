/*
 * Wires the three views of a club row into a HolderClub and lets go of them again. bind finds each
 * id in the inflated row, casts it to the field's declared type and stores it, and unbind sets the
 * same three fields back to null.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HomeAdapterNew$HolderClub$$ViewBinder<T extends HomeAdapterNew.HolderClub> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView fails with the quoted field description when the id is not
    // present in the row's layout.
    view = finder.findRequiredView(source, R.id.home_club_fl, "field 'home_club_fl'");
    target.home_club_fl = finder.castView(view, R.id.home_club_fl, "field 'home_club_fl'");
    view = finder.findRequiredView(source, R.id.home_club_bg, "field 'home_club_bg'");
    target.home_club_bg = finder.castView(view, R.id.home_club_bg, "field 'home_club_bg'");
    view = finder.findRequiredView(source, R.id.home_club_parent, "field 'home_club_parent'");
    target.home_club_parent = finder.castView(view, R.id.home_club_parent, "field 'home_club_parent'");
  }

  @Override public void unbind(T target) {
    target.home_club_fl = null;
    target.home_club_bg = null;
    target.home_club_parent = null;
  }
}
