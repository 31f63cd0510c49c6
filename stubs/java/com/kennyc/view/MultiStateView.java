// Stand-in for MultiStateView (com.kennyc.view, not served by any registry): a FrameLayout that shows either its
// content (the children written inside it in XML) or one of the loading, empty and error views. Those come from the
// layout attributes app:msv_loadingView, app:msv_emptyView, app:msv_errorView (layout references, declared in
// res/values/attrs_stubs.xml) and are inflated into it at construction; app:msv_viewState picks the first state.
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MultiStateView extends FrameLayout {

    // The app passes 0 for content and 1 for error as plain numbers (CommentBaseFragment).
    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private int mViewState = VIEW_STATE_CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int state = VIEW_STATE_CONTENT;
        if (attrs != null) {
            // Read by name, so the attributes work whatever package's R declares them.
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("msv_loadingView".equals(name)) {
                    mLoadingView = inflateStateView(attrs.getAttributeResourceValue(i, 0));
                } else if ("msv_emptyView".equals(name)) {
                    mEmptyView = inflateStateView(attrs.getAttributeResourceValue(i, 0));
                } else if ("msv_errorView".equals(name)) {
                    mErrorView = inflateStateView(attrs.getAttributeResourceValue(i, 0));
                } else if ("msv_viewState".equals(name)) {
                    state = attrs.getAttributeIntValue(i, VIEW_STATE_CONTENT);
                }
            }
        }
        setViewState(state);
    }

    private View inflateStateView(int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    public int getViewState() {
        return mViewState;
    }

    public void setViewState(int state) {
        mViewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == getView(state) || (state == VIEW_STATE_CONTENT && !isStateView(child))
                    ? View.VISIBLE : View.GONE);
        }
    }

    /** The view shown for state; for content, the first child that is not a state view. Null if there is none. */
    public View getView(int state) {
        switch (state) {
            case VIEW_STATE_LOADING:
                return mLoadingView;
            case VIEW_STATE_EMPTY:
                return mEmptyView;
            case VIEW_STATE_ERROR:
                return mErrorView;
            case VIEW_STATE_CONTENT:
                for (int i = 0; i < getChildCount(); i++) {
                    if (!isStateView(getChildAt(i))) {
                        return getChildAt(i);
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private boolean isStateView(View view) {
        return view != null && (view == mLoadingView || view == mEmptyView || view == mErrorView);
    }

    /** Content children added from XML or code follow the current state as well. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (!isStateView(child)) {
            child.setVisibility(mViewState == VIEW_STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
    }
}
