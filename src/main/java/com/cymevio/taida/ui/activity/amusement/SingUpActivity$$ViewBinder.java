/*
 * Binds each of the sign-up screen's sixteen views to the matching field of a SingUpActivity, and
 * later clears those fields. bind looks up every view by its resource id through the ButterKnife
 * Finder. The description string passed with each id names the field in the error raised when a
 * required view is missing. It then casts the view to the field's declared type. unbind sets the
 * same sixteen fields back to null. A field added to or removed from one method has to be changed
 * in the other as well.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * Generic over T so that one binder serves SingUpActivity and any subclass of it. The bound fields
 * are written directly, so they must not be private in the activity.
 */
public class SingUpActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.amusement.SingUpActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches for views, and target is the activity whose fields
   * receive them. Each find/cast pair fails fast, so a layout without one of these ids fails here
   * rather than leaving a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_votename_ed, "field 'user_votename_ed'");
    target.user_votename_ed = finder.castView(view, R.id.user_votename_ed, "field 'user_votename_ed'");
    view = finder.findRequiredView(source, R.id.user_votephoneNum_ed, "field 'user_votephoneNum_ed'");
    target.user_votephoneNum_ed = finder.castView(view, R.id.user_votephoneNum_ed, "field 'user_votephoneNum_ed'");
    view = finder.findRequiredView(source, R.id.user_identityNum_ed, "field 'user_identityNum_ed'");
    target.user_identityNum_ed = finder.castView(view, R.id.user_identityNum_ed, "field 'user_identityNum_ed'");
    view = finder.findRequiredView(source, R.id.user_introductions_ed, "field 'user_introductions_ed'");
    target.user_introductions_ed = finder.castView(view, R.id.user_introductions_ed, "field 'user_introductions_ed'");
    view = finder.findRequiredView(source, R.id.user_lifeimg_iv, "field 'user_lifeimg_iv'");
    target.user_lifeimg_iv = finder.castView(view, R.id.user_lifeimg_iv, "field 'user_lifeimg_iv'");
    view = finder.findRequiredView(source, R.id.commit_btn, "field 'commit_btn'");
    target.commit_btn = finder.castView(view, R.id.commit_btn, "field 'commit_btn'");
    view = finder.findRequiredView(source, R.id.user_birthday_ed, "field 'user_birthday_ed'");
    target.user_birthday_ed = finder.castView(view, R.id.user_birthday_ed, "field 'user_birthday_ed'");
    // The RadioGroup is bound before its two buttons, and the activity compares the buttons' ids
    // against the group's checked id.
    view = finder.findRequiredView(source, R.id.sex, "field 'sex'");
    target.sex = finder.castView(view, R.id.sex, "field 'sex'");
    view = finder.findRequiredView(source, R.id.male, "field 'male'");
    target.male = finder.castView(view, R.id.male, "field 'male'");
    view = finder.findRequiredView(source, R.id.female, "field 'female'");
    target.female = finder.castView(view, R.id.female, "field 'female'");
    view = finder.findRequiredView(source, R.id.username_error_tv, "field 'username_error_tv'");
    target.username_error_tv = finder.castView(view, R.id.username_error_tv, "field 'username_error_tv'");
    view = finder.findRequiredView(source, R.id.userbir_error_tv, "field 'userbir_error_tv'");
    target.userbir_error_tv = finder.castView(view, R.id.userbir_error_tv, "field 'userbir_error_tv'");
    view = finder.findRequiredView(source, R.id.userphone_error_tv, "field 'userphone_error_tv'");
    target.userphone_error_tv = finder.castView(view, R.id.userphone_error_tv, "field 'userphone_error_tv'");
    view = finder.findRequiredView(source, R.id.useridentity_error_tv, "field 'useridentity_error_tv'");
    target.useridentity_error_tv = finder.castView(view, R.id.useridentity_error_tv, "field 'useridentity_error_tv'");
    view = finder.findRequiredView(source, R.id.rechoose_im, "field 'rechoose_im'");
    target.rechoose_im = finder.castView(view, R.id.rechoose_im, "field 'rechoose_im'");
    view = finder.findRequiredView(source, R.id.userdec_error_tv, "field 'userdec_error_tv'");
    target.userdec_error_tv = finder.castView(view, R.id.userdec_error_tv, "field 'userdec_error_tv'");
  }

  /**
   * Drops every view reference held by the target, so a finished screen's views are no longer
   * reachable through these fields.
   */
  @Override public void unbind(T target) {
    target.user_votename_ed = null;
    target.user_votephoneNum_ed = null;
    target.user_identityNum_ed = null;
    target.user_introductions_ed = null;
    target.user_lifeimg_iv = null;
    target.commit_btn = null;
    target.user_birthday_ed = null;
    target.sex = null;
    target.male = null;
    target.female = null;
    target.username_error_tv = null;
    target.userbir_error_tv = null;
    target.userphone_error_tv = null;
    target.useridentity_error_tv = null;
    target.rechoose_im = null;
    target.userdec_error_tv = null;
  }
}
