/*
 * Finds the three views PasswordResetFragment needs in its layout by id, casts each to its field
 * type and stores it in the fragment's fields, and clears those fields again on unbind.
 */
package com.cymevio.taida.ui.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class PasswordResetFragment$$ViewBinder<T extends PasswordResetFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView stops binding with the given field description if source lacks the id, so the
   * layout must contain all three ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btFinish, "field 'btFinish'");
    target.btFinish = finder.castView(view, R.id.btFinish, "field 'btFinish'");
    view = finder.findRequiredView(source, R.id.tvNewPassword, "field 'tvNewPassword'");
    target.tvNewPassword = finder.castView(view, R.id.tvNewPassword, "field 'tvNewPassword'");
    view = finder.findRequiredView(source, R.id.tvConfirmPassword, "field 'tvConfirmPassword'");
    target.tvConfirmPassword = finder.castView(view, R.id.tvConfirmPassword, "field 'tvConfirmPassword'");
  }

  /**
   * Nulling the fields drops the fragment's references to the old views, so the fragment must be
   * bound again before they are used.
   */
  @Override public void unbind(T target) {
    target.btFinish = null;
    target.tvNewPassword = null;
    target.tvConfirmPassword = null;
  }
}
