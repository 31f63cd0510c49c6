/*
 * Attaches the recent-news list and its no-data label to the target activity's fields. Each view
 * is found by id in the source through a required lookup and cast to the field's type. unbind
 * nulls both fields.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;

public class RecentNewsActivity$$ViewBinder<T extends RecentNewsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_recent_news_xListView, "field 'activity_recent_news_xListView'");
    target.activity_recent_news_xListView = (XListView) finder.castView(view, R.id.activity_recent_news_xListView, "field 'activity_recent_news_xListView'");
    view = finder.findRequiredView(source, R.id.no_data, "field 'no_data'");
    target.no_data = (TextView) finder.castView(view, R.id.no_data, "field 'no_data'");
  }

  @Override public void unbind(T target) {
    target.activity_recent_news_xListView = null;
    target.no_data = null;
  }
}
