/*
 * Connects a ModificationDataActivity's view fields and click handlers to the views in its layout.
 * bind looks up each id in source, casts the found view to the field's declared type and stores it
 * on the target. For the avatar image and the six rows that have a handler, it also installs a
 * click listener that forwards to the matching method on the target. unbind clears the same
 * eighteen fields again. bind needs the layout to already be in place, because every lookup here
 * is required.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

/**
 * The type parameter lets one binder serve the activity or any subclass of it, since it only
 * touches fields and methods declared on ModificationDataActivity.
 */
public class ModificationDataActivity$$ViewBinder<T extends ModificationDataActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. Each setOnClickListener call acts on
    // whatever view was looked up last, so each lookup must stay directly before its listener.
    View view;
    // findRequiredView throws an exception carrying the description string when the id is absent
    // from source. A layout missing any of these ids stops binding there, and every later field
    // stays unset.
    view = finder.findRequiredView(source, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
    // castView checks the found view against the field's declared type and reports a mismatch
    // using the same id and description.
    target.fragment_user_title_sliding_lLay = finder.castView(view, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
    view = finder.findRequiredView(source, R.id.common_left_lLay, "field 'common_left_lLay'");
    target.common_left_lLay = finder.castView(view, R.id.common_left_lLay, "field 'common_left_lLay'");
    view = finder.findRequiredView(source, R.id.common_title_text, "field 'common_title_text'");
    target.common_title_text = finder.castView(view, R.id.common_title_text, "field 'common_title_text'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_icon_lLay, "field 'activity_modification_data_icon_lLay'");
    target.activity_modification_data_icon_lLay = finder.castView(view, R.id.activity_modification_data_icon_lLay, "field 'activity_modification_data_icon_lLay'");
    // The description names both the field and DialogOpen because this one view supplies both; the
    // text only appears in error messages.
    view = finder.findRequiredView(source, R.id.activity_modification_data_icon, "field 'activity_modification_data_icon' and method 'DialogOpen'");
    target.activity_modification_data_icon = finder.castView(view, R.id.activity_modification_data_icon, "field 'activity_modification_data_icon'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // dispatched, so a quick double tap opens one photo dialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // target is final so the anonymous listener can capture it; clicks always go to the
        // instance that was passed to bind.
        target.DialogOpen();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_modification_data_username_lLay, "field 'activity_modification_data_username_lLay' and method 'NameIntent'");
    target.activity_modification_data_username_lLay = finder.castView(view, R.id.activity_modification_data_username_lLay, "field 'activity_modification_data_username_lLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.NameIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_modification_data_username, "field 'activity_modification_data_username'");
    target.activity_modification_data_username = finder.castView(view, R.id.activity_modification_data_username, "field 'activity_modification_data_username'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_sex_lLay, "field 'activity_modification_data_sex_lLay' and method 'SexIntent'");
    target.activity_modification_data_sex_lLay = finder.castView(view, R.id.activity_modification_data_sex_lLay, "field 'activity_modification_data_sex_lLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.SexIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_modification_data_sex, "field 'activity_modification_data_sex'");
    target.activity_modification_data_sex = finder.castView(view, R.id.activity_modification_data_sex, "field 'activity_modification_data_sex'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_birthday_lLay, "field 'activity_modification_data_birthday_lLay' and method 'BirthdayIntent'");
    target.activity_modification_data_birthday_lLay = finder.castView(view, R.id.activity_modification_data_birthday_lLay, "field 'activity_modification_data_birthday_lLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.BirthdayIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_modification_data_birthday, "field 'activity_modification_data_birthday'");
    target.activity_modification_data_birthday = finder.castView(view, R.id.activity_modification_data_birthday, "field 'activity_modification_data_birthday'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_city_lLay, "field 'activity_modification_data_city_lLay' and method 'CityIntent'");
    target.activity_modification_data_city_lLay = finder.castView(view, R.id.activity_modification_data_city_lLay, "field 'activity_modification_data_city_lLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.CityIntent();
      }
    });
    // The arrow beside the name is bound between the city row and the city text. Each lookup is
    // independent, so this order does not matter.
    view = finder.findRequiredView(source, R.id.activity_modification_data_username_right, "field 'activity_modification_data_username_right'");
    target.activity_modification_data_username_right = finder.castView(view, R.id.activity_modification_data_username_right, "field 'activity_modification_data_username_right'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_city, "field 'activity_modification_data_city'");
    target.activity_modification_data_city = finder.castView(view, R.id.activity_modification_data_city, "field 'activity_modification_data_city'");
    view = finder.findRequiredView(source, R.id.activity_modification_data_bind_phone_lLay, "field 'activity_modification_data_bind_phone_lLay' and method 'PhoneIntent'");
    target.activity_modification_data_bind_phone_lLay = finder.castView(view, R.id.activity_modification_data_bind_phone_lLay, "field 'activity_modification_data_bind_phone_lLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.PhoneIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_modification_data_bind_phone, "field 'activity_modification_data_bind_phone'");
    target.activity_modification_data_bind_phone = finder.castView(view, R.id.activity_modification_data_bind_phone, "field 'activity_modification_data_bind_phone'");
    // HabitIntent reads the habit text view bound on the next lookup. Both are set before bind
    // returns, so the text is present by the time any click arrives.
    view = finder.findRequiredView(source, R.id.activity_modification_data_habit_lLay, "field 'activity_modification_data_habit_lLay' and method 'HabitIntent'");
    target.activity_modification_data_habit_lLay = finder.castView(view, R.id.activity_modification_data_habit_lLay, "field 'activity_modification_data_habit_lLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.HabitIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_modification_data_habit, "field 'activity_modification_data_habit'");
    target.activity_modification_data_habit = finder.castView(view, R.id.activity_modification_data_habit, "field 'activity_modification_data_habit'");
  }

  /**
   * Clears the field references so the activity no longer holds the views. The click listeners
   * installed in bind remain on the views themselves.
   */
  @Override
  public void unbind(T target) {
    // Every field assigned in bind is nulled here, so a field added to bind needs a matching line
    // in this method.
    target.fragment_user_title_sliding_lLay = null;
    target.common_left_lLay = null;
    target.common_title_text = null;
    target.activity_modification_data_icon_lLay = null;
    target.activity_modification_data_icon = null;
    target.activity_modification_data_username_lLay = null;
    target.activity_modification_data_username = null;
    target.activity_modification_data_sex_lLay = null;
    target.activity_modification_data_sex = null;
    target.activity_modification_data_birthday_lLay = null;
    target.activity_modification_data_birthday = null;
    target.activity_modification_data_city_lLay = null;
    target.activity_modification_data_username_right = null;
    target.activity_modification_data_city = null;
    target.activity_modification_data_bind_phone_lLay = null;
    target.activity_modification_data_bind_phone = null;
    target.activity_modification_data_habit_lLay = null;
    target.activity_modification_data_habit = null;
  }
}
