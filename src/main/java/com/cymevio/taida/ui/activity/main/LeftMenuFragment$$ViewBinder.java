/*
 * Connects a LeftMenuFragment to its inflated layout by copying 22 child views into the fragment's
 * package-visible fields, and later clears those same fields. bind looks up each resource id in
 * source through the Finder, casts the view it finds to the field's declared type and assigns it.
 * unbind sets each of the 22 fields back to null. bind must run before the fragment touches any of
 * these fields, and after unbind they stay null until bind runs again.
 */
package com.cymevio.taida.ui.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.MySmatrRefreshLayout;

/**
 * Bounding T by LeftMenuFragment lets one binder serve the fragment and any subclass of it,
 * because every assignment below goes through that type's fields.
 */
public class LeftMenuFragment$$ViewBinder<T extends com.cymevio.taida.ui.activity.main.LeftMenuFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each line passes the id twice along with a text such as "field 'day'". ButterKnife puts that
   * text in the error it raises when the id is absent from source or the view there is not of the
   * cast type. The first such failure stops binding, so the fields after it stay unset.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.left_bcak = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_bcak, "field 'left_bcak'"), R.id.left_bcak, "field 'left_bcak'");
    target.firstParent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.firstParent, "field 'firstParent'"), R.id.firstParent, "field 'firstParent'");
    target.calendar_cotent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.calendar_cotent, "field 'calendar_cotent'"), R.id.calendar_cotent, "field 'calendar_cotent'");
    // The cast to MySmatrRefreshLayout means the view at R.id.reflsh must be that class or a
    // subclass of it, or binding fails at this line.
    target.reflsh = (MySmatrRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.reflsh, "field 'reflsh'"), R.id.reflsh, "field 'reflsh'");
    target.day = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.day, "field 'day'"), R.id.day, "field 'day'");
    target.week = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.week, "field 'week'"), R.id.week, "field 'week'");
    target.weekc = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.weekc, "field 'weekc'"), R.id.weekc, "field 'weekc'");
    target.match_info = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.match_info, "field 'match_info'"), R.id.match_info, "field 'match_info'");
    target.match_parent = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.match_parent, "field 'match_parent'"), R.id.match_parent, "field 'match_parent'");
    target.ivScheduleHomeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivScheduleHomeIcon, "field 'ivScheduleHomeIcon'"), R.id.ivScheduleHomeIcon, "field 'ivScheduleHomeIcon'");
    target.tvScheduleHomeName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvScheduleHomeName, "field 'tvScheduleHomeName'"), R.id.tvScheduleHomeName, "field 'tvScheduleHomeName'");
    target.ivScheduleGuestIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivScheduleGuestIcon, "field 'ivScheduleGuestIcon'"), R.id.ivScheduleGuestIcon, "field 'ivScheduleGuestIcon'");
    target.tvScheduleGuestName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvScheduleGuestName, "field 'tvScheduleGuestName'"), R.id.tvScheduleGuestName, "field 'tvScheduleGuestName'");
    target.tvScheduleState = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvScheduleState, "field 'tvScheduleState'"), R.id.tvScheduleState, "field 'tvScheduleState'");
    target.homeScores = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.homeScores, "field 'homeScores'"), R.id.homeScores, "field 'homeScores'");
    target.guestScores = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.guestScores, "field 'guestScores'"), R.id.guestScores, "field 'guestScores'");
    // Binding assigns only the view: none of these three RecyclerViews gets an adapter or a layout
    // manager from this class.
    target.match_history = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.match_history, "field 'match_history'"), R.id.match_history, "field 'match_history'");
    target.acticity_rec = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.acticity_rec, "field 'acticity_rec'"), R.id.acticity_rec, "field 'acticity_rec'");
    target.matchAfter_rec = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.matchAfter_rec, "field 'matchAfter_rec'"), R.id.matchAfter_rec, "field 'matchAfter_rec'");
    target.match_history_parent = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.match_history_parent, "field 'match_history_parent'"), R.id.match_history_parent, "field 'match_history_parent'");
    target.match_img = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.match_img, "field 'match_img'"), R.id.match_img, "field 'match_img'");
    target.memberBir = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.memberBir, "field 'memberBir'"), R.id.memberBir, "field 'memberBir'");
  }

  /**
   * Nulling each field drops the fragment's references to the layout's views. Any later access to
   * these fields throws NullPointerException until bind is called again.
   */
  @Override
  public void unbind(T target) {
    target.left_bcak = null;
    target.firstParent = null;
    target.calendar_cotent = null;
    target.reflsh = null;
    target.day = null;
    target.week = null;
    target.weekc = null;
    target.match_info = null;
    target.match_parent = null;
    target.ivScheduleHomeIcon = null;
    target.tvScheduleHomeName = null;
    target.ivScheduleGuestIcon = null;
    target.tvScheduleGuestName = null;
    target.tvScheduleState = null;
    target.homeScores = null;
    target.guestScores = null;
    target.match_history = null;
    target.acticity_rec = null;
    target.matchAfter_rec = null;
    target.match_history_parent = null;
    target.match_img = null;
    target.memberBir = null;
  }
}
