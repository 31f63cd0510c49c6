package com.galvino.library.ui.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar: a view of the status bar's height is laid
 * over the top of the window's decor view. Create it after FLAG_TRANSLUCENT_STATUS is set on the
 * window; without that flag there is no tint view and the top inset has no status bar part.
 */
public class SystemBarTintManager {

    private final SystemBarConfig mConfig;
    private boolean mStatusBarAvailable;
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        int flags = window.getAttributes().flags;
        mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean translucentNavigation = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;

        mConfig = new SystemBarConfig(activity, mStatusBarAvailable, translucentNavigation);

        if (mStatusBarAvailable) {
            mStatusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            mStatusBarTintView.setLayoutParams(params);
            mStatusBarTintView.setVisibility(View.GONE);
            decorView.addView(mStatusBarTintView);
        }
    }

    /**
     * Shows or hides the tint view. Does nothing when the status bar is not translucent.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the tint from a colour or drawable resource.
     */
    public void setStatusBarTintResource(int res) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    /**
     * Sizes of the system bars that overlap the window content, in pixels.
     */
    public static class SystemBarConfig {

        private final boolean mTranslucentStatusBar;
        private final boolean mTranslucentNavBar;
        private final int mStatusBarHeight;
        private final int mActionBarHeight;
        private final int mNavigationBarHeight;

        private SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean translucentNavBar) {
            Resources res = activity.getResources();
            mTranslucentStatusBar = translucentStatusBar;
            mTranslucentNavBar = translucentNavBar;
            mStatusBarHeight = getInternalDimension(res, "status_bar_height");
            mActionBarHeight = getActionBarHeight(activity);
            mNavigationBarHeight = hasNavBar(res) && res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? getInternalDimension(res, "navigation_bar_height") : 0;
        }

        /**
         * Theme action bar size when the window has an action bar, else 0.
         */
        private static int getActionBarHeight(Activity activity) {
            if (!activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR)) {
                return 0;
            }
            TypedValue value = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
            }
            return 0;
        }

        private static boolean hasNavBar(Resources res) {
            int id = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android");
            return id != 0 && res.getBoolean(id);
        }

        private static int getInternalDimension(Resources res, String name) {
            int id = Resources.getSystem().getIdentifier(name, "dimen", "android");
            return id != 0 ? res.getDimensionPixelSize(id) : 0;
        }

        int getStatusBarHeight() {
            return mStatusBarHeight;
        }

        /**
         * Height the content must leave free at the top: the status bar when it is translucent,
         * plus the action bar when withActionBar is true.
         */
        public int getPixelInsetTop(boolean withActionBar) {
            return (mTranslucentStatusBar ? mStatusBarHeight : 0) + (withActionBar ? mActionBarHeight : 0);
        }

        /**
         * Height of a navigation bar at the bottom of the screen when it is translucent, else 0.
         */
        public int getPixelInsetBottom() {
            return mTranslucentNavBar ? mNavigationBarHeight : 0;
        }
    }
}
