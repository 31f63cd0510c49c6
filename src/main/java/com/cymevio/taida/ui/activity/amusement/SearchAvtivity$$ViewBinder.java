/*
 * Wires SearchAvtivity's four view fields to their layout views through ButterKnife, then clears
 * them again. bind looks up each view by id in the source and casts it to the field's type; unbind
 * sets the same four fields back to null.
 */
package com.cymevio.taida.ui.activity.amusement;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;

public class SearchAvtivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.amusement.SearchAvtivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is a required one, so a layout missing any of these ids fails here instead of
   * leaving a field null. The quoted string names the field in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_ed, "field 'search_ed'");
    target.search_ed = finder.castView(view, R.id.search_ed, "field 'search_ed'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'search_btn'");
    target.search_btn = finder.castView(view, R.id.search_btn, "field 'search_btn'");
    view = finder.findRequiredView(source, R.id.search_rcv, "field 'search_rcv'");
    target.search_rcv = finder.castView(view, R.id.search_rcv, "field 'search_rcv'");
    view = finder.findRequiredView(source, R.id.back_iv, "field 'back_iv'");
    target.back_iv = finder.castView(view, R.id.back_iv, "field 'back_iv'");
  }

  /**
   * Nulls only the fields that bind set, which drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.search_ed = null;
    target.search_btn = null;
    target.search_rcv = null;
    target.back_iv = null;
  }
}
