/*
 * Binds OtherUserActivity's view fields to the views in its layout, wires a click on the avatar
 * container to iconImage, and releases those fields again on unbind. bind finds each id under
 * source through the Finder, casts the view to the field's declared type and assigns it. unbind
 * nulls the same 23 fields that bind filled, but leaves the click listener on its view.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

/**
 * ButterKnife View注入者
 */
public class OtherUserActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.OtherUserActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * ButterKnife calls this with the activity as target and the root to search as source. The
     * quoted description in each lookup names the field or method in the exception ButterKnife
     * throws when a required view is missing or has the wrong type.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws rather than returning null, so every id bound here must exist in
        // the layout inflated before binding. castView then checks that the view really is an
        // ImageView.
        target.fragment_user_icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_icon, "field 'fragment_user_icon'"), R.id.fragment_user_icon, "field 'fragment_user_icon'");
        target.fragment_user_sex_girl = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_sex_girl, "field 'fragment_user_sex_girl'"), R.id.fragment_user_sex_girl, "field 'fragment_user_sex_girl'");
        target.fragment_user_name_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_name_text, "field 'fragment_user_name_text'"), R.id.fragment_user_name_text, "field 'fragment_user_name_text'");
        target.fragment_user_introduce_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_introduce_text, "field 'fragment_user_introduce_text'"), R.id.fragment_user_introduce_text, "field 'fragment_user_introduce_text'");
        target.fragment_user_rank_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_rank_text, "field 'fragment_user_rank_text'"), R.id.fragment_user_rank_text, "field 'fragment_user_rank_text'");
        target.fragment_user_rank_name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_rank_name, "field 'fragment_user_rank_name'"), R.id.fragment_user_rank_name, "field 'fragment_user_rank_name'");
        // The only ProgressBar here; the activity later sets its max and progress from the level
        // table and the user's score.
        target.fragment_user_rank_pro = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_rank_pro, "field 'fragment_user_rank_pro'"), R.id.fragment_user_rank_pro, "field 'fragment_user_rank_pro'");
        target.fragment_user_attention_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_attention_text, "field 'fragment_user_attention_text'"), R.id.fragment_user_attention_text, "field 'fragment_user_attention_text'");
        target.fragment_user_fans_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_fans_text, "field 'fragment_user_fans_text'"), R.id.fragment_user_fans_text, "field 'fragment_user_fans_text'");
        // This and the following LinearLayouts, apart from the title layouts, get click listeners
        // in the activity's setWidgetState, so they must be bound before that runs.
        target.fragment_user_news_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_news_lLay, "field 'fragment_user_news_lLay'"), R.id.fragment_user_news_lLay, "field 'fragment_user_news_lLay'");
        target.fragment_user_other_attention_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_other_attention_lLay, "field 'fragment_user_other_attention_lLay'"), R.id.fragment_user_other_attention_lLay, "field 'fragment_user_other_attention_lLay'");
        target.fragment_user_other_fans_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_other_fans_lLay, "field 'fragment_user_other_fans_lLay'"), R.id.fragment_user_other_fans_lLay, "field 'fragment_user_other_fans_lLay'");
        target.fragment_user_sign_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_sign_lLay, "field 'fragment_user_sign_lLay'"), R.id.fragment_user_sign_lLay, "field 'fragment_user_sign_lLay'");
        target.fragment_user_title_attention_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_title_attention_lLay, "field 'fragment_user_title_attention_lLay'"), R.id.fragment_user_title_attention_lLay, "field 'fragment_user_title_attention_lLay'");
        target.fragment_user_img_taglist = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_img_taglist, "field 'fragment_user_img_taglist'"), R.id.fragment_user_img_taglist, "field 'fragment_user_img_taglist'");
        target.fragment_user_dongtai_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_dongtai_text, "field 'fragment_user_dongtai_text'"), R.id.fragment_user_dongtai_text, "field 'fragment_user_dongtai_text'");
        target.fragment_user_attention_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_attention_ll, "field 'fragment_user_attention_ll'"), R.id.fragment_user_attention_ll, "field 'fragment_user_attention_ll'");
        target.fragment_user_dongtai_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_dongtai_ll, "field 'fragment_user_dongtai_ll'"), R.id.fragment_user_dongtai_ll, "field 'fragment_user_dongtai_ll'");
        target.fragment_user_fans_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_fans_ll, "field 'fragment_user_fans_ll'"), R.id.fragment_user_fans_ll, "field 'fragment_user_fans_ll'");
        // Holds the follow-state label that the activity rewrites after comparing the following
        // and fans lists.
        target.fragment_other_attion = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_other_attion, "field 'fragment_other_attion'"), R.id.fragment_other_attion, "field 'fragment_other_attion'");
        target.fragment_user_rank_pro_text = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_rank_pro_text, "field 'fragment_user_rank_pro_text'"), R.id.fragment_user_rank_pro_text, "field 'fragment_user_rank_pro_text'");
        // The back button; the activity shows it and finishes when it is tapped.
        target.common_left_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.common_left_lLay, "field 'common_left_lLay'"), R.id.common_left_lLay, "field 'common_left_lLay'");
        target.fragment_user_title_sliding_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'"), R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
        ((View) finder.findRequiredView(source, R.id.fragment_user_icon_lLay, "method 'iconImage'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    // DebouncingOnClickListener ignores clicks that arrive before its re-enable
                    // step runs on the main thread, so a fast double tap opens the avatar screen
                    // once.
                    @Override
                    public void doClick(View p0) {
                        // Forwards to the @OnClick method, which reads the avatar URL stored on
                        // the activity at the moment of the tap.
                        target.iconImage();
                    }
                });
    }

    /**
     * Once this runs, every bound field is null, so activity code that touches these views has to
     * run before unbind.
     */
    @Override
    public void unbind(T target) {
        // Clears the fields in the same order bind filled them; fragment_user_icon_lLay has no
        // field, so nothing is cleared for it.
        target.fragment_user_icon = null;
        target.fragment_user_sex_girl = null;
        target.fragment_user_name_text = null;
        target.fragment_user_introduce_text = null;
        target.fragment_user_rank_text = null;
        target.fragment_user_rank_name = null;
        target.fragment_user_rank_pro = null;
        target.fragment_user_attention_text = null;
        target.fragment_user_fans_text = null;
        target.fragment_user_news_lLay = null;
        target.fragment_user_other_attention_lLay = null;
        target.fragment_user_other_fans_lLay = null;
        target.fragment_user_sign_lLay = null;
        target.fragment_user_title_attention_lLay = null;
        target.fragment_user_img_taglist = null;
        target.fragment_user_dongtai_text = null;
        target.fragment_user_attention_ll = null;
        target.fragment_user_dongtai_ll = null;
        target.fragment_user_fans_ll = null;
        target.fragment_other_attion = null;
        target.fragment_user_rank_pro_text = null;
        target.common_left_lLay = null;
        target.fragment_user_title_sliding_lLay = null;
    }
}
