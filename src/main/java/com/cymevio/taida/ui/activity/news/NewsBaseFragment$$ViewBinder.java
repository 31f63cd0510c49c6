/*
 * Copies the five views that NewsBaseFragment marks with @Bind from the inflated layout into its
 * fields, and clears them again. bind looks each id up as a required view, so a layout missing any
 * of these ids fails at bind time with the quoted field name in the message, then casts the view
 * to the field's type. unbind sets every one of those fields back to null.
 */
package com.cymevio.taida.ui.activity.news;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class NewsBaseFragment$$ViewBinder<T extends NewsBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.xlNews, "field 'xlNews'");
    target.xlNews = finder.castView(view, R.id.xlNews, "field 'xlNews'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.tv_reflash_bg, "field 'tv_reflash_bg'");
    target.tv_reflash_bg = finder.castView(view, R.id.tv_reflash_bg, "field 'tv_reflash_bg'");
  }

  @Override public void unbind(T target) {
    target.multiStateView = null;
    target.xlNews = null;
    target.btnRetry = null;
    target.fab = null;
    target.tv_reflash_bg = null;
  }
}
