/*
 * Fills the eleven annotated view fields of an event-row holder from its row view, and clears them
 * again. bind looks up each id in the source view through the Finder, casting it when the field
 * type is narrower than View, and unbind sets every one of those fields back to null.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class EventAdapter$EventVH$$ViewBinder<T extends EventAdapter.EventVH> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call carries a field description, which ButterKnife puts in its error
   * when the id is missing from the layout. castView checks that the found view has the field's
   * type, so a layout that swaps a widget type fails here and not later in the adapter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlEventHome, "field 'rlEventHome'");
    target.rlEventHome = (RelativeLayout) finder.castView(view, R.id.rlEventHome, "field 'rlEventHome'");
    view = finder.findRequiredView(source, R.id.rlEventGuest, "field 'rlEventGuest'");
    target.rlEventGuest = (RelativeLayout) finder.castView(view, R.id.rlEventGuest, "field 'rlEventGuest'");
    // These containers are declared as plain View in the holder, so the found view is stored
    // without a castView step.
    target.event_guest_goal = (View) finder.findRequiredView(source, R.id.event_guest_goal, "field 'event_guest_goal'");
    target.event_guest_normal = (View) finder.findRequiredView(source, R.id.event_guest_normal, "field 'event_guest_normal'");
    target.event_guest_subs = (View) finder.findRequiredView(source, R.id.event_guest_subs, "field 'event_guest_subs'");
    view = finder.findRequiredView(source, R.id.event_home_goal, "field 'event_home_goal'");
    target.event_home_goal = (LinearLayout) finder.castView(view, R.id.event_home_goal, "field 'event_home_goal'");
    target.event_home_normal = (View) finder.findRequiredView(source, R.id.event_home_normal, "field 'event_home_normal'");
    target.event_home_subs = (View) finder.findRequiredView(source, R.id.event_home_subs, "field 'event_home_subs'");
    view = finder.findRequiredView(source, R.id.tvEventTime, "field 'tvEventTime'");
    // tvEventTime is an ImageView in both the holder and this cast; the adapter sets the event
    // icon on it, not text.
    target.tvEventTime = (ImageView) finder.castView(view, R.id.tvEventTime, "field 'tvEventTime'");
    view = finder.findRequiredView(source, R.id.match_home_time, "field 'match_home_time'");
    target.match_home_time = (TextView) finder.castView(view, R.id.match_home_time, "field 'match_home_time'");
    view = finder.findRequiredView(source, R.id.event_guest_time, "field 'event_guest_time'");
    target.event_guest_time = (TextView) finder.castView(view, R.id.event_guest_time, "field 'event_guest_time'");
  }

  /**
   * Nulls exactly the fields that bind set; the holder's other view fields, found by hand in its
   * constructor, are left alone.
   */
  @Override public void unbind(T target) {
    target.rlEventHome = null;
    target.rlEventGuest = null;
    target.event_guest_goal = null;
    target.event_guest_normal = null;
    target.event_guest_subs = null;
    target.event_home_goal = null;
    target.event_home_normal = null;
    target.event_home_subs = null;
    target.tvEventTime = null;
    target.match_home_time = null;
    target.event_guest_time = null;
  }
}
