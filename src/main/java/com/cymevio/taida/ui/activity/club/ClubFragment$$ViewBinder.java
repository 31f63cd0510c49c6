/*
 * Looks up the eight club menu rows in a ClubFragment layout by id and stores them in the
 * fragment's package-private fields, then clears them again on unbind. ButterKnife.bind reaches
 * bind, which runs each lookup in turn through the Finder. unbind drops every reference, so the
 * fragment no longer holds the views once its layout is gone.
 */
package com.cymevio.taida.ui.activity.club;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class ClubFragment$$ViewBinder<T extends ClubFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if the id is absent from source, and castView fails when the view is
   * not a RelativeLayout. The quoted field name only feeds those error messages, so a layout
   * missing any row stops binding at that row.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlClubMember, "field 'rlClubMember'");
    target.rlClubMember = (RelativeLayout) finder.castView(view, R.id.rlClubMember, "field 'rlClubMember'");
    view = finder.findRequiredView(source, R.id.rlClubHome, "field 'rlClubHome'");
    target.rlClubHome = (RelativeLayout) finder.castView(view, R.id.rlClubHome, "field 'rlClubHome'");
    view = finder.findRequiredView(source, R.id.rlClubIntro, "field 'rlClubIntro'");
    target.rlClubIntro = (RelativeLayout) finder.castView(view, R.id.rlClubIntro, "field 'rlClubIntro'");
    view = finder.findRequiredView(source, R.id.rlClubHistroy, "field 'rlClubHistroy'");
    target.rlClubHistroy = (RelativeLayout) finder.castView(view, R.id.rlClubHistroy, "field 'rlClubHistroy'");
    view = finder.findRequiredView(source, R.id.rlClubLogo, "field 'rlClubLogo'");
    target.rlClubLogo = (RelativeLayout) finder.castView(view, R.id.rlClubLogo, "field 'rlClubLogo'");
    view = finder.findRequiredView(source, R.id.rlClubUniform, "field 'rlClubUniform'");
    target.rlClubUniform = (RelativeLayout) finder.castView(view, R.id.rlClubUniform, "field 'rlClubUniform'");
    view = finder.findRequiredView(source, R.id.rlClubMascot, "field 'rlClubMascot'");
    target.rlClubMascot = (RelativeLayout) finder.castView(view, R.id.rlClubMascot, "field 'rlClubMascot'");
    view = finder.findRequiredView(source, R.id.rlClubHonor, "field 'rlClubHonor'");
    target.rlClubHonor = (RelativeLayout) finder.castView(view, R.id.rlClubHonor, "field 'rlClubHonor'");
  }

  /**
   * Nulls exactly the eight fields that bind sets, so a field added to one method must also be
   * added to the other.
   */
  @Override public void unbind(T target) {
    target.rlClubMember = null;
    target.rlClubHome = null;
    target.rlClubIntro = null;
    target.rlClubHistroy = null;
    target.rlClubLogo = null;
    target.rlClubUniform = null;
    target.rlClubMascot = null;
    target.rlClubHonor = null;
  }
}
