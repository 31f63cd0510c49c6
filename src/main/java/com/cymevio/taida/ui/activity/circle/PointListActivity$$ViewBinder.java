/*
 * Binds PointListActivity's views from a layout source into its fields and wires three click
 * handlers to the activity's Cancel, Confirm and CancelSearch methods. bind looks up each id
 * through the Finder and casts it to the field's type. For each of the three clickable views it
 * also attaches a DebouncingOnClickListener that forwards the click to the target. unbind nulls
 * the same seven fields, so the activity no longer holds the views. bind has to run before the
 * activity touches any of these fields.
 */
package com.cymevio.taida.ui.activity.circle;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvino.library.swiperefresh.XListView;
import com.cymevio.taida.R;

public class PointListActivity$$ViewBinder<T extends PointListActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails at once if the id is missing, and the description string names
        // the field so the error points at the right member.
        view = finder.findRequiredView(source, R.id.no_data, "field 'no_data'");
        target.no_data = finder.<TextView>castView(view, R.id.no_data, "field 'no_data'");
        // The list view is looked up as optional to match its @Nullable field, so a layout without
        // this id leaves the field null instead of failing here.
        view = finder.findOptionalView(source, R.id.activity_point_xListView, null);
        target.activity_point_xListView = finder.<XListView>castView(view, R.id.activity_point_xListView, "field 'activity_point_xListView'");
        view = finder.findRequiredView(source, R.id.activity_point_search_ed, "field 'activity_point_search_ed'");
        target.activity_point_search_ed = finder.<EditText>castView(view, R.id.activity_point_search_ed, "field 'activity_point_search_ed'");
        view = finder.findRequiredView(source, R.id.activity_point_check_text, "field 'activity_point_check_text'");
        target.activity_point_check_text = finder.<TextView>castView(view, R.id.activity_point_check_text, "field 'activity_point_check_text'");
        // The description names both the field and the Cancel method because this one view fills
        // both roles.
        view = finder.findRequiredView(source, R.id.activity_point_cancel, "field 'activity_point_cancel' and method 'Cancel'");
        target.activity_point_cancel = finder.<ImageView>castView(view, R.id.activity_point_cancel, "field 'activity_point_cancel'");
        // The debouncing listener ignores a second click that arrives before the first has been
        // handled, so a quick double tap runs Cancel only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.Cancel();
            }
        });
        view = finder.findRequiredView(source, R.id.activity_point_confirm_bn, "field 'activity_point_confirm_bn' and method 'Confirm'");
        target.activity_point_confirm_bn = finder.<TextView>castView(view, R.id.activity_point_confirm_bn, "field 'activity_point_confirm_bn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.Confirm();
            }
        });
        view = finder.findRequiredView(source, R.id.common_search_cancel_image, "field 'common_search_cancel_image' and method 'CancelSearch'");
        target.common_search_cancel_image = finder.<ImageView>castView(view, R.id.common_search_cancel_image, "field 'common_search_cancel_image'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.CancelSearch();
            }
        });
    }

    /**
     * Clears exactly the fields bind set; the click listeners stay attached to the views
     * themselves.
     */
    @Override public void unbind(T target) {
        target.no_data = null;
        target.activity_point_xListView = null;
        target.activity_point_search_ed = null;
        target.activity_point_check_text = null;
        target.activity_point_cancel = null;
        target.activity_point_confirm_bn = null;
        target.common_search_cancel_image = null;
    }
}
