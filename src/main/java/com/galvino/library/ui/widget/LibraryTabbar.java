package com.galvino.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galvino.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs with a fragment area: each tab shows its fragment in the area below the row (or
 * above it, with app:tabbarPosition="bottom"). Fragments are added on first selection and then
 * hidden and shown, so each keeps its state while another tab is selected.
 */
public class LibraryTabbar extends LinearLayout {

    private static final int POSITION_BOTTOM = 1;

    private LinearLayout mTabLayout;
    private FrameLayout mFragmentLayout;

    private final List<TabInfo> mTabInfos = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private int mCurrentItem = -1;

    private OnTabPageChangeListener mOnTabPageChangeListener;

    public LibraryTabbar(Context context) {
        super(context);
        init(null);
    }

    public LibraryTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LibraryTabbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        int position = 0;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LibraryTabbar);
            position = a.getInt(R.styleable.LibraryTabbar_tabbarPosition, 0);
            a.recycle();
        }

        setOrientation(VERTICAL);

        mTabLayout = new LinearLayout(getContext());
        mTabLayout.setOrientation(HORIZONTAL);

        // Fragments given to addTabs are placed in this id.
        mFragmentLayout = new FrameLayout(getContext());
        mFragmentLayout.setId(R.id.tabbar_frament);

        LayoutParams tabParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams fragmentParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        if (position == POSITION_BOTTOM) {
            addView(mFragmentLayout, fragmentParams);
            addView(mTabLayout, tabParams);
        } else {
            addView(mTabLayout, tabParams);
            addView(mFragmentLayout, fragmentParams);
        }
    }

    /**
     * Replaces the tabs: the tab views share the row equally in list order, and fragments of the
     * previous tabs that are not in the new list are removed. The list is copied, and the first
     * tab is selected.
     */
    public void addTabs(List<TabInfo> tabInfos, FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (TabInfo old : mTabInfos) {
            if (!containsFragment(tabInfos, old.fragment) && old.fragment.isAdded()) {
                transaction.remove(old.fragment);
            } else if (old.fragment.isAdded()) {
                transaction.hide(old.fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();

        mTabLayout.removeAllViews();
        mTabInfos.clear();
        mTabInfos.addAll(tabInfos);
        mFragmentManager = fragmentManager;
        mCurrentItem = -1;

        for (int i = 0; i < mTabInfos.size(); i++) {
            final int position = i;
            View tabView = mTabInfos.get(i).tabView;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            mTabLayout.addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }

        setCurrentItem(0);
    }

    /**
     * Selects a tab: the listener is asked first and may keep the current tab by returning true;
     * otherwise the tab view is marked selected and its fragment shown. Selecting the current
     * tab or a position outside the tabs does nothing.
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mTabInfos.size() || position == mCurrentItem) {
            return;
        }

        TabInfo tabInfo = mTabInfos.get(position);
        if (mOnTabPageChangeListener != null
                && mOnTabPageChangeListener.onPageSelected(position, tabInfo.fragment)) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (mCurrentItem >= 0) {
            transaction.hide(mTabInfos.get(mCurrentItem).fragment);
        }
        if (tabInfo.fragment.isAdded()) {
            transaction.show(tabInfo.fragment);
        } else {
            transaction.add(R.id.tabbar_frament, tabInfo.fragment);
        }
        // Run at once, so that isAdded is already true if the tab is selected again right away.
        transaction.commitNowAllowingStateLoss();

        for (int i = 0; i < mTabInfos.size(); i++) {
            mTabInfos.get(i).tabView.setSelected(i == position);
        }
        mCurrentItem = position;
    }

    public void setOnTabPageChangeListener(OnTabPageChangeListener listener) {
        mOnTabPageChangeListener = listener;
    }

    private static boolean containsFragment(List<TabInfo> tabInfos, Fragment fragment) {
        for (TabInfo tabInfo : tabInfos) {
            if (tabInfo.fragment == fragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * One tab: the view shown in the tab row and the fragment it selects.
     */
    public static class TabInfo {

        private final View tabView;
        private final Fragment fragment;

        public TabInfo(View tabView, Fragment fragment) {
            this.tabView = tabView;
            this.fragment = fragment;
        }
    }

    public interface OnTabPageChangeListener {

        /**
         * Called when a tab is about to be selected, with its position and fragment. Return true
         * to keep the current tab instead.
         */
        boolean onPageSelected(int position, Fragment fragment);
    }
}
