/*
 * Assigns the five views of a StatAdapterRec.Holder by resource id and clears them again. bind
 * looks each view up in source through the ButterKnife finder, which names the field when a
 * required view is missing, and casts it to the field's type. unbind sets every field back to
 * null.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class StatAdapterRec$Holder$$ViewBinder<T extends StatAdapterRec.Holder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvStatName, "field 'tvStatName'");
    target.tvStatName = finder.castView(view, R.id.tvStatName, "field 'tvStatName'");
    view = finder.findRequiredView(source, R.id.tvStatHome, "field 'tvStatHome'");
    target.tvStatHome = finder.castView(view, R.id.tvStatHome, "field 'tvStatHome'");
    view = finder.findRequiredView(source, R.id.tvStatGuest, "field 'tvStatGuest'");
    target.tvStatGuest = finder.castView(view, R.id.tvStatGuest, "field 'tvStatGuest'");
    view = finder.findRequiredView(source, R.id.pbHomeStat, "field 'pbHomeStat'");
    target.pbHomeStat = finder.castView(view, R.id.pbHomeStat, "field 'pbHomeStat'");
    view = finder.findRequiredView(source, R.id.pbGuestStat, "field 'pbGuestStat'");
    target.pbGuestStat = finder.castView(view, R.id.pbGuestStat, "field 'pbGuestStat'");
  }

  /**
   * After unbind the holder's view fields are null, so it cannot show data until bind runs again.
   */
  @Override public void unbind(T target) {
    target.tvStatName = null;
    target.tvStatHome = null;
    target.tvStatGuest = null;
    target.pbHomeStat = null;
    target.pbGuestStat = null;
  }
}
