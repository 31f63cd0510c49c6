/*
 * Connects PlayerInfoActivity's view fields to the views in its layout and later lets go of them.
 * bind looks up each id in source through the Finder, then casts the view to the type of the
 * matching field and stores it on the target. unbind clears the same fourteen fields, so the
 * target no longer holds any of these views. The field names on the two sides must match the ones
 * declared in PlayerInfoActivity.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class PlayerInfoActivity$$ViewBinder<T extends PlayerInfoActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView expects every id to be present and reports a missing one using the quoted
     * field description. castView checks the view's type against the field it goes into, so a
     * layout change to one of these ids must keep both the id and the widget type compatible.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The single view local is reused for each lookup; each one is finished by the castView on
        // the next line before it is overwritten.
        view = finder.findRequiredView(source, R.id.user_lifephoto_iv, "field 'userLifephoto'");
        target.userLifephoto = finder.castView(view, R.id.user_lifephoto_iv, "field 'userLifephoto'");
        view = finder.findRequiredView(source, R.id.user_name_tv, "field 'userNameTv'");
        target.userNameTv = finder.castView(view, R.id.user_name_tv, "field 'userNameTv'");
        view = finder.findRequiredView(source, R.id.user_ticketnum_tv, "field 'userTicketnumTv'");
        target.userTicketnumTv = finder.castView(view, R.id.user_ticketnum_tv, "field 'userTicketnumTv'");
        view = finder.findRequiredView(source, R.id.user_num_tv, "field 'userNumTv'");
        target.userNumTv = finder.castView(view, R.id.user_num_tv, "field 'userNumTv'");
        view = finder.findRequiredView(source, R.id.user_sex_tv, "field 'userSexTv'");
        target.userSexTv = finder.castView(view, R.id.user_sex_tv, "field 'userSexTv'");
        view = finder.findRequiredView(source, R.id.user_age_tv, "field 'userAgeTv'");
        target.userAgeTv = finder.castView(view, R.id.user_age_tv, "field 'userAgeTv'");
        view = finder.findRequiredView(source, R.id.user_info_tv, "field 'userInfoTv'");
        target.userInfoTv = finder.castView(view, R.id.user_info_tv, "field 'userInfoTv'");
        view = finder.findRequiredView(source, R.id.user_vote_btn, "field 'userVoteBtn'");
        target.userVoteBtn = finder.castView(view, R.id.user_vote_btn, "field 'userVoteBtn'");
        view = finder.findRequiredView(source, R.id.share_ll, "field 'shareLl'");
        target.shareLl = finder.castView(view, R.id.share_ll, "field 'shareLl'");
        view = finder.findRequiredView(source, R.id.share_weixin, "field 'shareWeixin'");
        target.shareWeixin = finder.castView(view, R.id.share_weixin, "field 'shareWeixin'");
        view = finder.findRequiredView(source, R.id.share_findle, "field 'shareFindle'");
        target.shareFindle = finder.castView(view, R.id.share_findle, "field 'shareFindle'");
        view = finder.findRequiredView(source, R.id.user_share_btn, "field 'userShareBtn'");
        target.userShareBtn = finder.castView(view, R.id.user_share_btn, "field 'userShareBtn'");
        view = finder.findRequiredView(source, R.id.close_ll, "field 'closeLl'");
        target.closeLl = finder.castView(view, R.id.close_ll, "field 'closeLl'");
        view = finder.findRequiredView(source, R.id.frame, "field 'frame'");
        target.frame = finder.castView(view, R.id.frame, "field 'frame'");
    }

    /**
     * Nulls exactly the fields that bind set, in the same order. Any field added to bind needs a
     * matching line here, or the target keeps a reference to that view after unbinding.
     */
    @Override public void unbind(T target) {
        target.userLifephoto = null;
        target.userNameTv = null;
        target.userTicketnumTv = null;
        target.userNumTv = null;
        target.userSexTv = null;
        target.userAgeTv = null;
        target.userInfoTv = null;
        target.userVoteBtn = null;
        target.shareLl = null;
        target.shareWeixin = null;
        target.shareFindle = null;
        target.userShareBtn = null;
        target.closeLl = null;
        target.frame = null;
    }
}
