/*
 * Binds EventFragment's four view fields by looking up each id in the inflated view and casting it
 * to the field's type. findRequiredView throws when an id is missing, so fragment_event must
 * contain all four views, and unbind sets the same fields back to null.
 */
package com.cymevio.taida.ui.activity.competition;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;

public class EventFragment$$ViewBinder<T extends EventFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvEvent, "field 'rvEvent'");
    target.rvEvent = finder.castView(view, R.id.rvEvent, "field 'rvEvent'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
  }

  /**
   * Drops the references to the four views so the target no longer holds them after unbinding.
   */
  @Override public void unbind(T target) {
    target.rvEvent = null;
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
  }
}
