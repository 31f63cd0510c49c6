/*
 * Connects ChooseHistoryYearDialog to its layout: bind looks up the year wheel and two buttons by
 * id, failing if any is absent, stores them in the target's fields, and routes taps on tvClose and
 * tvDone to CloseIntent and DoneIntent through debouncing listeners that drop rapid repeat taps.
 * unbind clears the three fields so the view references are let go.
 */
package com.cymevio.taida.ui.util.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class ChooseHistoryYearDialog$$ViewBinder<T extends ChooseHistoryYearDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wvYear, "field 'yearWV'");
    target.yearWV = finder.castView(view, R.id.wvYear, "field 'yearWV'");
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
  }

  @Override public void unbind(T target) {
    target.yearWV = null;
    target.tvClose = null;
    target.tvDone = null;
  }
}
