/*
 * Binds the address picker's three wheels and its close and done text views to the target's
 * fields, and wires the two text views to the target's CloseIntent and DoneIntent methods; unbind
 * clears the same five fields.
 */
package com.cymevio.taida.ui.util;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;
import com.cymevio.taida.util.wheel.WheelView;

public class ChooseAddressDialog$$ViewBinder<T extends com.cymevio.taida.ui.util.ChooseAddressDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is not in the inflated
        // layout, so each of these ids must exist in the layout used by the target.
        view = finder.findRequiredView(source, R.id.wvProvince, "field 'provinceWV'");
        target.provinceWV = finder.castView(view, R.id.wvProvince, "field 'provinceWV'");
        view = finder.findRequiredView(source, R.id.wvCity, "field 'cityWV'");
        target.cityWV = finder.castView(view, R.id.wvCity, "field 'cityWV'");
        view = finder.findRequiredView(source, R.id.wvDistrict, "field 'districtWV'");
        target.districtWV = finder.castView(view, R.id.wvDistrict, "field 'districtWV'");
        view = finder.findRequiredView(source, R.id.tvClose, "field 'tvClose' and method 'CloseIntent'");
        target.tvClose = finder.castView(view, R.id.tvClose, "field 'tvClose'");
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a quick double tap calls CloseIntent only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.CloseIntent();
            }
        });
        view = finder.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'DoneIntent'");
        target.tvDone = finder.castView(view, R.id.tvDone, "field 'tvDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.DoneIntent();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the view references are cleared; the click listeners stay on the views themselves.
        target.provinceWV = null;
        target.cityWV = null;
        target.districtWV = null;
        target.tvClose = null;
        target.tvDone = null;
    }
}
