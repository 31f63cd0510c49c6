/*
 * Binds the five views of ScheduleBaseFragment's layout into its fields by resource id, and clears
 * those fields again on unbind. bind must run after the fragment's view exists and before any of
 * these fields is used.
 */
package com.cymevio.taida.ui.activity.data;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class ScheduleBaseFragment$$ViewBinder<T extends com.cymevio.taida.ui.activity.data.ScheduleBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent from source, so a
    // layout missing any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.XlDataSchedule, "field 'XlDataSchedule'");
    target.XlDataSchedule = finder.castView(view, R.id.XlDataSchedule, "field 'XlDataSchedule'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.Sched_fab, "field 'Sched_fab'");
    target.Sched_fab = finder.castView(view, R.id.Sched_fab, "field 'Sched_fab'");
  }

  /**
   * Nulls the same five fields that bind set, so the fragment drops its references to the old view
   * hierarchy.
   */
  @Override public void unbind(T target) {
    target.XlDataSchedule = null;
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.Sched_fab = null;
  }
}
