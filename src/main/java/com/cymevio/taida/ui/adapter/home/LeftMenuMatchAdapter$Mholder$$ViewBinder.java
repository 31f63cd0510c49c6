/*
 * Connects the six TextView fields of LeftMenuMatchAdapter.Mholder to views in a row's layout, and
 * disconnects them again. bind runs when the Mholder constructor calls ButterKnife.bind, so the
 * fields are set before initData ever reads them; unbind clears every field.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class LeftMenuMatchAdapter$Mholder$$ViewBinder<T extends LeftMenuMatchAdapter.Mholder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with the quoted field description if the id is absent from the source
    // view, so a layout lacking any of these six ids breaks holder creation.
    view = finder.findRequiredView(source, R.id.tvHistoryTime, "field 'tvHistoryTime'");
    target.tvHistoryTime = finder.castView(view, R.id.tvHistoryTime, "field 'tvHistoryTime'");
    view = finder.findRequiredView(source, R.id.tvHistoryLeague, "field 'tvHistoryLeague'");
    target.tvHistoryLeague = finder.castView(view, R.id.tvHistoryLeague, "field 'tvHistoryLeague'");
    view = finder.findRequiredView(source, R.id.tvHomeName, "field 'tvHomeName'");
    target.tvHomeName = finder.castView(view, R.id.tvHomeName, "field 'tvHomeName'");
    view = finder.findRequiredView(source, R.id.tvHistoryScore, "field 'tvHistoryScore'");
    target.tvHistoryScore = finder.castView(view, R.id.tvHistoryScore, "field 'tvHistoryScore'");
    view = finder.findRequiredView(source, R.id.tvGuestName, "field 'tvGuestName'");
    target.tvGuestName = finder.castView(view, R.id.tvGuestName, "field 'tvGuestName'");
    view = finder.findRequiredView(source, R.id.tvHistoryResult, "field 'tvHistoryResult'");
    target.tvHistoryResult = finder.castView(view, R.id.tvHistoryResult, "field 'tvHistoryResult'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null releases the row views; the holder has to be bound again before
    // initData can run.
    target.tvHistoryTime = null;
    target.tvHistoryLeague = null;
    target.tvHomeName = null;
    target.tvHistoryScore = null;
    target.tvGuestName = null;
    target.tvHistoryResult = null;
  }
}
