/*
 * Fills the eight view fields of HistoryAdapter from one history row and nulls them again. The
 * target is the adapter itself, not a per-row holder, so each bind call points these fields at the
 * row most recently passed as source. bind finds each required id and casts it to the TextView or
 * ImageView type of its field.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class HistoryAdapter$$ViewBinder<T extends HistoryAdapter> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id or a wrong widget type fails inside ButterKnife with the field description given
   * here, before any text is written.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvHistoryTime, "field 'tvHistoryTime'");
    target.tvHistoryTime = (TextView) finder.castView(view, R.id.tvHistoryTime, "field 'tvHistoryTime'");
    view = finder.findRequiredView(source, R.id.tvHistoryLeague, "field 'tvHistoryLeague'");
    target.tvHistoryLeague = (TextView) finder.castView(view, R.id.tvHistoryLeague, "field 'tvHistoryLeague'");
    view = finder.findRequiredView(source, R.id.tvHomeName, "field 'tvHomeName'");
    target.tvHomeName = (TextView) finder.castView(view, R.id.tvHomeName, "field 'tvHomeName'");
    view = finder.findRequiredView(source, R.id.tvHistoryScore, "field 'tvHistoryScore'");
    target.tvHistoryScore = (TextView) finder.castView(view, R.id.tvHistoryScore, "field 'tvHistoryScore'");
    view = finder.findRequiredView(source, R.id.tvGuestName, "field 'tvGuestName'");
    target.tvGuestName = (TextView) finder.castView(view, R.id.tvGuestName, "field 'tvGuestName'");
    view = finder.findRequiredView(source, R.id.tvHistoryResult, "field 'tvHistoryResult'");
    target.tvHistoryResult = (TextView) finder.castView(view, R.id.tvHistoryResult, "field 'tvHistoryResult'");
    view = finder.findRequiredView(source, R.id.ivHomeLogo, "field 'ivHomeLogo'");
    target.ivHomeLogo = (ImageView) finder.castView(view, R.id.ivHomeLogo, "field 'ivHomeLogo'");
    view = finder.findRequiredView(source, R.id.ivGuestLogo, "field 'ivGuestLogo'");
    target.ivGuestLogo = (ImageView) finder.castView(view, R.id.ivGuestLogo, "field 'ivGuestLogo'");
  }

  /**
   * unbind nulls all eight fields that bind set; it does not touch the adapter's list or context.
   */
  @Override public void unbind(T target) {
    target.tvHistoryTime = null;
    target.tvHistoryLeague = null;
    target.tvHomeName = null;
    target.tvHistoryScore = null;
    target.tvGuestName = null;
    target.tvHistoryResult = null;
    target.ivHomeLogo = null;
    target.ivGuestLogo = null;
  }
}
