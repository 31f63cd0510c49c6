/*
 * Fills the four row-view fields of a NewsVideoAdapter.MyHolder by looking each one up by id in
 * the source view, and clears them again in unbind.
 */
package com.cymevio.taida.ui.adapter.news;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class NewsVideoAdapter$MyHolder$$ViewBinder<T extends NewsVideoAdapter.MyHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView and castView fail with a message naming the quoted field when the id is
    // missing or the view is not the declared ImageView, TextView or FrameLayout. Layout
    // mismatches therefore surface while binding.
    view = finder.findRequiredView(source, R.id.viedo_bg, "field 'viedo_bg'");
    target.viedo_bg = (ImageView) finder.castView(view, R.id.viedo_bg, "field 'viedo_bg'");
    view = finder.findRequiredView(source, R.id.video_tittle, "field 'video_tittle'");
    target.video_tittle = (TextView) finder.castView(view, R.id.video_tittle, "field 'video_tittle'");
    view = finder.findRequiredView(source, R.id.red_count, "field 'red_count'");
    target.red_count = (TextView) finder.castView(view, R.id.red_count, "field 'red_count'");
    view = finder.findRequiredView(source, R.id.video_adapter_fl, "field 'video_adapter_fl'");
    target.video_adapter_fl = (FrameLayout) finder.castView(view, R.id.video_adapter_fl, "field 'video_adapter_fl'");
  }

  @Override public void unbind(T target) {
    target.viedo_bg = null;
    target.video_tittle = null;
    target.red_count = null;
    target.video_adapter_fl = null;
  }
}
