/*
 * Connects each view field of CommentDetailsActivity to the view with the matching R.id in a given
 * source, and clears those fields again. ButterKnife calls bind when the activity binds itself and
 * unbind when it unbinds. The two methods must therefore cover the same eighteen fields: a field
 * set in bind but not cleared in unbind would keep its view referenced after teardown.
 */
package com.cymevio.taida.ui.activity.mall.comment.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * The name ending in $$ViewBinder is how ButterKnife finds this class by reflection for its
 * target. T accepts any CommentDetailsActivity subtype, so a subclass reuses these bindings.
 */
public class CommentDetailsActivity$$ViewBinder<T extends CommentDetailsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup first calls findRequiredView, which fails with an error naming the field
        // from its last argument when the id is absent from source. castView then converts the
        // view to the field's declared type and names the field again if the cast does not fit.
        // Every assignment is independent, so the order of lookups does not matter.
        target.comment_icon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_icon, "field 'comment_icon'"), R.id.comment_icon, "field 'comment_icon'");
        target.comment_name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_name, "field 'comment_name'"), R.id.comment_name, "field 'comment_name'");
        target.comment_data = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_data, "field 'comment_data'"), R.id.comment_data, "field 'comment_data'");
        target.comment_time = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_time, "field 'comment_time'"), R.id.comment_time, "field 'comment_time'");
        target.comment_one_Star_LL = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.comment_one_Star_LL, "field 'comment_one_Star_LL'"), R.id.comment_one_Star_LL, "field 'comment_one_Star_LL'");
        target.comment_half_Star_LL = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.comment_half_Star_LL, "field 'comment_half_Star_LL'"), R.id.comment_half_Star_LL, "field 'comment_half_Star_LL'");
        target.comment_declaration = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_declaration, "field 'comment_declaration'"), R.id.comment_declaration, "field 'comment_declaration'");
        target.comment_image_1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_image_1, "field 'comment_image_1'"), R.id.comment_image_1, "field 'comment_image_1'");
        target.comment_image_2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_image_2, "field 'comment_image_2'"), R.id.comment_image_2, "field 'comment_image_2'");
        target.comment_image_3 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_image_3, "field 'comment_image_3'"), R.id.comment_image_3, "field 'comment_image_3'");
        target.comment_image_4 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_image_4, "field 'comment_image_4'"), R.id.comment_image_4, "field 'comment_image_4'");
        target.comment_image_5 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_image_5, "field 'comment_image_5'"), R.id.comment_image_5, "field 'comment_image_5'");
        target.comment_image_LL = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.comment_image_LL, "field 'comment_image_LL'"), R.id.comment_image_LL, "field 'comment_image_LL'");
        // These five fields are declared as plain View, so the found view is assigned directly
        // with no castView step.
        target.comment_one_Star_v1 = (View) finder.findRequiredView(source, R.id.comment_one_Star_v1, "field 'comment_one_Star_v1'");
        target.comment_one_Star_v2 = (View) finder.findRequiredView(source, R.id.comment_one_Star_v2, "field 'comment_one_Star_v2'");
        target.comment_one_Star_v3 = (View) finder.findRequiredView(source, R.id.comment_one_Star_v3, "field 'comment_one_Star_v3'");
        target.comment_one_Star_v4 = (View) finder.findRequiredView(source, R.id.comment_one_Star_v4, "field 'comment_one_Star_v4'");
        target.comment_one_Star_v5 = (View) finder.findRequiredView(source, R.id.comment_one_Star_v5, "field 'comment_one_Star_v5'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field drops the activity's references to its views; after this, each of
        // these fields in the target reads as null until bind runs again.
        target.comment_icon = null;
        target.comment_name = null;
        target.comment_data = null;
        target.comment_time = null;
        target.comment_one_Star_LL = null;
        target.comment_half_Star_LL = null;
        target.comment_declaration = null;
        target.comment_image_1 = null;
        target.comment_image_2 = null;
        target.comment_image_3 = null;
        target.comment_image_4 = null;
        target.comment_image_5 = null;
        target.comment_image_LL = null;
        target.comment_one_Star_v1 = null;
        target.comment_one_Star_v2 = null;
        target.comment_one_Star_v3 = null;
        target.comment_one_Star_v4 = null;
        target.comment_one_Star_v5 = null;
    }
}
