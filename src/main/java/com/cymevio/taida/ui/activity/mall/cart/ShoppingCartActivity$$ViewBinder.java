/*
 * Copies the views of a shopping cart screen into the matching fields of a ShoppingCartActivity
 * and clears them again. bind runs the same two-step pattern for each of the thirteen fields: look
 * the view up by its layout id, then cast it to the field's declared type. unbind sets those same
 * thirteen fields back to null. It is called after the activity's layout has been set, and unbind
 * is the counterpart called when the activity is torn down.
 */
package com.cymevio.taida.ui.activity.mall.cart;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.ui.view.recyclerView.PullRecyclerView;

/**
 * The activity's fields are written directly rather than through setters, so this binder must sit
 * in the same package and the fields must not be private.
 */
public class ShoppingCartActivity$$ViewBinder<T extends ShoppingCartActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the activity itself here; finder resolves ids against it, and every view is
   * required, so the layout must contain all thirteen ids before this is called.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // layout, and castView fails with the same description if the view is not the declared type.
    view = finder.findRequiredView(source, R.id.fragment_shopping_cart_recyclerView, "field 'fragment_shopping_cart_recyclerView'");
    target.fragment_shopping_cart_recyclerView = finder.<PullRecyclerView>castView(view, R.id.fragment_shopping_cart_recyclerView, "field 'fragment_shopping_cart_recyclerView'");
    view = finder.findRequiredView(source, R.id.shopping_cart_checkbox_all, "field 'shopping_cart_checkbox_all'");
    target.shopping_cart_checkbox_all = finder.<CheckBox>castView(view, R.id.shopping_cart_checkbox_all, "field 'shopping_cart_checkbox_all'");
    view = finder.findRequiredView(source, R.id.shopping_cart_price_total, "field 'shopping_cart_price_total'");
    target.shopping_cart_price_total = finder.<TextView>castView(view, R.id.shopping_cart_price_total, "field 'shopping_cart_price_total'");
    view = finder.findRequiredView(source, R.id.shopping_cart_pay, "field 'shopping_cart_pay'");
    target.shopping_cart_pay = finder.<LinearLayout>castView(view, R.id.shopping_cart_pay, "field 'shopping_cart_pay'");
    view = finder.findRequiredView(source, R.id.im_finish, "field 'im_finish'");
    target.im_finish = finder.<ImageView>castView(view, R.id.im_finish, "field 'im_finish'");
    view = finder.findRequiredView(source, R.id.go_pay, "field 'go_pay'");
    target.go_pay = finder.<TextView>castView(view, R.id.go_pay, "field 'go_pay'");
    // The field shopping_car_edit is bound to the id shopping_cart_edit, so the field name and the
    // id differ here.
    view = finder.findRequiredView(source, R.id.shopping_cart_edit, "field 'shopping_car_edit'");
    target.shopping_car_edit = finder.<TextView>castView(view, R.id.shopping_cart_edit, "field 'shopping_car_edit'");
    view = finder.findRequiredView(source, R.id.shopping_car_complete, "field 'shopping_car_complete'");
    target.shopping_car_complete = finder.<TextView>castView(view, R.id.shopping_car_complete, "field 'shopping_car_complete'");
    view = finder.findRequiredView(source, R.id.shopping_car_edit_lL, "field 'shopping_car_edit_lL'");
    target.shopping_car_edit_lL = finder.<RelativeLayout>castView(view, R.id.shopping_car_edit_lL, "field 'shopping_car_edit_lL'");
    view = finder.findRequiredView(source, R.id.shopping_cart_checkbox_iL, "field 'shopping_cart_checkbox_iL'");
    target.shopping_cart_checkbox_iL = finder.<LinearLayout>castView(view, R.id.shopping_cart_checkbox_iL, "field 'shopping_cart_checkbox_iL'");
    view = finder.findRequiredView(source, R.id.shopping_cart_empty, "field 'shopping_cart_empty'");
    target.shopping_cart_empty = finder.<LinearLayout>castView(view, R.id.shopping_cart_empty, "field 'shopping_cart_empty'");
    view = finder.findRequiredView(source, R.id.shopping_cart_recyclerView_lL, "field 'shopping_cart_recyclerView_lL'");
    target.shopping_cart_recyclerView_lL = finder.<LinearLayout>castView(view, R.id.shopping_cart_recyclerView_lL, "field 'shopping_cart_recyclerView_lL'");
    view = finder.findRequiredView(source, R.id.empty_jump_mall_home, "field 'empty_jump_mall_home'");
    target.empty_jump_mall_home = finder.<Button>castView(view, R.id.empty_jump_mall_home, "field 'empty_jump_mall_home'");
  }

  /**
   * Nulling each field lets the views be collected once the activity is gone; any code that
   * touches these fields afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.fragment_shopping_cart_recyclerView = null;
    target.shopping_cart_checkbox_all = null;
    target.shopping_cart_price_total = null;
    target.shopping_cart_pay = null;
    target.im_finish = null;
    target.go_pay = null;
    target.shopping_car_edit = null;
    target.shopping_car_complete = null;
    target.shopping_car_edit_lL = null;
    target.shopping_cart_checkbox_iL = null;
    target.shopping_cart_empty = null;
    target.shopping_cart_recyclerView_lL = null;
    target.empty_jump_mall_home = null;
  }
}
