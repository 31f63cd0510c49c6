/*
 * Binds MallFragment's mall_recv field to the required view R.id.mall_r found in the given source,
 * and unbind sets it back to null, which MallFragment's delayed refresh callbacks check for.
 */
package com.cymevio.taida.ui.activity.mall;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;

public class MallFragment$$ViewBinder<T extends com.cymevio.taida.ui.activity.mall.MallFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mall_r, "field 'mall_recv'");
    target.mall_recv = finder.castView(view, R.id.mall_r, "field 'mall_recv'");
  }

  @Override
  public void unbind(T target) {
    target.mall_recv = null;
  }
}
