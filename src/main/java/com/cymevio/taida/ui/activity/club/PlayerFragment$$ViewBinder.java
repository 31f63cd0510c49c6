/*
 * Wires the six views of PlayerFragment's layout into its fields by resource id. bind looks up and
 * casts each view, and unbind clears the same fields so the fragment keeps no views once its view
 * is gone.
 */
package com.cymevio.taida.ui.activity.club;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class PlayerFragment$$ViewBinder<T extends PlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is not in the layout, so
    // each of these ids must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.vpMember, "field 'vpMember'");
    target.vpMember = (ViewPager) finder.castView(view, R.id.vpMember, "field 'vpMember'");
    view = finder.findRequiredView(source, R.id.tvMemberName, "field 'tvMemberName'");
    target.tvMemberName = (TextView) finder.castView(view, R.id.tvMemberName, "field 'tvMemberName'");
    view = finder.findRequiredView(source, R.id.tvMemberPostion, "field 'tvMemberPostion'");
    target.tvMemberPostion = (TextView) finder.castView(view, R.id.tvMemberPostion, "field 'tvMemberPostion'");
    view = finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft'");
    target.ivLeft = (ImageView) finder.castView(view, R.id.ivLeft, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.ivRight, "field 'ivRight'");
    target.ivRight = (ImageView) finder.castView(view, R.id.ivRight, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.llPlayer, "field 'llPlayer'");
    target.llPlayer = (LinearLayout) finder.castView(view, R.id.llPlayer, "field 'llPlayer'");
  }

  @Override public void unbind(T target) {
    // Clears each field that bind assigned, in the same order.
    target.vpMember = null;
    target.tvMemberName = null;
    target.tvMemberPostion = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.llPlayer = null;
  }
}
