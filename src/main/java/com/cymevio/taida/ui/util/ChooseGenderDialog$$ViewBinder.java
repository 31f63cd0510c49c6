/*
 * Binds a ChooseGenderDialog to its gender wheel and its close and done text views by resource id,
 * casting each found view into the dialog's field. The close and done views also get debouncing
 * click listeners that call CloseIntent and DoneIntent, so fast repeated taps run the handler
 * once. unbind sets the three fields back to null.
 */
package com.cymevio.taida.ui.util;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;
import com.cymevio.taida.util.wheel.WheelView;

/**
 * A class calling methods in the target class to bind its member fields and methods to resource and event handlers.
 */
public class ChooseGenderDialog$$ViewBinder<T extends ChooseGenderDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: a missing id raises an error naming the quoted field.
    view = finder.findRequiredView(source, R.id.wvGender, "field 'genderWV'");
    target.genderWV = finder.castView(view, R.id.wvGender, "field 'genderWV'");
    view = finder.findRequiredView(source, R.id.tvClose, "field 'tvClose' and method 'CloseIntent'");
    target.tvClose = finder.castView(view, R.id.tvClose, "field 'tvClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.CloseIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'DoneIntent'");
    target.tvDone = finder.castView(view, R.id.tvDone, "field 'tvDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.DoneIntent();
      }
    });
  }

  @Override public void unbind(T target) {
    target.genderWV = null;
    target.tvClose = null;
    target.tvDone = null;
  }
}
