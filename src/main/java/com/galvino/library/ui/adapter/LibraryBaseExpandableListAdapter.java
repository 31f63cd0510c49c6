/*
 * Serves as a base for expandable-list adapters, leaving group and child counts, items and ids to
 * subclasses while it handles view creation. The final getGroupView and getChildView overrides
 * create a view only when none is offered for recycling, optionally pass it to RelayoutViewTool
 * with Library.screenWidthScale, then bind it through initGroupData or initChildData. The
 * remaining methods launch activities from the stored Context, with optional push or present slide
 * transitions.
 */
package com.galvino.library.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.galvino.library.Library;
import com.galvino.library.R;
import com.galvino.library.ui.util.RelayoutViewTool;

public abstract class LibraryBaseExpandableListAdapter extends BaseExpandableListAdapter {

    protected Context ctx;

    public LibraryBaseExpandableListAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Binds data into a view that may be recycled from another group or child, so each call must
     * reset everything it shows.
     */
    public abstract void initChildData(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    public abstract void initGroupData(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    /**
     * No-argument factories for new group and child views, called only when no recycled view
     * exists; they overload the framework's getGroupView and getChildView names.
     */
    public abstract View getGroupView();

    public abstract View getChildView();

    /**
     * Subclasses return false to skip the RelayoutViewTool step for new group and child views.
     */
    protected boolean isRelayout() {
        return true;
    }

    /**
     * Final so subclasses cannot change the create, scale, bind order and customize only through
     * the abstract hooks.
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getGroupView();
            if (isRelayout()) {
                RelayoutViewTool.relayoutViewWithScale(convertView, Library.screenWidthScale);
            }
        }
        initGroupData(groupPosition, isExpanded, convertView, parent);
        return convertView;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The scale step runs once per created child view; recycled views go straight to
        // initChildData.
        if (convertView == null) {
            convertView = getChildView();
            if (isRelayout()) {
                RelayoutViewTool.relayoutViewWithScale(convertView, Library.screenWidthScale);
            }
        }
        initChildData(groupPosition, childPosition, isLastChild, convertView, parent);
        return convertView;
    }

    public void startActivity(Intent intent) {
        ctx.startActivity(intent);
    }

    /**
     * ctx must be an Activity to get results back; any other Context raises a RuntimeException.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle b) {
        if (ctx instanceof Activity) {
            // Below JELLY_BEAN the options Bundle cannot be passed, so the two-argument form is
            // used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((Activity) ctx).startActivityForResult(intent, requestCode, b);
            } else {
                startActivityForResult(intent, requestCode);
            }
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityWithPush(Intent intent) {
        if (ctx instanceof Activity) {
            // Sets intent-state to 1001 and applies the right-to-left slide, which must be
            // requested right after the start call to affect that launch.
            intent.putExtra("intent-state", 1001);
            ((Activity) ctx).startActivity(intent);
            ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_right, R.anim.library_slide_out_left);
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityWithPresent(Intent intent) {
        if (ctx instanceof Activity) {
            // Same sequence with intent-state 1002 and the bottom-to-top slide.
            intent.putExtra("intent-state", 1002);
            ((Activity) ctx).startActivity(intent);
            ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_from_bottom, R.anim.library_slide_out_to_top);
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    /**
     * Sets intent-state to 1001, starts for a result and applies the right-to-left slide; the
     * Bundle overload falls back here below JELLY_BEAN.
     */
    public void startActivityForResultWithPush(Intent intent, int requestCode) {
        intent.putExtra("intent-state", 1001);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
        ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_right, R.anim.library_slide_out_left);
    }

    public void startActivityForResultWithPresent(Intent intent, int requestCode) {
        if (ctx instanceof Activity) {
            intent.putExtra("intent-state", 1002);
            ((Activity) ctx).startActivityForResult(intent, requestCode);
            ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_from_bottom, R.anim.library_slide_out_to_top);
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityForResultWithPush(Intent intent, int requestCode, Bundle b) {
        if (ctx instanceof Activity) {
            // From JELLY_BEAN on the Bundle travels with the push transition; older versions use
            // the two-argument push variant without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.putExtra("intent-state", 1001);
                ((Activity) ctx).startActivityForResult(intent, requestCode, b);
                ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_right, R.anim.library_slide_out_left);
            } else {
                startActivityForResultWithPush(intent, requestCode);
            }
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityForResultWithPresent(Intent intent, int requestCode, Bundle b) {
        if (ctx instanceof Activity) {
            // From JELLY_BEAN on the Bundle travels with the present transition; older versions
            // use the two-argument present variant without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.putExtra("intent-state", 1002);
                ((Activity) ctx).startActivityForResult(intent, requestCode, b);
                ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_from_bottom, R.anim.library_slide_out_to_top);
            } else {
                startActivityForResultWithPresent(intent, requestCode);
            }
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }
}
