/*
 * Binds the list, state view, retry button, empty text and refresh button of PlayerBaseFragment
 * into its fields by resource id, and unbind sets them back to null.
 */
package com.cymevio.taida.ui.activity.data;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class PlayerBaseFragment$$ViewBinder<T extends PlayerBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so whichever of the fragment's two layouts was inflated must
    // contain all five ids, or binding fails with the field named in the description string.
    view = finder.findRequiredView(source, R.id.XlDataSchedule, "field 'XlDataSchedule'");
    target.XlDataSchedule = finder.castView(view, R.id.XlDataSchedule, "field 'XlDataSchedule'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.common_fab, "field 'common_fab'");
    target.common_fab = finder.castView(view, R.id.common_fab, "field 'common_fab'");
  }
  
  @Override
  public void unbind(T target) {
    target.XlDataSchedule = null;
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.common_fab = null;
  }
}
