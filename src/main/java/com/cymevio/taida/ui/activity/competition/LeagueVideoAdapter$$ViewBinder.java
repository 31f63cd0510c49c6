/*
 * Finds the six row views of the news item layout in the given source and stores them in the
 * LeagueVideoAdapter fields, then clears them again in unbind. LeagueVideoAdapter.initItemView
 * calls ButterKnife.bind for every row it fills, so the fields hold the views of the row bound
 * last.
 */
package com.cymevio.taida.ui.activity.competition;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class LeagueVideoAdapter$$ViewBinder<T extends LeagueVideoAdapter> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvNewsTag, "field 'tvNewsTag'");
    target.tvNewsTag = finder.castView(view, R.id.tvNewsTag, "field 'tvNewsTag'");
    // The view with id ivNewsIsVideo goes into the field named video, so the id and the field name
    // differ here.
    view = finder.findRequiredView(source, R.id.ivNewsIsVideo, "field 'video'");
    target.video = finder.castView(view, R.id.ivNewsIsVideo, "field 'video'");
    view = finder.findRequiredView(source, R.id.ivNewsThumbnail, "field 'ivNewsThumbnail'");
    target.ivNewsThumbnail = finder.castView(view, R.id.ivNewsThumbnail, "field 'ivNewsThumbnail'");
    view = finder.findRequiredView(source, R.id.tvNewsTitle, "field 'tvNewsTitle'");
    target.tvNewsTitle = finder.castView(view, R.id.tvNewsTitle, "field 'tvNewsTitle'");
    view = finder.findRequiredView(source, R.id.tvNewsOutline, "field 'tvNewsOutline'");
    target.tvNewsOutline = finder.castView(view, R.id.tvNewsOutline, "field 'tvNewsOutline'");
    view = finder.findRequiredView(source, R.id.tvNewsCount, "field 'tvNewsCount'");
    target.tvNewsCount = finder.castView(view, R.id.tvNewsCount, "field 'tvNewsCount'");
  }

  /**
   * Nulls all six view fields that bind set.
   */
  @Override public void unbind(T target) {
    target.tvNewsTag = null;
    target.video = null;
    target.ivNewsThumbnail = null;
    target.tvNewsTitle = null;
    target.tvNewsOutline = null;
    target.tvNewsCount = null;
  }
}
