/*
 * Connects four views of a news row (the tag text, video icon, thumbnail and read count) to fields
 * of the NewsAdapter itself, and clears them in unbind. Because the target is the adapter and not
 * a holder, each bind points these fields at the row currently being bound.
 */
package com.cymevio.taida.ui.adapter.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class NewsAdapter$$ViewBinder<T extends NewsAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvNewsTag, "field 'tvNewsTag'");
    target.tvNewsTag = finder.castView(view, R.id.tvNewsTag, "field 'tvNewsTag'");
    // The ivNewsIsVideo view is stored in the field named video.
    view = finder.findRequiredView(source, R.id.ivNewsIsVideo, "field 'video'");
    target.video = finder.castView(view, R.id.ivNewsIsVideo, "field 'video'");
    view = finder.findRequiredView(source, R.id.ivNewsThumbnail, "field 'ivNewsThumbnail'");
    target.ivNewsThumbnail = finder.castView(view, R.id.ivNewsThumbnail, "field 'ivNewsThumbnail'");
    view = finder.findRequiredView(source, R.id.tvNewsCount, "field 'tvNewsCount'");
    target.tvNewsCount = finder.castView(view, R.id.tvNewsCount, "field 'tvNewsCount'");
  }

  @Override
  public void unbind(T target) {
    target.tvNewsTag = null;
    target.video = null;
    target.ivNewsThumbnail = null;
    target.tvNewsCount = null;
  }
}
