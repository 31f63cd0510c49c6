/*
 * Connects the invitation-detail screen's fields to its widgets through ButterKnife. bind uses the
 * finder to look up each widget by id in the source object, casts it to the field's declared type
 * and stores it on the target activity. unbind sets the same fields back to null, which drops the
 * activity's references to its widgets. Each of the 24 fields is set in bind and cleared in
 * unbind, so a field added to one list must also be added to the other.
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
 * Generic over subclasses of InvitationDetailActivity, so the same binder fills the fields a
 * subclass inherits.
 */
public class InvitationDetailActivity$$ViewBinder<T extends InvitationDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        // findRequiredView fails with an error quoting the given field text when the id is absent
        // from the searched layout. castView does the same when the widget is not an XListView.
        // The text is used only for those messages.
        t.activity_invitation_xListView = (XListView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_xListView, "field 'activity_invitation_xListView'"), R.id.activity_invitation_xListView, "field 'activity_invitation_xListView'");
        // Stored as a plain View, so no castView step is needed and any widget type under this id
        // is accepted.
        t.activity_issue_view = (View) finder.findRequiredView(obj, R.id.activity_issue_view, "field 'activity_issue_view'");
        t.activity_issue_bottom_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_bottom_lLay, "field 'activity_issue_bottom_lLay'"), R.id.activity_issue_bottom_lLay, "field 'activity_issue_bottom_lLay'");
        t.activity_issue_face = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_face, "field 'activity_issue_face'"), R.id.activity_issue_face, "field 'activity_issue_face'");
        t.activity_issue_appoint = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_appoint, "field 'activity_issue_appoint'"), R.id.activity_issue_appoint, "field 'activity_issue_appoint'");
        t.activity_issue_image = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_image, "field 'activity_issue_image'"), R.id.activity_issue_image, "field 'activity_issue_image'");
        // etContent is typed as the app's EmojiEditText, so the layout must place that class or a
        // subclass under this id for the cast to pass.
        t.etContent = (EmojiEditText) finder.castView((View) finder.findRequiredView(obj, R.id.etContent, "field 'etContent'"), R.id.etContent, "field 'etContent'");
        t.activity_issue_share_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_share_lLay, "field 'activity_issue_share_lLay'"), R.id.activity_issue_share_lLay, "field 'activity_issue_share_lLay'");
        t.activity_issue_share_bn = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_share_bn, "field 'activity_issue_share_bn'"), R.id.activity_issue_share_bn, "field 'activity_issue_share_bn'");
        t.activity_issue_like_bn = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_like_bn, "field 'activity_issue_like_bn'"), R.id.activity_issue_like_bn, "field 'activity_issue_like_bn'");
        t.activity_issue_like_number = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_like_number, "field 'activity_issue_like_number'"), R.id.activity_issue_like_number, "field 'activity_issue_like_number'");
        t.activity_issue_replay_bn = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_replay_bn, "field 'activity_issue_replay_bn'"), R.id.activity_issue_replay_bn, "field 'activity_issue_replay_bn'");
        t.activity_invitation_detail_add_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_add_lLay, "field 'activity_invitation_detail_add_lLay'"), R.id.activity_invitation_detail_add_lLay, "field 'activity_invitation_detail_add_lLay'");
        // The cast follows the field's declared LinearLayout type, not the wording of the id.
        // Changing the widget type in the layout without changing the field makes binding fail at
        // runtime.
        t.activity_invitation_detail_add_image = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_add_image, "field 'activity_invitation_detail_add_image'"), R.id.activity_invitation_detail_add_image, "field 'activity_invitation_detail_add_image'");
        t.activity_invitation_detail_image_number = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_image_number, "field 'activity_invitation_detail_image_number'"), R.id.activity_invitation_detail_image_number, "field 'activity_invitation_detail_image_number'");
        t.invitation_detail_reply_num = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.invitation_detail_reply_num, "field 'invitation_detail_reply_num'"), R.id.invitation_detail_reply_num, "field 'invitation_detail_reply_num'");
        t.activity_invitation_detail_horizontal = (HorizontalScrollView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_horizontal, "field 'activity_invitation_detail_horizontal'"), R.id.activity_invitation_detail_horizontal, "field 'activity_invitation_detail_horizontal'");
        t.activity_invitation_detail_select_images = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_select_images, "field 'activity_invitation_detail_select_images'"), R.id.activity_invitation_detail_select_images, "field 'activity_invitation_detail_select_images'");
        t.activity_invitation_detail_ima_poi_lLay = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_ima_poi_lLay, "field 'activity_invitation_detail_ima_poi_lLay'"), R.id.activity_invitation_detail_ima_poi_lLay, "field 'activity_invitation_detail_ima_poi_lLay'");
        // This id is likewise bound as an ImageView, so the layout widget must be an ImageView or
        // a subclass, whatever the name suggests.
        t.activity_invitation_detail_select_lLay = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_invitation_detail_select_lLay, "field 'activity_invitation_detail_select_lLay'"), R.id.activity_invitation_detail_select_lLay, "field 'activity_invitation_detail_select_lLay'");
        t.activity_issue_done = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.activity_issue_done, "field 'activity_issue_done'"), R.id.activity_issue_done, "field 'activity_issue_done'");
        // Another untyped View, bound without a cast like activity_issue_view.
        t.activity_issue_El_view = (View) finder.findRequiredView(obj, R.id.activity_issue_El_view, "field 'activity_issue_El_view'");
        // The $11 listener takes this widget's window token when it hides the keyboard, so the
        // field must already be bound when that listener handles a result.
        t.emojiLayout = (EmojiLayout) finder.castView((View) finder.findRequiredView(obj, R.id.emojiLayout, "field 'emojiLayout'"), R.id.emojiLayout, "field 'emojiLayout'");
        t.uncklick_bottom = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.uncklick_bottom, "field 'uncklick_bottom'"), R.id.uncklick_bottom, "field 'uncklick_bottom'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T t) {
        t.activity_invitation_xListView = null;
        t.activity_issue_view = null;
        t.activity_issue_bottom_lLay = null;
        t.activity_issue_face = null;
        t.activity_issue_appoint = null;
        t.activity_issue_image = null;
        t.etContent = null;
        t.activity_issue_share_lLay = null;
        t.activity_issue_share_bn = null;
        t.activity_issue_like_bn = null;
        t.activity_issue_like_number = null;
        t.activity_issue_replay_bn = null;
        t.activity_invitation_detail_add_lLay = null;
        t.activity_invitation_detail_add_image = null;
        t.activity_invitation_detail_image_number = null;
        t.invitation_detail_reply_num = null;
        t.activity_invitation_detail_horizontal = null;
        t.activity_invitation_detail_select_images = null;
        t.activity_invitation_detail_ima_poi_lLay = null;
        t.activity_invitation_detail_select_lLay = null;
        t.activity_issue_done = null;
        t.activity_issue_El_view = null;
        t.emojiLayout = null;
        // The last field bound is the last one cleared. Keeping both lists matched avoids leaving
        // a stale widget reference on the activity.
        t.uncklick_bottom = null;
    }
}
