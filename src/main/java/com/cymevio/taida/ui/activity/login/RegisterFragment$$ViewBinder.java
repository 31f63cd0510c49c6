/*
 * Finds the four views RegisterFragment needs in its layout by id, casts each to the type of its
 * field and assigns it. unbind sets the same four fields back to null.
 */
package com.cymevio.taida.ui.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class RegisterFragment$$ViewBinder<T extends RegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView stop with the field description shown here, so the
   * register layout must define all four ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btNext, "field 'btNext'");
    target.btNext = finder.castView(view, R.id.btNext, "field 'btNext'");
    view = finder.findRequiredView(source, R.id.btVerify, "field 'btVerify'");
    target.btVerify = finder.castView(view, R.id.btVerify, "field 'btVerify'");
    view = finder.findRequiredView(source, R.id.tvPhone, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tvPhone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tvVerify, "field 'tvVerify'");
    target.tvVerify = finder.castView(view, R.id.tvVerify, "field 'tvVerify'");
  }

  /**
   * After unbind the fragment's view fields are null until bind runs again on a new view.
   */
  @Override public void unbind(T target) {
    target.btNext = null;
    target.btVerify = null;
    target.tvPhone = null;
    target.tvVerify = null;
  }
}
