/*
 * Binds the five views of the standings layout onto the fragment's fields, and clears them again
 * on unbind. bind looks up each id with findRequiredView, so a layout missing any of these ids
 * fails while binding rather than later. It then casts each view to the field's declared type.
 * unbind sets every bound field back to null, so the fragment keeps no view references once its
 * view is gone.
 */
package com.cymevio.taida.ui.activity.data;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.xlistview.XListView;

public class CSLStandingsFragment$$ViewBinder<T extends CSLStandingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.XlDataSchedule, "field 'XlDataSchedule'");
    target.XlDataSchedule = finder.castView(view, R.id.XlDataSchedule, "field 'XlDataSchedule'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.csls_fab, "field 'csls_fab'");
    target.csls_fab = finder.castView(view, R.id.csls_fab, "field 'csls_fab'");
  }

  @Override public void unbind(T target) {
    target.XlDataSchedule = null;
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.csls_fab = null;
  }
}
