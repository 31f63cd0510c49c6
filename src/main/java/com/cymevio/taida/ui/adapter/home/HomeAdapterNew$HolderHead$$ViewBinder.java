/*
 * Connects the head row's marquee text, gallery pager, dot strip, title text and gallery frame to
 * a HolderHead. Each id is found in the row, cast to the field's type and assigned, and unbind
 * nulls all five fields.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HomeAdapterNew$HolderHead$$ViewBinder<T extends HomeAdapterNew.HolderHead> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Field names differ from the ids here (tvMarquee goes to marquee, vpGallery to myVP), so
    // renaming a field means editing the assignment and its quoted description, not the id.
    view = finder.findRequiredView(source, R.id.tvMarquee, "field 'marquee'");
    target.marquee = finder.castView(view, R.id.tvMarquee, "field 'marquee'");
    view = finder.findRequiredView(source, R.id.vpGallery, "field 'myVP'");
    target.myVP = finder.castView(view, R.id.vpGallery, "field 'myVP'");
    view = finder.findRequiredView(source, R.id.llDot, "field 'llDot'");
    target.llDot = finder.castView(view, R.id.llDot, "field 'llDot'");
    view = finder.findRequiredView(source, R.id.tvRollInfo, "field 'rollInfo'");
    target.rollInfo = finder.castView(view, R.id.tvRollInfo, "field 'rollInfo'");
    view = finder.findRequiredView(source, R.id.flRollImg, "field 'flRollImg'");
    target.flRollImg = finder.castView(view, R.id.flRollImg, "field 'flRollImg'");
  }

  @Override public void unbind(T target) {
    target.marquee = null;
    target.myVP = null;
    target.llDot = null;
    target.rollInfo = null;
    target.flRollImg = null;
  }
}
