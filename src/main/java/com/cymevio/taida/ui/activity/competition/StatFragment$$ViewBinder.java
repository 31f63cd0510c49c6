/*
 * Binds the four views of StatFragment's layout into its fields and later clears them. bind looks
 * up each id in the source view, casts the view to the field's type and assigns it. unbind sets
 * every field back to null, so the fragment keeps no view references after unbinding.
 */
package com.cymevio.taida.ui.activity.competition;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;

public class StatFragment$$ViewBinder<T extends com.cymevio.taida.ui.activity.competition.StatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted field
    // description goes into that failure message.
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = (MultiStateView) finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = (Button) finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = (TextView) finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.rvStats, "field 'rvStats'");
    target.rvStats = (PullRecyclerView) finder.castView(view, R.id.rvStats, "field 'rvStats'");
  }

  @Override public void unbind(T target) {
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.rvStats = null;
  }
}
