/*
 * Binds the seven @Bind fields of OrderAdressAdapter.Holder to views in a row and clears them
 * again. ButterKnife.bind(this, itemView) in the Holder constructor reaches bind here, which runs
 * findRequiredView and castView for each id in turn. Each field name is passed along so that a
 * missing or wrongly typed view gives an error naming that field. unbind sets every field back to
 * null, so the Holder must not touch its views after that.
 */
package com.cymevio.taida.ui.adapter.mall;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class OrderAdressAdapter$Holder$$ViewBinder<T extends OrderAdressAdapter.Holder> implements ButterKnife.ViewBinder<T> {
  /**
   * If any of the seven ids is missing from the inflated row, findRequiredView stops binding with
   * an error, and the fields before it stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.address_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.address_ll, "field 'address_ll'"), R.id.address_ll, "field 'address_ll'");
    target.address_name_ed = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.address_name_ed, "field 'address_name_ed'"), R.id.address_name_ed, "field 'address_name_ed'");
    target.address_tel_ed = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.address_tel_ed, "field 'address_tel_ed'"), R.id.address_tel_ed, "field 'address_tel_ed'");
    target.address_ed = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.address_ed, "field 'address_ed'"), R.id.address_ed, "field 'address_ed'");
    target.defulat_cb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.defulat_cb, "field 'defulat_cb'"), R.id.defulat_cb, "field 'defulat_cb'");
    target.ed_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ed_tv, "field 'ed_tv'"), R.id.ed_tv, "field 'ed_tv'");
    target.delet_tv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.delet_tv, "field 'delet_tv'"), R.id.delet_tv, "field 'delet_tv'");
  }

  @Override public void unbind(T target) {
    target.address_ll = null;
    target.address_name_ed = null;
    target.address_tel_ed = null;
    target.address_ed = null;
    target.defulat_cb = null;
    target.ed_tv = null;
    target.delet_tv = null;
  }
}
