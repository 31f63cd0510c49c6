/*
 * Wires the views of the member card screen into the activity's fields and releases them again, in
 * the form ButterKnife's ViewBinder interface expects. bind looks up each of fourteen ids in the
 * source and casts it to the field's declared type. unbind sets the same fourteen fields back to
 * null, so the two lists must stay in step whenever a bound field is added or removed.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * T is the activity or a subclass of it, so the binder can write straight into the target's
 * fields; those fields therefore need to be visible from this package and cannot be private.
 */
public class UserMemberCardActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.UserMemberCardActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One View slot is reused for every lookup; each value is held only until it is cast and
    // stored in the target.
    View view;
    // findRequiredView fails with an error carrying the quoted description if the id is absent
    // from the source, so every id here must exist in the layout the activity inflates; castView
    // then converts the found view to the field's type, here a LinearLayout.
    view = finder.findRequiredView(source, R.id.uermembercard_info_lly, "field 'uermembercardInfoLly'");
    target.uermembercardInfoLly = finder.castView(view, R.id.uermembercard_info_lly, "field 'uermembercardInfoLly'");
    view = finder.findRequiredView(source, R.id.usermembercard_number_tv, "field 'usermembercardNumberTv'");
    target.usermembercardNumberTv = finder.castView(view, R.id.usermembercard_number_tv, "field 'usermembercardNumberTv'");
    view = finder.findRequiredView(source, R.id.userphone_number_tv, "field 'userphoneNumberTv'");
    target.userphoneNumberTv = finder.castView(view, R.id.userphone_number_tv, "field 'userphoneNumberTv'");
    view = finder.findRequiredView(source, R.id.usermembercard_intro_tv, "field 'usermembercardIntroTv'");
    target.usermembercardIntroTv = finder.castView(view, R.id.usermembercard_intro_tv, "field 'usermembercardIntroTv'");
    view = finder.findRequiredView(source, R.id.get_uesermembercard_btn, "field 'getUesermembercardBtn'");
    target.getUesermembercardBtn = finder.castView(view, R.id.get_uesermembercard_btn, "field 'getUesermembercardBtn'");
    view = finder.findRequiredView(source, R.id.user_membercard_intro_wv, "field 'userMembercardIntroWv'");
    target.userMembercardIntroWv = finder.castView(view, R.id.user_membercard_intro_wv, "field 'userMembercardIntroWv'");
    view = finder.findRequiredView(source, R.id.afresh_uplod_btn, "field 'afreshUplodBtn'");
    target.afreshUplodBtn = finder.castView(view, R.id.afresh_uplod_btn, "field 'afreshUplodBtn'");
    // The id error_tv fills the field named textView, and the quoted description follows the field
    // name rather than the id.
    view = finder.findRequiredView(source, R.id.error_tv, "field 'textView'");
    target.textView = finder.castView(view, R.id.error_tv, "field 'textView'");
    view = finder.findRequiredView(source, R.id.userhome_ll, "field 'userhomeLl'");
    target.userhomeLl = finder.castView(view, R.id.userhome_ll, "field 'userhomeLl'");
    view = finder.findRequiredView(source, R.id.goto_activity_tv, "field 'gotoActivityTv'");
    target.gotoActivityTv = finder.castView(view, R.id.goto_activity_tv, "field 'gotoActivityTv'");
    view = finder.findRequiredView(source, R.id.goto_wallpaper_tv, "field 'gotoWallpaperTv'");
    target.gotoWallpaperTv = finder.castView(view, R.id.goto_wallpaper_tv, "field 'gotoWallpaperTv'");
    view = finder.findRequiredView(source, R.id.integral_tv, "field 'integralTv'");
    target.integralTv = finder.castView(view, R.id.integral_tv, "field 'integralTv'");
    view = finder.findRequiredView(source, R.id.integral_ll, "field 'integralLl'");
    target.integralLl = finder.castView(view, R.id.integral_ll, "field 'integralLl'");
    view = finder.findRequiredView(source, R.id.common_right_image_red, "field 'commonRightImageRed'");
    target.commonRightImageRed = finder.castView(view, R.id.common_right_image_red, "field 'commonRightImageRed'");
  }

  /**
   * Clears every reference set in bind so the target no longer holds the views; reading any of
   * these fields after unbind yields null.
   */
  @Override
  public void unbind(T target) {
    target.uermembercardInfoLly = null;
    target.usermembercardNumberTv = null;
    target.userphoneNumberTv = null;
    target.usermembercardIntroTv = null;
    target.getUesermembercardBtn = null;
    target.userMembercardIntroWv = null;
    target.afreshUplodBtn = null;
    target.textView = null;
    target.userhomeLl = null;
    target.gotoActivityTv = null;
    target.gotoWallpaperTv = null;
    target.integralTv = null;
    target.integralLl = null;
    target.commonRightImageRed = null;
  }
}
