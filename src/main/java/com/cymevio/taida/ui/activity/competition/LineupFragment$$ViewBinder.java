/*
 * Attaches four views from the lineup fragment's layout to that fragment's fields and later
 * detaches them. bind looks up each id in source through the finder, which requires the view to be
 * present, casts it to the field's type and assigns it. unbind sets the same four fields back to
 * null, so the fragment no longer references its views once they are gone. bind must run before
 * any of these fields is read.
 */
package com.cymevio.taida.ui.activity.competition;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kennyc.view.MultiStateView;
import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.xlistview.XListView;

public class LineupFragment$$ViewBinder<T extends LineupFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the layout has no view with this id,
    // so a renamed id breaks here rather than later.
    view = finder.findRequiredView(source, R.id.fragment_line_listview, "field 'fragmentLineListview'");
    target.fragmentLineListview = (XListView) finder.castView(view, R.id.fragment_line_listview, "field 'fragmentLineListview'");
    view = finder.findRequiredView(source, R.id.multiStateView, "field 'multiStateView'");
    target.multiStateView = (MultiStateView) finder.castView(view, R.id.multiStateView, "field 'multiStateView'");
    view = finder.findRequiredView(source, R.id.btnRetry, "field 'btnRetry'");
    target.btnRetry = (Button) finder.castView(view, R.id.btnRetry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
    target.tvEmptyInfo = (TextView) finder.castView(view, R.id.tvEmptyInfo, "field 'tvEmptyInfo'");
  }

  /**
   * Must null every field that bind assigns.
   */
  @Override public void unbind(T target) {
    target.fragmentLineListview = null;
    target.multiStateView = null;
    target.btnRetry = null;
    target.tvEmptyInfo = null;
  }
}
