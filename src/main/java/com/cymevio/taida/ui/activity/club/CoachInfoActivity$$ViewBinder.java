/*
 * Binds the seven views of CoachInfoActivity's layout to its fields, and clears them again. bind
 * looks up each view by resource id in the given source through the ButterKnife finder and casts
 * it to the field's declared type. unbind sets the same fields back to null so the activity no
 * longer holds the views.
 */
package com.cymevio.taida.ui.activity.club;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class CoachInfoActivity$$ViewBinder<T extends CoachInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so every id listed here must exist in the inflated layout.
    target.llHistoryInfo = finder.castView((View) finder.findRequiredView(source, R.id.llHistoryInfo, "field 'llHistoryInfo'"), R.id.llHistoryInfo, "field 'llHistoryInfo'");
    target.ivAvatar = finder.castView((View) finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'"), R.id.ivAvatar, "field 'ivAvatar'");
    target.tvName = finder.castView((View) finder.findRequiredView(source, R.id.tvName, "field 'tvName'"), R.id.tvName, "field 'tvName'");
    target.tvPosition = finder.castView((View) finder.findRequiredView(source, R.id.tvPosition, "field 'tvPosition'"), R.id.tvPosition, "field 'tvPosition'");
    target.tvAge = finder.castView((View) finder.findRequiredView(source, R.id.tvAge, "field 'tvAge'"), R.id.tvAge, "field 'tvAge'");
    target.tvBirth = finder.castView((View) finder.findRequiredView(source, R.id.tvBirth, "field 'tvBirth'"), R.id.tvBirth, "field 'tvBirth'");
    target.tvBirthPlace = finder.castView((View) finder.findRequiredView(source, R.id.tvBirthPlace, "field 'tvBirthPlace'"), R.id.tvBirthPlace, "field 'tvBirthPlace'");
  }

  @Override public void unbind(T target) {
    // Clears exactly the fields set in bind, so a view added to bind needs a matching null here.
    target.llHistoryInfo = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvPosition = null;
    target.tvAge = null;
    target.tvBirth = null;
    target.tvBirthPlace = null;
  }
}
