/*
 * ButterKnife binder that fills the five view fields of an OrderBaseFragment from the inflated
 * layout, and clears them again on unbind.
 */
package com.cymevio.taida.ui.activity.mall.order.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class OrderBaseFragment$$ViewBinder<T extends OrderBaseFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required and cast to its field's type. The string names the field in
   * the error raised when the id is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xlNews, "field 'xlNews'");
    target.xlNews = finder.castView(view, R.id.xlNews, "field 'xlNews'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.tv_reflash_bg, "field 'tv_reflash_bg'");
    target.tv_reflash_bg = finder.castView(view, R.id.tv_reflash_bg, "field 'tv_reflash_bg'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
  }

  /**
   * Nulling the fields lets later callbacks see that the views are gone. The error handler and the
   * delayed refresh runnables test for this null.
   */
  @Override public void unbind(T target) {
    target.xlNews = null;
    target.fab = null;
    target.tv_reflash_bg = null;
    target.multiStateView = null;
    target.btnRetry = null;
  }
}
