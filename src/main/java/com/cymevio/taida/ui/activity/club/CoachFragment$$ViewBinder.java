/*
 * Finds the coach carousel's views in a CoachFragment layout and stores them in the fragment's
 * fields: the pager, the name and position labels, the two arrows and the thumbnail strip. unbind
 * clears all six again.
 */
package com.cymevio.taida.ui.activity.club;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class CoachFragment$$ViewBinder<T extends CoachFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. A missing id, or a view of a different class, fails in the Finder
   * with the quoted field name in its message, and the later lookups are not reached.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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

  /**
   * Reverses bind for the same six fields.
   */
  @Override public void unbind(T target) {
    target.vpMember = null;
    target.tvMemberName = null;
    target.tvMemberPostion = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.llPlayer = null;
  }
}
