/*
 * Looks up each of the six views HistoryFragment uses by resource id in the given source and
 * assigns it to the matching field, then clears those fields again in unbind.
 * HistoryFragment.initWidget drives bind through ButterKnife.bind(this, parentView).
 * findRequiredView fails when an id is missing from the layout, and castView converts to the
 * field's declared type, so the layout and the field types must agree.
 */
package com.cymevio.taida.ui.activity.competition;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.xlistview.XListView;

public class HistoryFragment$$ViewBinder<T extends HistoryFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * Each pair of calls first finds the view, using the quoted description in any failure message,
   * and then casts it into the target field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.history_p, "field 'history_p'");
    target.history_p = finder.castView(view, R.id.history_p, "field 'history_p'");
    view = finder.findRequiredView(source, R.id.rvHistory, "field 'rvHistory'");
    target.rvHistory = finder.castView(view, R.id.rvHistory, "field 'rvHistory'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.tvRecent, "field 'tvRecent'");
    target.tvRecent = finder.castView(view, R.id.tvRecent, "field 'tvRecent'");
  }

  /**
   * Sets every bound field back to null, so any later access to these views through the fragment
   * yields null.
   */
  @Override public void unbind(T target) {
    target.history_p = null;
    target.rvHistory = null;
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.tvRecent = null;
  }
}
