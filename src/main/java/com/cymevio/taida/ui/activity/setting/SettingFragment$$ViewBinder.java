/*
 * Binds the seven view fields of SettingFragment to views found by resource id in a given source,
 * and clears them again. bind looks up each id with findRequiredView, which requires the view to
 * be present, and casts it to the field's widget type. unbind sets the same seven fields back to
 * null.
 */
package com.cymevio.taida.ui.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class SettingFragment$$ViewBinder<T extends SettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string passed with each lookup and cast names the target field, so a missing
    // view or a wrong type can be reported against that field.
    view = (View) finder.findRequiredView(source, R.id.btLogout, "field 'btLogout'");
    target.btLogout = (Button) finder.castView(view, R.id.btLogout, "field 'btLogout'");
    view = (View) finder.findRequiredView(source, R.id.tvVersion, "field 'tvVersion'");
    target.tvVersion = (TextView) finder.castView(view, R.id.tvVersion, "field 'tvVersion'");
    view = (View) finder.findRequiredView(source, R.id.rlAboutUs, "field 'rlAboutUs'");
    target.rlAboutUs = (RelativeLayout) finder.castView(view, R.id.rlAboutUs, "field 'rlAboutUs'");
    view = (View) finder.findRequiredView(source, R.id.rlRecommend, "field 'rlRecommend'");
    target.rlRecommend = (RelativeLayout) finder.castView(view, R.id.rlRecommend, "field 'rlRecommend'");
    view = (View) finder.findRequiredView(source, R.id.rlCache, "field 'rlCache'");
    target.rlCache = (RelativeLayout) finder.castView(view, R.id.rlCache, "field 'rlCache'");
    view = (View) finder.findRequiredView(source, R.id.rlAdvice, "field 'rlAdvice'");
    target.rlAdvice = (RelativeLayout) finder.castView(view, R.id.rlAdvice, "field 'rlAdvice'");
    view = (View) finder.findRequiredView(source, R.id.tbPush, "field 'tbPush'");
    target.tbPush = (ToggleButton) finder.castView(view, R.id.tbPush, "field 'tbPush'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields leaves the fragment holding no references to the bound views after
    // unbind.
    target.btLogout = null;
    target.tvVersion = null;
    target.rlAboutUs = null;
    target.rlRecommend = null;
    target.rlCache = null;
    target.rlAdvice = null;
    target.tbPush = null;
  }
}
