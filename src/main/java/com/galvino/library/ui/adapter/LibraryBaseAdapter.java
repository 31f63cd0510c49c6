/*
 * Serves as a base for list adapters that keep items of type T in one backing list and leave row
 * creation and binding to subclasses. getView creates a row only when no recycled view is offered,
 * optionally passes it to RelayoutViewTool with Library.screenWidthScale, then binds it through
 * initItemView. resetData and addData replace or append the list, notify the optional
 * ReleaseListener and ask the list to redraw. The remaining helpers launch activities from the
 * stored Context, some with slide transitions.
 */
package com.galvino.library.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvino.library.Library;
import com.galvino.library.R;
import com.galvino.library.ui.util.RelayoutViewTool;
import com.galvino.library.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class LibraryBaseAdapter<T> extends BaseAdapter {

    protected Context ctx;

    /**
     * Backing list read by getCount and getItem; the shown methods only change it in place, so the
     * reference from getLibraryAdapterList keeps reflecting the current data.
     */
    protected List<T> libraryAdapterList = new ArrayList<>();

    public List<T> getLibraryAdapterList() {
        return libraryAdapterList;
    }

    public LibraryBaseAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Loads the first data through resetData while releaseListener is still null, so no listener
     * callbacks fire during construction.
     */
    public LibraryBaseAdapter(Context ctx, List<T> list) {
        this.ctx = ctx;
        resetData(list);
    }

    /**
     * Binds the item at position into convertView, which may be a recycled row still showing an
     * earlier item, so every field it sets must be set on each call.
     */
    public abstract void initItemView(int position, View convertView, ViewGroup parent);

    /**
     * Returns a fresh row view; getView calls it only when the list offers no view to recycle.
     */
    public abstract View getItemView();

    /**
     * Subclasses return false to skip the RelayoutViewTool step for newly created rows.
     */
    protected boolean isRelayout() {
        return true;
    }

    @Override
    public int getCount() {
        return libraryAdapterList.size();
    }

    @Override
    public T getItem(int position) {
        return libraryAdapterList.get(position);
    }

    /**
     * The index doubles as the id, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views skip creation and the scale step, so each view is passed to
        // RelayoutViewTool once, when it is created.
        if (convertView == null) {
            convertView = getItemView();
            if (isRelayout()) {
                RelayoutViewTool.relayoutViewWithScale(convertView, Library.screenWidthScale);
            }
        }
        initItemView(position, convertView, parent);
        return convertView;
    }

    public void resetData(List<T> d) {
        // Input that CheckUtil.isEmpty reports as empty becomes a new empty list, so the size
        // check and addAll below work on a list object.
        d = CheckUtil.isEmpty(d) ? new ArrayList<>() : d;
        if (releaseListener != null) {
            releaseListener.listStopRefresh();
            // The footer flag is true only when the new batch is larger than pageCount(): with the
            // default 10, a batch of 11 gives true and a batch of exactly 10 gives false.
            releaseListener.listShowOrHideFooter(d.size() > pageCount());
        }
        libraryAdapterList.clear();
        libraryAdapterList.addAll(d);
        notifyDataSetChanged();
    }

    public void addData(List<T> d) {
        d = CheckUtil.isEmpty(d) ? new ArrayList<>() : d;
        if (releaseListener != null) {
            releaseListener.listStopRefresh();
            // Judged on the appended batch alone, not the running total: after 30 items, a batch
            // of 5 still yields false.
            releaseListener.listShowOrHideFooter(d.size() > pageCount());
        }
        libraryAdapterList.addAll(d);
        notifyDataSetChanged();
    }

    /**
     * Threshold for the footer decision in resetData and addData; subclasses override it to match
     * their page size.
     */
    protected int pageCount() {
        return 10;
    }

    public void startActivity(Intent intent) {
        ctx.startActivity(intent);
    }

    /**
     * Context itself has no startActivityForResult, so ctx must be an Activity; any other Context
     * raises a RuntimeException.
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
            // The overload taking an options Bundle exists from JELLY_BEAN on; on older versions
            // the Bundle is dropped and the two-argument form is used.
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
            // Sets the extra intent-state to 1001, the value every push variant uses, then applies
            // the right-to-left slide; overridePendingTransition has to follow the start call
            // directly to apply to that launch.
            intent.putExtra("intent-state", 1001);
            ((Activity) ctx).startActivity(intent);
            ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_right, R.anim.library_slide_out_left);
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityWithPresent(Intent intent) {
        if (ctx instanceof Activity) {
            // Same sequence as the push launch, but with intent-state 1002 and the bottom-to-top
            // slide.
            intent.putExtra("intent-state", 1002);
            ((Activity) ctx).startActivity(intent);
            ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_from_bottom, R.anim.library_slide_out_to_top);
        } else {
            throw new RuntimeException("ctx must activity");
        }
    }

    public void startActivityForResultWithPush(Intent intent, int requestCode) {
        if (ctx instanceof Activity) {
            intent.putExtra("intent-state", 1001);
            ((Activity) ctx).startActivityForResult(intent, requestCode);
            ((Activity) ctx).overridePendingTransition(R.anim.library_slide_in_right, R.anim.library_slide_out_left);
        } else {
            throw new RuntimeException("ctx must activity");
        }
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
            // From JELLY_BEAN on the Bundle is passed with the push transition; earlier versions
            // fall back to the two-argument push variant, which sets the same extra but drops the
            // Bundle.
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

    /**
     * Only resetData and addData calls made after this reach the listener; passing null stops the
     * callbacks.
     */
    public void setReleaseListener(ReleaseListener listener) {
        this.releaseListener = listener;
    }

    private ReleaseListener releaseListener;

    /**
     * Called on each resetData and addData while set: listStopRefresh first, then
     * listShowOrHideFooter with the pageCount comparison.
     */
    public interface ReleaseListener {
        void listStopRefresh();

        void listShowOrHideFooter(boolean isShowFooter);
    }
}
