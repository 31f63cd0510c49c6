/*
 * Binds the twenty-one views of the match row to a HolderMatch: two match containers, an outer
 * layout, and two sets of home and guest icon, names, time, state, round and scores. bind resolves
 * each id from the inflated row, casts it to the field type and writes the field directly. That
 * works because the HolderMatch fields are package-private and this class shares their package.
 * unbind clears exactly the same fields, so the holder is left holding no views.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HomeAdapterNew$HolderMatch$$ViewBinder<T extends HomeAdapterNew.HolderMatch> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines runs the same two steps. findRequiredView fails with the quoted field
   * description if the id is missing, then castView fails if the found view is not of the field's
   * declared type, such as a RelativeLayout for match1.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.match1, "field 'match1'");
    target.match1 = finder.castView(view, R.id.match1, "field 'match1'");
    view = finder.findRequiredView(source, R.id.match2, "field 'match2'");
    target.match2 = finder.castView(view, R.id.match2, "field 'match2'");
    view = finder.findRequiredView(source, R.id.llMatch, "field 'llMatch'");
    target.llMatch = finder.castView(view, R.id.llMatch, "field 'llMatch'");
    // These nine views form the first match slot; HolderMatch.initMatch passes them to setData as
    // one group, in the order icon, icon, name, name, time, round, state, score, score.
    view = finder.findRequiredView(source, R.id.ivScheduleHomeIcon, "field 'ivScheduleHomeIcon'");
    target.ivScheduleHomeIcon = finder.castView(view, R.id.ivScheduleHomeIcon, "field 'ivScheduleHomeIcon'");
    view = finder.findRequiredView(source, R.id.tvScheduleHomeName, "field 'tvScheduleHomeName'");
    target.tvScheduleHomeName = finder.castView(view, R.id.tvScheduleHomeName, "field 'tvScheduleHomeName'");
    view = finder.findRequiredView(source, R.id.ivScheduleGuestIcon, "field 'ivScheduleGuestIcon'");
    target.ivScheduleGuestIcon = finder.castView(view, R.id.ivScheduleGuestIcon, "field 'ivScheduleGuestIcon'");
    view = finder.findRequiredView(source, R.id.tvScheduleGuestName, "field 'tvScheduleGuestName'");
    target.tvScheduleGuestName = finder.castView(view, R.id.tvScheduleGuestName, "field 'tvScheduleGuestName'");
    view = finder.findRequiredView(source, R.id.tvScheduleTime, "field 'tvScheduleTime'");
    target.tvScheduleTime = finder.castView(view, R.id.tvScheduleTime, "field 'tvScheduleTime'");
    view = finder.findRequiredView(source, R.id.tvScheduleState, "field 'tvScheduleState'");
    target.tvScheduleState = finder.castView(view, R.id.tvScheduleState, "field 'tvScheduleState'");
    view = finder.findRequiredView(source, R.id.tvScheduleRand, "field 'tvScheduleRand'");
    target.tvScheduleRand = finder.castView(view, R.id.tvScheduleRand, "field 'tvScheduleRand'");
    view = finder.findRequiredView(source, R.id.homeScore, "field 'homeScore'");
    target.homeScore = finder.castView(view, R.id.homeScore, "field 'homeScore'");
    view = finder.findRequiredView(source, R.id.guestScore, "field 'guestScore'");
    target.guestScore = finder.castView(view, R.id.guestScore, "field 'guestScore'");
    // The second slot repeats the same nine ids with a 2 suffix, and each id maps to the field of
    // the same name.
    view = finder.findRequiredView(source, R.id.ivScheduleHomeIcon2, "field 'ivScheduleHomeIcon2'");
    target.ivScheduleHomeIcon2 = finder.castView(view, R.id.ivScheduleHomeIcon2, "field 'ivScheduleHomeIcon2'");
    view = finder.findRequiredView(source, R.id.tvScheduleHomeName2, "field 'tvScheduleHomeName2'");
    target.tvScheduleHomeName2 = finder.castView(view, R.id.tvScheduleHomeName2, "field 'tvScheduleHomeName2'");
    view = finder.findRequiredView(source, R.id.ivScheduleGuestIcon2, "field 'ivScheduleGuestIcon2'");
    target.ivScheduleGuestIcon2 = finder.castView(view, R.id.ivScheduleGuestIcon2, "field 'ivScheduleGuestIcon2'");
    view = finder.findRequiredView(source, R.id.tvScheduleGuestName2, "field 'tvScheduleGuestName2'");
    target.tvScheduleGuestName2 = finder.castView(view, R.id.tvScheduleGuestName2, "field 'tvScheduleGuestName2'");
    view = finder.findRequiredView(source, R.id.tvScheduleTime2, "field 'tvScheduleTime2'");
    target.tvScheduleTime2 = finder.castView(view, R.id.tvScheduleTime2, "field 'tvScheduleTime2'");
    view = finder.findRequiredView(source, R.id.tvScheduleState2, "field 'tvScheduleState2'");
    target.tvScheduleState2 = finder.castView(view, R.id.tvScheduleState2, "field 'tvScheduleState2'");
    view = finder.findRequiredView(source, R.id.tvScheduleRand2, "field 'tvScheduleRand2'");
    target.tvScheduleRand2 = finder.castView(view, R.id.tvScheduleRand2, "field 'tvScheduleRand2'");
    view = finder.findRequiredView(source, R.id.homeScore2, "field 'homeScore2'");
    target.homeScore2 = finder.castView(view, R.id.homeScore2, "field 'homeScore2'");
    view = finder.findRequiredView(source, R.id.guestScore2, "field 'guestScore2'");
    target.guestScore2 = finder.castView(view, R.id.guestScore2, "field 'guestScore2'");
  }

  /**
   * Nulls are assigned in the same order as bind, both nine-view sets included, so after unbind no
   * field still points at a view from the row.
   */
  @Override public void unbind(T target) {
    target.match1 = null;
    target.match2 = null;
    target.llMatch = null;
    target.ivScheduleHomeIcon = null;
    target.tvScheduleHomeName = null;
    target.ivScheduleGuestIcon = null;
    target.tvScheduleGuestName = null;
    target.tvScheduleTime = null;
    target.tvScheduleState = null;
    target.tvScheduleRand = null;
    target.homeScore = null;
    target.guestScore = null;
    target.ivScheduleHomeIcon2 = null;
    target.tvScheduleHomeName2 = null;
    target.ivScheduleGuestIcon2 = null;
    target.tvScheduleGuestName2 = null;
    target.tvScheduleTime2 = null;
    target.tvScheduleState2 = null;
    target.tvScheduleRand2 = null;
    target.homeScore2 = null;
    target.guestScore2 = null;
  }
}
