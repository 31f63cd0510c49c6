/*
 * Connects ChooseMatchDateDialog to its layout: bind looks up the year, month and day wheels, the
 * close and done buttons and the date label by id, throwing if any is missing, and stores each in
 * the target's field. Taps on tvClose and tvDone reach CloseIntent and DoneIntent through
 * debouncing listeners, which ignore a repeat tap that arrives before the previous one is handled.
 * unbind nulls all six fields.
 */
package com.cymevio.taida.ui.util.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class ChooseMatchDateDialog$$ViewBinder<T extends ChooseMatchDateDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wvYear, "field 'yearWV'");
    target.yearWV = finder.castView(view, R.id.wvYear, "field 'yearWV'");
    view = finder.findRequiredView(source, R.id.wvMonth, "field 'monthWV'");
    target.monthWV = finder.castView(view, R.id.wvMonth, "field 'monthWV'");
    view = finder.findRequiredView(source, R.id.wvDay, "field 'dayWV'");
    target.dayWV = finder.castView(view, R.id.wvDay, "field 'dayWV'");
    view = finder.findRequiredView(source, R.id.tvClose, "field 'tvClose' and method 'CloseIntent'");
    target.tvClose = finder.castView(view, R.id.tvClose, "field 'tvClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.CloseIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'DoneIntent'");
    target.tvDone = finder.castView(view, R.id.tvDone, "field 'tvDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.DoneIntent();
      }
    });
    // The label gets no listener; the dialog only writes the chosen date and weekday into it.
    view = finder.findRequiredView(source, R.id.tvMatchDate, "field 'tvMatchDate'");
    target.tvMatchDate = finder.castView(view, R.id.tvMatchDate, "field 'tvMatchDate'");
  }

  @Override public void unbind(T target) {
    target.yearWV = null;
    target.monthWV = null;
    target.dayWV = null;
    target.tvClose = null;
    target.tvDone = null;
    target.tvMatchDate = null;
  }
}
