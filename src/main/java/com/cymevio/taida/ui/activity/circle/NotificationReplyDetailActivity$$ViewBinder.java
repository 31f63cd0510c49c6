/*
 * Copies views out of an inflated layout into the activity's fields and later releases them. bind
 * looks up each view by resource id through the supplied finder and casts it to the field's
 * declared type before storing it. unbind sets the same sixteen fields back to null, so the
 * activity no longer holds those views. bind must run before the activity reads any of these
 * fields, and unbind should mirror bind field for field.
 */
package com.cymevio.taida.ui.activity.circle;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;

/**
 * Declared over T, a subtype of the activity, so the same binder fills the fields for the activity
 * or any subclass of it.
 */
public class NotificationReplyDetailActivity$$ViewBinder<T extends NotificationReplyDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // A single local holds each looked-up view in turn until it has been cast and stored.
        View view;
        // findRequiredView fails, naming the field through the description string, when the id is
        // not found in source. This view and activity_issue_El_view are kept as plain View, so
        // they are stored without a cast.
        view = (View) finder.findRequiredView(source, R.id.activity_issue_view, "field 'activity_issue_view'");
        target.activity_issue_view = view;
        view = (View) finder.findRequiredView(source, R.id.activity_issue_bottom_lLay, "field 'activity_issue_bottom_lLay'");
        // castView checks the found view against the field's type and fails with the field name in
        // the message when the class differs.
        target.activity_issue_bottom_lLay = (LinearLayout) finder.castView(view, R.id.activity_issue_bottom_lLay, "field 'activity_issue_bottom_lLay'");
        view = (View) finder.findRequiredView(source, R.id.activity_issue_face, "field 'activity_issue_face'");
        target.activity_issue_face = (ImageView) finder.castView(view, R.id.activity_issue_face, "field 'activity_issue_face'");
        view = (View) finder.findRequiredView(source, R.id.activity_issue_appoint, "field 'activity_issue_appoint'");
        target.activity_issue_appoint = (ImageView) finder.castView(view, R.id.activity_issue_appoint, "field 'activity_issue_appoint'");
        view = (View) finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
        target.etContent = (EmojiEditText) finder.castView(view, R.id.etContent, "field 'etContent'");
        view = (View) finder.findRequiredView(source, R.id.activity_invitation_detail_add_lLay, "field 'activity_invitation_detail_add_lLay'");
        target.activity_invitation_detail_add_lLay = (LinearLayout) finder.castView(view, R.id.activity_invitation_detail_add_lLay, "field 'activity_invitation_detail_add_lLay'");
        view = (View) finder.findRequiredView(source, R.id.activity_invitation_detail_add_image, "field 'activity_invitation_detail_add_image'");
        target.activity_invitation_detail_add_image = (LinearLayout) finder.castView(view, R.id.activity_invitation_detail_add_image, "field 'activity_invitation_detail_add_image'");
        view = (View) finder.findRequiredView(source, R.id.activity_invitation_detail_image_number, "field 'activity_invitation_detail_image_number'");
        target.activity_invitation_detail_image_number = (TextView) finder.castView(view, R.id.activity_invitation_detail_image_number, "field 'activity_invitation_detail_image_number'");
        view = (View) finder.findRequiredView(source, R.id.activity_invitation_detail_horizontal, "field 'activity_invitation_detail_horizontal'");
        target.activity_invitation_detail_horizontal = (HorizontalScrollView) finder.castView(view, R.id.activity_invitation_detail_horizontal, "field 'activity_invitation_detail_horizontal'");
        view = (View) finder.findRequiredView(source, R.id.activity_invitation_detail_select_images, "field 'activity_invitation_detail_select_images'");
        target.activity_invitation_detail_select_images = (ImageView) finder.castView(view, R.id.activity_invitation_detail_select_images, "field 'activity_invitation_detail_select_images'");
        view = (View) finder.findRequiredView(source, R.id.activity_invitation_detail_select_lLay, "field 'activity_invitation_detail_select_lLay'");
        // Cast to ImageView, so whatever the layout puts under this id must be an image view for
        // bind to succeed.
        target.activity_invitation_detail_select_lLay = (ImageView) finder.castView(view, R.id.activity_invitation_detail_select_lLay, "field 'activity_invitation_detail_select_lLay'");
        view = (View) finder.findRequiredView(source, R.id.activity_issue_done, "field 'activity_issue_done'");
        target.activity_issue_done = (TextView) finder.castView(view, R.id.activity_issue_done, "field 'activity_issue_done'");
        view = (View) finder.findRequiredView(source, R.id.activity_issue_El_view, "field 'activity_issue_El_view'");
        target.activity_issue_El_view = view;
        view = (View) finder.findRequiredView(source, R.id.emojiLayout, "field 'emojiLayout'");
        target.emojiLayout = (EmojiLayout) finder.castView(view, R.id.emojiLayout, "field 'emojiLayout'");
        view = (View) finder.findRequiredView(source, R.id.uncklick_bottom, "field 'uncklick_bottom'");
        target.uncklick_bottom = (ImageView) finder.castView(view, R.id.uncklick_bottom, "field 'uncklick_bottom'");
        // This is the one optional lookup. findOptionalView yields null instead of failing when
        // the id is absent, and that null passes through castView into the field, in line with the
        // @Nullable on the activity's field.
        view = (View) finder.findOptionalView(source, R.id.fragment_invitation_xListView, null);
        target.fragment_invitation_xListView = (XListView) finder.castView(view, R.id.fragment_invitation_xListView, "field 'fragment_invitation_xListView'");
    }

    @Override
    public void unbind(T target) {
        // Every field that bind assigned is cleared here. A field left out of this list would keep
        // its view reachable from the activity after unbind.
        target.activity_issue_view = null;
        target.activity_issue_bottom_lLay = null;
        target.activity_issue_face = null;
        target.activity_issue_appoint = null;
        target.etContent = null;
        target.activity_invitation_detail_add_lLay = null;
        target.activity_invitation_detail_add_image = null;
        target.activity_invitation_detail_image_number = null;
        target.activity_invitation_detail_horizontal = null;
        target.activity_invitation_detail_select_images = null;
        target.activity_invitation_detail_select_lLay = null;
        target.activity_issue_done = null;
        target.activity_issue_El_view = null;
        target.emojiLayout = null;
        target.uncklick_bottom = null;
        target.fragment_invitation_xListView = null;
    }
}
