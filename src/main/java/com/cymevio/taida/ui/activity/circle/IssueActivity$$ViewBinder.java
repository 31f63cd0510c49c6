/*
 * Attaches the views of the post-editing screen to the matching fields of an IssueActivity and
 * hooks up its four tappable controls. bind looks up each view in source by resource id, casts it
 * to the field's declared type and stores it on target. The image, emoji, mention and done views
 * also get debounced click listeners that call the activity's ImageIntent, FaceIntent, Appoint and
 * Done methods. unbind later sets every field that bind filled back to null, so bind must run
 * after the layout is inflated and before any of those fields are read.
 */
package com.cymevio.taida.ui.activity.circle;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;

public class IssueActivity$$ViewBinder<T extends IssueActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an exception naming the field description when the id is absent
   * from source, so a layout without any one of these ids stops binding at that view. Fields bound
   * before that point stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup reuses the local view, so the listener attached a few lines later always belongs
    // to the view that was just cast.
    view = finder.findRequiredView(source, R.id.activity_issue_title_ed, "field 'activity_issue_title_ed'");
    target.activity_issue_title_ed = (EditText) finder.castView(view, R.id.activity_issue_title_ed, "field 'activity_issue_title_ed'");
    view = finder.findRequiredView(source, R.id.activity_issue_title_number, "field 'activity_issue_title_number'");
    target.activity_issue_title_number = (TextView) finder.castView(view, R.id.activity_issue_title_number, "field 'activity_issue_title_number'");
    view = finder.findRequiredView(source, R.id.activity_issue_content_number, "field 'activity_issue_content_number'");
    target.activity_issue_content_number = (TextView) finder.castView(view, R.id.activity_issue_content_number, "field 'activity_issue_content_number'");
    view = finder.findRequiredView(source, R.id.activity_issue_bottom_view, "field 'activity_issue_bottom_view'");
    // The bottom divider and the emoji backdrop are kept as plain View, so they skip castView and
    // can be any widget type in the layout.
    target.activity_issue_bottom_view = view;
    view = finder.findRequiredView(source, R.id.activity_issue_bottom_lLay, "field 'activity_issue_bottom_lLay'");
    target.activity_issue_bottom_lLay = (LinearLayout) finder.castView(view, R.id.activity_issue_bottom_lLay, "field 'activity_issue_bottom_lLay'");
    // The description names both the field and the method because this single view is the target
    // of both the field and the click handler below.
    view = finder.findRequiredView(source, R.id.activity_issue_image, "field 'activity_issue_image' and method 'ImageIntent'");
    target.activity_issue_image = (ImageView) finder.castView(view, R.id.activity_issue_image, "field 'activity_issue_image'");
    // ButterKnife's debouncing listener ignores a second click that arrives before the main thread
    // re-enables clicks. A quick double tap therefore calls ImageIntent once, and the same holds
    // for the other three handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ImageIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_issue_face, "field 'activity_issue_face' and method 'FaceIntent'");
    target.activity_issue_face = (ImageView) finder.castView(view, R.id.activity_issue_face, "field 'activity_issue_face'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.FaceIntent();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_issue_appoint, "field 'activity_issue_appoint' and method 'Appoint'");
    target.activity_issue_appoint = (ImageView) finder.castView(view, R.id.activity_issue_appoint, "field 'activity_issue_appoint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Appoint();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_issue_done, "field 'activity_issue_done' and method 'Done'");
    target.activity_issue_done = (TextView) finder.castView(view, R.id.activity_issue_done, "field 'activity_issue_done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Done();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_issue_horizantal, "field 'activity_issue_horizantal'");
    target.activity_issue_horizantal = (HorizontalScrollView) finder.castView(view, R.id.activity_issue_horizantal, "field 'activity_issue_horizantal'");
    view = finder.findRequiredView(source, R.id.activity_issue_horizantal_lLay, "field 'activity_issue_horizantal_lLay'");
    target.activity_issue_horizantal_lLay = (LinearLayout) finder.castView(view, R.id.activity_issue_horizantal_lLay, "field 'activity_issue_horizantal_lLay'");
    view = finder.findRequiredView(source, R.id.issue_images_number, "field 'issue_images_number'");
    target.issue_images_number = (TextView) finder.castView(view, R.id.issue_images_number, "field 'issue_images_number'");
    view = finder.findRequiredView(source, R.id.issue_images_number_lLay, "field 'issue_images_number_lLay'");
    target.issue_images_number_lLay = (LinearLayout) finder.castView(view, R.id.issue_images_number_lLay, "field 'issue_images_number_lLay'");
    // The field name mContentET does not follow the id etContent, so the description string uses
    // the field name for error messages.
    view = finder.findRequiredView(source, R.id.etContent, "field 'mContentET'");
    target.mContentET = (EmojiEditText) finder.castView(view, R.id.etContent, "field 'mContentET'");
    view = finder.findRequiredView(source, R.id.emojiLayout, "field 'mEmojiLayout'");
    target.mEmojiLayout = (EmojiLayout) finder.castView(view, R.id.emojiLayout, "field 'mEmojiLayout'");
    view = finder.findRequiredView(source, R.id.activity_issue_El_view, "field 'mEmojiView'");
    target.mEmojiView = view;
  }

  /**
   * Only the field references are cleared. The click listeners stay attached to the views, which
   * still point at target through their closures.
   */
  @Override public void unbind(T target) {
    target.activity_issue_title_ed = null;
    target.activity_issue_title_number = null;
    target.activity_issue_content_number = null;
    target.activity_issue_bottom_view = null;
    target.activity_issue_bottom_lLay = null;
    target.activity_issue_image = null;
    target.activity_issue_face = null;
    target.activity_issue_appoint = null;
    target.activity_issue_done = null;
    target.activity_issue_horizantal = null;
    target.activity_issue_horizantal_lLay = null;
    target.issue_images_number = null;
    target.issue_images_number_lLay = null;
    target.mContentET = null;
    target.mEmojiLayout = null;
    target.mEmojiView = null;
  }
}
