/*
 * Binds one league-table line to a ScoreBoard holder: the rank, club, match, win, draw, lose,
 * total, difference and point text views, the club logo image and llHead. bind looks up each id in
 * the row the holder was created with, casts it to the field's type and assigns it, so
 * ScoreBoard.initData can write to the views without lookups of its own. unbind sets all eleven
 * fields to null.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HomeAdapterNew$ScoreBoard$$ViewBinder<T extends HomeAdapterNew.ScoreBoard> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each find-and-cast pair is independent of the others. The first id that is missing, or has a
    // view of the wrong type, stops bind with an error naming the field from the quoted
    // description.
    view = finder.findRequiredView(source, R.id.tvStandingsRank, "field 'tvStandingsRank'");
    target.tvStandingsRank = finder.castView(view, R.id.tvStandingsRank, "field 'tvStandingsRank'");
    view = finder.findRequiredView(source, R.id.tvStandingsClub, "field 'tvStandingsClub'");
    target.tvStandingsClub = finder.castView(view, R.id.tvStandingsClub, "field 'tvStandingsClub'");
    view = finder.findRequiredView(source, R.id.ivClubLogo, "field 'ivClubLogo'");
    target.ivClubLogo = finder.castView(view, R.id.ivClubLogo, "field 'ivClubLogo'");
    view = finder.findRequiredView(source, R.id.tvStandingsMatch, "field 'tvStandingsMatch'");
    target.tvStandingsMatch = finder.castView(view, R.id.tvStandingsMatch, "field 'tvStandingsMatch'");
    view = finder.findRequiredView(source, R.id.tvStandingsWin, "field 'tvStandingsWin'");
    target.tvStandingsWin = finder.castView(view, R.id.tvStandingsWin, "field 'tvStandingsWin'");
    view = finder.findRequiredView(source, R.id.tvStandingsDraw, "field 'tvStandingsDraw'");
    target.tvStandingsDraw = finder.castView(view, R.id.tvStandingsDraw, "field 'tvStandingsDraw'");
    view = finder.findRequiredView(source, R.id.tvStandingsLose, "field 'tvStandingsLose'");
    target.tvStandingsLose = finder.castView(view, R.id.tvStandingsLose, "field 'tvStandingsLose'");
    // tvStandingsTotal later receives the combined goals text built in initData, such as 12/7 for
    // goals 12 and goalsA 7; here it is bound like any other TextView.
    view = finder.findRequiredView(source, R.id.tvStandingsTotal, "field 'tvStandingsTotal'");
    target.tvStandingsTotal = finder.castView(view, R.id.tvStandingsTotal, "field 'tvStandingsTotal'");
    view = finder.findRequiredView(source, R.id.tvStandingsDifference, "field 'tvStandingsDifference'");
    target.tvStandingsDifference = finder.castView(view, R.id.tvStandingsDifference, "field 'tvStandingsDifference'");
    view = finder.findRequiredView(source, R.id.tvStandingsPoint, "field 'tvStandingsPoint'");
    target.tvStandingsPoint = finder.castView(view, R.id.tvStandingsPoint, "field 'tvStandingsPoint'");
    view = finder.findRequiredView(source, R.id.llHead, "field 'llHead'");
    target.llHead = finder.castView(view, R.id.llHead, "field 'llHead'");
  }

  /**
   * Clears the fields in the order bind set them; after this the holder must be bound again before
   * initData touches any view.
   */
  @Override public void unbind(T target) {
    target.tvStandingsRank = null;
    target.tvStandingsClub = null;
    target.ivClubLogo = null;
    target.tvStandingsMatch = null;
    target.tvStandingsWin = null;
    target.tvStandingsDraw = null;
    target.tvStandingsLose = null;
    target.tvStandingsTotal = null;
    target.tvStandingsDifference = null;
    target.tvStandingsPoint = null;
    target.llHead = null;
  }
}
