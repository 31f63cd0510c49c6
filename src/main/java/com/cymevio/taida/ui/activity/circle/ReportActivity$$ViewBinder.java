/*
 * Connects ReportActivity's view fields to an inflated layout and releases them again. bind looks
 * up each of eleven views by resource id in the given source, casts each one to the field's
 * declared type and stores it on the target. unbind sets the same eleven fields back to null. bind
 * has to run after the layout has been set on the source, because every lookup is a required one.
 */
package com.cymevio.taida.ui.activity.circle;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class ReportActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.circle.ReportActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView fetches the view for an id and fails with the
   * quoted field description if the layout has no such id. castView then converts the view to the
   * field's type and uses the same description in its error. A missing id therefore stops binding
   * at that field and leaves all later fields unset.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries the view from the find call to the
    // cast call.
    View view;
    view = finder.findRequiredView(source, R.id.activity_report_rg, "field 'activity_report_rg'");
    target.activity_report_rg = finder.castView(view, R.id.activity_report_rg, "field 'activity_report_rg'");
    view = finder.findRequiredView(source, R.id.activity_report_ed_lLay, "field 'activity_report_ed_lLay'");
    target.activity_report_ed_lLay = finder.castView(view, R.id.activity_report_ed_lLay, "field 'activity_report_ed_lLay'");
    view = finder.findRequiredView(source, R.id.activity_report_ed, "field 'activity_report_ed'");
    target.activity_report_ed = finder.castView(view, R.id.activity_report_ed, "field 'activity_report_ed'");
    view = finder.findRequiredView(source, R.id.activity_report_number, "field 'activity_report_number'");
    target.activity_report_number = finder.castView(view, R.id.activity_report_number, "field 'activity_report_number'");
    view = finder.findRequiredView(source, R.id.fragment_circle_item_user_icon, "field 'fragment_circle_item_user_icon'");
    target.fragment_circle_item_user_icon = finder.castView(view, R.id.fragment_circle_item_user_icon, "field 'fragment_circle_item_user_icon'");
    view = finder.findRequiredView(source, R.id.fragment_circle_item_username, "field 'fragment_circle_item_username'");
    target.fragment_circle_item_username = finder.castView(view, R.id.fragment_circle_item_username, "field 'fragment_circle_item_username'");
    view = finder.findRequiredView(source, R.id.activity_report_type_lLay, "field 'activity_report_type_lLay'");
    target.activity_report_type_lLay = finder.castView(view, R.id.activity_report_type_lLay, "field 'activity_report_type_lLay'");
    view = finder.findRequiredView(source, R.id.activity_report_type, "field 'activity_report_type'");
    target.activity_report_type = finder.castView(view, R.id.activity_report_type, "field 'activity_report_type'");
    view = finder.findRequiredView(source, R.id.fragment_circle_item_invitation_title, "field 'fragment_circle_item_invitation_title'");
    target.fragment_circle_item_invitation_title = finder.castView(view, R.id.fragment_circle_item_invitation_title, "field 'fragment_circle_item_invitation_title'");
    view = finder.findRequiredView(source, R.id.fragment_circle_item_invitation_content, "field 'fragment_circle_item_invitation_content'");
    target.fragment_circle_item_invitation_content = finder.castView(view, R.id.fragment_circle_item_invitation_content, "field 'fragment_circle_item_invitation_content'");
    view = finder.findRequiredView(source, R.id.activity_report_commit, "field 'activity_report_commit'");
    target.activity_report_commit = finder.castView(view, R.id.activity_report_commit, "field 'activity_report_commit'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the target keeps no references into the old
   * view tree and any later use of those fields sees null.
   */
  @Override
  public void unbind(T target) {
    target.activity_report_rg = null;
    target.activity_report_ed_lLay = null;
    target.activity_report_ed = null;
    target.activity_report_number = null;
    target.fragment_circle_item_user_icon = null;
    target.fragment_circle_item_username = null;
    target.activity_report_type_lLay = null;
    target.activity_report_type = null;
    target.fragment_circle_item_invitation_title = null;
    target.fragment_circle_item_invitation_content = null;
    target.activity_report_commit = null;
  }
}
