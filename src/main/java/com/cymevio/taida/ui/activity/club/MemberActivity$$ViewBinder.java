/*
 * Binds MemberActivity's tabbar view by resource id into its field, failing if the id is absent,
 * and sets the field back to null on unbind.
 */
package com.cymevio.taida.ui.activity.club;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class MemberActivity$$ViewBinder<T extends MemberActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.tabbar = finder.castView((View) finder.findRequiredView(source, R.id.tabbar, "field 'tabbar'"), R.id.tabbar, "field 'tabbar'");
  }

  @Override public void unbind(T target) {
    target.tabbar = null;
  }
}
