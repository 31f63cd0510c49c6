/*
 * Connects WallpaperImagesActivity's two annotated fields to the views with matching ids in the
 * given source. findRequiredView fails with the quoted field name if a view is missing, and unbind
 * clears both fields.
 */
package com.cymevio.taida.ui.activity.wallpaper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class WallpaperImagesActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.wallpaper.WallpaperImagesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_wallpaper_img, "field 'iv_wallpaper_img'");
    target.iv_wallpaper_img = finder.castView(view, R.id.iv_wallpaper_img, "field 'iv_wallpaper_img'");
    view = finder.findRequiredView(source, R.id.ll, "field 'll'");
    target.ll = finder.castView(view, R.id.ll, "field 'll'");
  }

  @Override
  public void unbind(T target) {
    target.iv_wallpaper_img = null;
    target.ll = null;
  }
}
