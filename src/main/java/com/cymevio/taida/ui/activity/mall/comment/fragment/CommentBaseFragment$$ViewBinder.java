/*
 * Connects CommentBaseFragment's five view fields to the views in its inflated layout, and clears
 * them again. bind looks up each id with findRequiredView and casts it to the field's type. unbind
 * sets every field back to null, and the delayed refresh runnables in CommentBaseFragment test for
 * that null before they touch the list.
 */
package com.cymevio.taida.ui.activity.mall.comment.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * The bound on T lets one binder accept CommentBaseFragment and any of its subclasses.
 */
public class CommentBaseFragment$$ViewBinder<T extends CommentBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.xlNews, "field 'comment_recv'");
    target.comment_recv = finder.castView(view, R.id.xlNews, "field 'comment_recv'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tv_reflash_bg, "field 'tv_reflash_bg'");
    target.tv_reflash_bg = finder.castView(view, R.id.tv_reflash_bg, "field 'tv_reflash_bg'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
  }

  @Override
  public void unbind(T target) {
    target.comment_recv = null;
    target.fab = null;
    target.btnRetry = null;
    target.tv_reflash_bg = null;
    target.multiStateView = null;
  }
}
