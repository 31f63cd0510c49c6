/*
 * Attaches the three views of a MemberCardGetActivity layout to its fields and clears them again.
 * bind finds each required id in the source, casts it to the field's type and stores it on the
 * target; unbind sets the same three fields to null.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class MemberCardGetActivity$$ViewBinder<T extends MemberCardGetActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id fails at bind time with the quoted field name in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.user_isboundphone_tv = finder.castView((View) finder.findRequiredView(source, R.id.user_isboundphone_tv, "field 'user_isboundphone_tv'"), R.id.user_isboundphone_tv, "field 'user_isboundphone_tv'");
    target.user_phoneboundnum_tv = finder.castView((View) finder.findRequiredView(source, R.id.user_phoneboundnum_tv, "field 'user_phoneboundnum_tv'"), R.id.user_phoneboundnum_tv, "field 'user_phoneboundnum_tv'");
    target.get_uesermembercard_btn = finder.castView((View) finder.findRequiredView(source, R.id.get_uesermembercard_btn, "field 'get_uesermembercard_btn'"), R.id.get_uesermembercard_btn, "field 'get_uesermembercard_btn'");
  }

  /**
   * Clears exactly the fields set in bind so no view outlives the unbinding.
   */
  @Override public void unbind(T target) {
    target.user_isboundphone_tv = null;
    target.user_phoneboundnum_tv = null;
    target.get_uesermembercard_btn = null;
  }
}
