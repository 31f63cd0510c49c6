/*
 * Connects ModificationNameActivity's name EditText and its note TextView to that activity's
 * fields by resource id. bind finds each required view in source and casts it to the field's type.
 * unbind sets both fields back to null.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class ModificationNameActivity$$ViewBinder<T extends ModificationNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup takes the view from source, and the cast checks it against the field's type. The
    // quoted name labels both calls for the field being bound.
    view = finder.findRequiredView(source, R.id.activity_modification_name_ed, "field 'activity_modification_name_ed'");
    target.activity_modification_name_ed = finder.castView(view, R.id.activity_modification_name_ed, "field 'activity_modification_name_ed'");
    view = finder.findRequiredView(source, R.id.activity_modification_name_text, "field 'activity_modification_name_text'");
    target.activity_modification_name_text = finder.castView(view, R.id.activity_modification_name_text, "field 'activity_modification_name_text'");
  }

  @Override public void unbind(T target) {
    target.activity_modification_name_ed = null;
    target.activity_modification_name_text = null;
  }
}
