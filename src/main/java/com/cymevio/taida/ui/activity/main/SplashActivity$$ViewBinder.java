/*
 * Binds the splash layout's skip button and ad image to the activity's fields by view id, failing
 * with the quoted field name if either view is missing, and nulls both fields again on unbind.
 */
package com.cymevio.taida.ui.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btGo, "field 'btGo'");
    target.btGo = finder.castView(view, R.id.btGo, "field 'btGo'");
    view = finder.findRequiredView(source, R.id.flHead, "field 'flHead'");
    target.flHead = finder.castView(view, R.id.flHead, "field 'flHead'");
  }

  @Override
  public void unbind(T target) {
    target.btGo = null;
    target.flHead = null;
  }
}
