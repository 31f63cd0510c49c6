/*
 * Connects three views in ModificationHabitActivity's layout to that activity's fields by resource
 * id, and clears them again. bind finds each required view in source, casts it to the field's
 * declared type and assigns it to the target. unbind sets the same three fields back to null so
 * the target no longer holds the views.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class ModificationHabitActivity$$ViewBinder<T extends ModificationHabitActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of calls looks up the view by id and then casts it to the field's type. The quoted
    // field name is the description passed with the lookup and the cast, so a missing or mistyped
    // view can be reported against its field.
    view = finder.findRequiredView(source, R.id.activity_modification_habit_ed, "field 'activity_modification_habit_ed'");
    target.activity_modification_habit_ed = finder.castView(view, R.id.activity_modification_habit_ed, "field 'activity_modification_habit_ed'");
    view = finder.findRequiredView(source, R.id.activity_modification_habit_num, "field 'activity_modification_habit_num'");
    target.activity_modification_habit_num = finder.castView(view, R.id.activity_modification_habit_num, "field 'activity_modification_habit_num'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_habit, "field 'activity_modification_data_habit'");
    target.activity_modification_data_habit = finder.castView(view, R.id.activity_modification_data_habit, "field 'activity_modification_data_habit'");
  }

  /**
   * This clears exactly the three fields that bind set.
   */
  @Override public void unbind(T target) {
    target.activity_modification_habit_ed = null;
    target.activity_modification_habit_num = null;
    target.activity_modification_data_habit = null;
  }
}
