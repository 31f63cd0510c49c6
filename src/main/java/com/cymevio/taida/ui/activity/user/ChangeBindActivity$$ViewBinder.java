/*
 * Attaches the views of a ChangeBindActivity layout to its fields and ties the next button to its
 * password check, then detaches them. bind looks up each required id in the given source, casts
 * the view to the field's type and stores it on the target. The button's click goes through a
 * debouncing listener that calls the target's CheckPassWord. unbind clears the same five fields so
 * the target holds no view references afterwards.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class ChangeBindActivity$$ViewBinder<T extends ChangeBindActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is "required", so a layout lacking any of these ids fails here rather than leaving
   * a field null; the quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.tvPassword = finder.castView((View) finder.findRequiredView(source, R.id.tvPassword, "field 'tvPassword'"), R.id.tvPassword, "field 'tvPassword'");
    // The button view is kept in the local so that the same lookup serves both the field
    // assignment and the click listener.
    view = finder.findRequiredView(source, R.id.btNext, "field 'btNext' and method 'CheckPassWord'");
    target.btNext = finder.castView(view, R.id.btNext, "field 'btNext'");
    // The debouncing listener drops clicks that follow one already being handled, so a rapid
    // double tap should not start two login requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.CheckPassWord();
        }
      });
    target.fragment_user_title_sliding_lLay = finder.castView((View) finder.findRequiredView(source, R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'"), R.id.fragment_user_title_sliding_lLay, "field 'fragment_user_title_sliding_lLay'");
    target.common_left_lLay = finder.castView((View) finder.findRequiredView(source, R.id.common_left_lLay, "field 'common_left_lLay'"), R.id.common_left_lLay, "field 'common_left_lLay'");
    target.common_title_text = finder.castView((View) finder.findRequiredView(source, R.id.common_title_text, "field 'common_title_text'"), R.id.common_title_text, "field 'common_title_text'");
  }

  /**
   * Must mirror bind field for field; a field left out here would keep its view alive after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tvPassword = null;
    target.btNext = null;
    target.fragment_user_title_sliding_lLay = null;
    target.common_left_lLay = null;
    target.common_title_text = null;
  }
}
