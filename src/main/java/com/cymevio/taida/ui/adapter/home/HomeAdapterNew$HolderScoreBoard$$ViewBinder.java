/*
 * Hands the league table's nested RecyclerView and its tappable text to a HolderScoreBoard. bind
 * resolves and casts both by id and writes the package-private fields, and unbind clears them so
 * the holder keeps no view references.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HomeAdapterNew$HolderScoreBoard$$ViewBinder<T extends HomeAdapterNew.HolderScoreBoard> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scoreboard_rec, "field 'scoreboard_rec'");
    target.scoreboard_rec = finder.castView(view, R.id.scoreboard_rec, "field 'scoreboard_rec'");
    view = finder.findRequiredView(source, R.id.score_board_tv, "field 'score_board_tv'");
    target.score_board_tv = finder.castView(view, R.id.score_board_tv, "field 'score_board_tv'");
  }

  @Override public void unbind(T target) {
    target.scoreboard_rec = null;
    target.score_board_tv = null;
  }
}
