/*
 * Connects six widgets of a view to the matching fields of a LoginFragment and later clears them.
 * bind looks up each view by its resource id in the given source and casts it to the field's
 * declared type, and unbind sets the same fields back to null.
 */
package com.cymevio.taida.ui.activity.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if an id is absent from the source, findRequiredView fails with the
   * quoted field description instead of leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvForget, "field 'tvForget'");
    target.tvForget = finder.castView(view, R.id.tvForget, "field 'tvForget'");
    view = finder.findRequiredView(source, R.id.tvRegister, "field 'tvRegister'");
    target.tvRegister = finder.castView(view, R.id.tvRegister, "field 'tvRegister'");
    view = finder.findRequiredView(source, R.id.etUserName, "field 'etUserName'");
    target.etUserName = finder.castView(view, R.id.etUserName, "field 'etUserName'");
    view = finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.btLogin, "field 'btLogin'");
    target.btLogin = finder.castView(view, R.id.btLogin, "field 'btLogin'");
    view = finder.findRequiredView(source, R.id.btLoginOther, "field 'btLoginOther'");
    target.btLoginOther = finder.castView(view, R.id.btLoginOther, "field 'btLoginOther'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so after this call the fragment holds no
   * reference to the bound views.
   */
  @Override public void unbind(T target) {
    target.tvForget = null;
    target.tvRegister = null;
    target.etUserName = null;
    target.etPassword = null;
    target.btLogin = null;
    target.btLoginOther = null;
  }
}
