/*
 * Binds the AFCStandingsFragment view fields to views found in a source by resource id, and clears
 * them again. bind finds each required view through the ButterKnife Finder and casts it to the
 * field's declared type. unbind nulls the same ten fields. The fragment's initWidget calls
 * ButterKnife.bind, so every field is set before any fetch or listener touches it.
 */
package com.cymevio.taida.ui.activity.data;

import android.view.View;

import com.cymevio.taida.R;

public class AFCStandingsFragment$$ViewBinder<T extends AFCStandingsFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when an id is missing from the
   * layout. A layout without any of these ten ids therefore breaks binding instead of leaving a
   * null field.
   */
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.llAFCQualification, "field 'llAFCQualification'");
    target.llAFCQualification = finder.castView(view, R.id.llAFCQualification, "field 'llAFCQualification'");
    view = finder.findRequiredView(source, R.id.llAFCTeam, "field 'llAFCTeam'");
    target.llAFCTeam = finder.castView(view, R.id.llAFCTeam, "field 'llAFCTeam'");
    view = finder.findRequiredView(source, R.id.llAFCEighth, "field 'llAFCEighth'");
    target.llAFCEighth = finder.castView(view, R.id.llAFCEighth, "field 'llAFCEighth'");
    view = finder.findRequiredView(source, R.id.llAFCQuarter, "field 'llAFCQuarter'");
    target.llAFCQuarter = finder.castView(view, R.id.llAFCQuarter, "field 'llAFCQuarter'");
    view = finder.findRequiredView(source, R.id.llAFCHalf, "field 'llAFCHalf'");
    target.llAFCHalf = finder.castView(view, R.id.llAFCHalf, "field 'llAFCHalf'");
    view = finder.findRequiredView(source, R.id.llAFCFinal, "field 'llAFCFinal'");
    target.llAFCFinal = finder.castView(view, R.id.llAFCFinal, "field 'llAFCFinal'");
    view = finder.findRequiredView(source, R.id.afc_fab, "field 'afc_fab'");
    target.afc_fab = finder.castView(view, R.id.afc_fab, "field 'afc_fab'");
  }

  /**
   * Drops every view reference that bind set, so the fragment holds no views afterwards. The
   * fields must not be used again until bind runs once more.
   */
  @Override public void unbind(T target) {
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.llAFCQualification = null;
    target.llAFCTeam = null;
    target.llAFCEighth = null;
    target.llAFCQuarter = null;
    target.llAFCHalf = null;
    target.llAFCFinal = null;
    target.afc_fab = null;
  }
}
