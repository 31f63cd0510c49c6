/*
 * Binds MineCircleActivity's six view fields to views in its layout and wires three clickable rows
 * to the activity's navigation methods. bind looks up each id through the Finder from source,
 * casts the view into the target's field and, for the recent, attention and fans rows, attaches a
 * click listener calling RecentIntent, AttentionIntent or FansIntent. unbind nulls the same six
 * fields so the target holds no view references afterwards. bind needs the layout already set on
 * source, because findRequiredView fails when an id is absent.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class MineCircleActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.MineCircleActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the click method, so a missing view reports every
    // binding that needs it; the one view reference then serves the cast and the listener.
    view = finder.findRequiredView(source, R.id.activity_mine_circle_recent_lLay, "field 'activity_mine_circle_recent_lLay' and method 'RecentIntent'");
    target.activity_mine_circle_recent_lLay = finder.castView(view, R.id.activity_mine_circle_recent_lLay, "field 'activity_mine_circle_recent_lLay'");
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // triggers only one token check in the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.RecentIntent();
      }
    });
    // Count labels need no listener, so lookup and cast are chained in a single expression.
    target.activity_mine_circle_recent = finder.castView(finder.findRequiredView(source, R.id.activity_mine_circle_recent, "field 'activity_mine_circle_recent'"), R.id.activity_mine_circle_recent, "field 'activity_mine_circle_recent'");
    view = finder.findRequiredView(source, R.id.activity_mine_circle_attention, "field 'activity_mine_circle_attention' and method 'AttentionIntent'");
    target.activity_mine_circle_attention = finder.castView(view, R.id.activity_mine_circle_attention, "field 'activity_mine_circle_attention'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.AttentionIntent();
      }
    });
    target.activity_mine_circle_attention_num = finder.castView(finder.findRequiredView(source, R.id.activity_mine_circle_attention_num, "field 'activity_mine_circle_attention_num'"), R.id.activity_mine_circle_attention_num, "field 'activity_mine_circle_attention_num'");
    view = finder.findRequiredView(source, R.id.activity_mine_circle_fans, "field 'activity_mine_circle_fans' and method 'FansIntent'");
    target.activity_mine_circle_fans = finder.castView(view, R.id.activity_mine_circle_fans, "field 'activity_mine_circle_fans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.FansIntent();
      }
    });
    target.activity_mine_circle_fans_num = finder.castView(finder.findRequiredView(source, R.id.activity_mine_circle_fans_num, "field 'activity_mine_circle_fans_num'"), R.id.activity_mine_circle_fans_num, "field 'activity_mine_circle_fans_num'");
  }

  @Override
  public void unbind(T target) {
    // Nulling in unbind lets released views be collected even while the activity object lives on.
    target.activity_mine_circle_recent_lLay = null;
    target.activity_mine_circle_recent = null;
    target.activity_mine_circle_attention = null;
    target.activity_mine_circle_attention_num = null;
    target.activity_mine_circle_fans = null;
    target.activity_mine_circle_fans_num = null;
  }
}
