/*
 * Attaches five views from the match video fragment's layout to that fragment's fields, matching
 * each id to a field, and detaches them later. Each lookup goes through findRequiredView and
 * castView, which fail and name the quoted field when the view is missing or has another type.
 * unbind nulls the same fields, so the fragment holds no views after its view is destroyed, and
 * bind must run before the fields are used.
 */
package com.cymevio.taida.ui.activity.competition;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.xlistview.XListView;

public class MatchVideoFragment$$ViewBinder<T extends MatchVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = (MultiStateView) finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.xlNews, "field 'xlNews'");
    target.xlNews = (XListView) finder.castView(view, R.id.xlNews, "field 'xlNews'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = (Button) finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = (TextView) finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = (ImageButton) finder.castView(view, R.id.fab, "field 'fab'");
  }

  /**
   * Must null every field that bind assigns, or the fragment would keep a destroyed view hierarchy
   * alive.
   */
  @Override public void unbind(T target) {
    target.multiStateView = null;
    target.xlNews = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
    target.fab = null;
  }
}
