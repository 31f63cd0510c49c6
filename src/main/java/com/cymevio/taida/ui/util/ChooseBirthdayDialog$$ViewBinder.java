/*
 * Binds a ChooseBirthdayDialog to its views: each of the five ids is looked up in the source as a
 * required view and cast into the matching field. The close and done views also get click
 * listeners that call CloseIntent and DoneIntent. The DebouncingOnClickListener base drops a click
 * that arrives before the previous one has been handled, so a fast double tap on done submits
 * once. unbind clears the same five fields, so the dialog no longer holds the views.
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
public class ChooseBirthdayDialog$$ViewBinder<T extends ChooseBirthdayDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error raised when the id is missing from the
    // source.
    view = finder.findRequiredView(source, R.id.wvYear, "field 'yearWV'");
    target.yearWV = finder.castView(view, R.id.wvYear, "field 'yearWV'");
    view = finder.findRequiredView(source, R.id.wvMonth, "field 'monthWV'");
    target.monthWV = finder.castView(view, R.id.wvMonth, "field 'monthWV'");
    view = finder.findRequiredView(source, R.id.wvDay, "field 'dayWV'");
    target.dayWV = finder.castView(view, R.id.wvDay, "field 'dayWV'");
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
    target.yearWV = null;
    target.monthWV = null;
    target.dayWV = null;
    target.tvClose = null;
    target.tvDone = null;
  }
}
