/*
 * Generated binder for PlayerInfoActivity: bind looks up each annotated view by its id in source,
 * casts it and stores it in the matching field of target, and hooks the back view's clicks to
 * target.onClick(). unbind drops the same eighteen references, so bind must come before any use of
 * those fields and unbind after the last one.
 */
package com.cymevio.taida.ui.activity.club;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class PlayerInfoActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.club.PlayerInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails during binding instead of
   * leaving a null field. The quoted text names the field in that failure message.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is needed only until it is cast and
    // stored.
    View view;
    view = finder.findRequiredView(source, R.id.llHistoryInfo, "field 'llHistoryInfo'");
    // castView converts the found View to the declared field type. A layout view of a different
    // class fails here, with the same field description.
    target.llHistoryInfo = finder.castView(view, R.id.llHistoryInfo, "field 'llHistoryInfo'");
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.ivFollow, "field 'ivFollow'");
    target.ivFollow = finder.castView(view, R.id.ivFollow, "field 'ivFollow'");
    view = finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.ivLeft, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.ivRight, "field 'ivRight'");
    target.ivRight = finder.castView(view, R.id.ivRight, "field 'ivRight'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvPosition, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.tvPosition, "field 'tvPosition'");
    view = finder.findRequiredView(source, R.id.tvAge, "field 'tvAge'");
    target.tvAge = finder.castView(view, R.id.tvAge, "field 'tvAge'");
    view = finder.findRequiredView(source, R.id.tvBirth, "field 'tvBirth'");
    target.tvBirth = finder.castView(view, R.id.tvBirth, "field 'tvBirth'");
    view = finder.findRequiredView(source, R.id.tvHeight, "field 'tvHeight'");
    target.tvHeight = finder.castView(view, R.id.tvHeight, "field 'tvHeight'");
    view = finder.findRequiredView(source, R.id.tvWeight, "field 'tvWeight'");
    target.tvWeight = finder.castView(view, R.id.tvWeight, "field 'tvWeight'");
    view = finder.findRequiredView(source, R.id.tvBirthPlace, "field 'tvBirthPlace'");
    target.tvBirthPlace = finder.castView(view, R.id.tvBirthPlace, "field 'tvBirthPlace'");
    view = finder.findRequiredView(source, R.id.tvTimes, "field 'tvTimes'");
    target.tvTimes = finder.castView(view, R.id.tvTimes, "field 'tvTimes'");
    view = finder.findRequiredView(source, R.id.tvGoals, "field 'tvGoals'");
    target.tvGoals = finder.castView(view, R.id.tvGoals, "field 'tvGoals'");
    view = finder.findRequiredView(source, R.id.tvAssist, "field 'tvAssist'");
    target.tvAssist = finder.castView(view, R.id.tvAssist, "field 'tvAssist'");
    view = finder.findRequiredView(source, R.id.tvYellow, "field 'tvYellow'");
    target.tvYellow = finder.castView(view, R.id.tvYellow, "field 'tvYellow'");
    view = finder.findRequiredView(source, R.id.tvRed, "field 'tvRed'");
    target.tvRed = finder.castView(view, R.id.tvRed, "field 'tvRed'");
    // The description names both the field and the method because this single view feeds the back
    // field and the onClick handler.
    view = finder.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    // DebouncingOnClickListener filters clicks that arrive close together, so a quick double tap
    // on back calls onClick only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
  }

  /**
   * Clears every field that bind set, so the activity no longer holds its views once they are
   * released. Only fields are cleared; the click listener stays on the view itself.
   */
  @Override
  public void unbind(T target) {
    target.llHistoryInfo = null;
    target.ivAvatar = null;
    target.ivFollow = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.tvName = null;
    target.tvPosition = null;
    target.tvAge = null;
    target.tvBirth = null;
    target.tvHeight = null;
    target.tvWeight = null;
    target.tvBirthPlace = null;
    target.tvTimes = null;
    target.tvGoals = null;
    target.tvAssist = null;
    target.tvYellow = null;
    target.tvRed = null;
    target.back = null;
  }
}
