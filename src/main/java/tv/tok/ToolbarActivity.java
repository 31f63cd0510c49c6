/*
 * Base activity for screens with a toolbar whose title and subtitle come from a custom view. It
 * also fixes screen orientation, builds menu items from MenuAction lists, routes back presses,
 * shows a progress dialog and forwards permission results. Subclasses pass their layout to the
 * constructor, and that layout may hold the toktv_toolbar view. onCreate picks the orientation
 * from saved state, the intent extra, the "forcedOrientation" preference or the screen size. When
 * that orientation differs from the requested one, it recreates the activity and skips all setup,
 * so lifecycle methods check recreating first. Menu changes rebuild the menu only after
 * onCreateOptionsMenu has run once.
 */
package tv.tok;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.tok.permission.PermissionHelper;
import tv.tok.util.ColorResolver;
import tv.tok.util.DrawableTinter;
import tv.tok.util.MenuTinter;
import tv.tok.util.StringUtils2;

public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Used to run dialog work on the main thread when called from other threads.
     */
    protected static final Handler MAIN_HANDLER;

    static {
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
    }

    /**
     * A subclass that sets this keeps whatever orientation is already requested; onCreate and
     * onConfigurationChanged then skip applyOrientation.
     */
    protected boolean orientationLocked = false;

    private int orientation;
    private int layoutResId;
    private boolean recreating;
    private ActivityTracker activityTracker;

    private ActionBar actionBar;
    private View actionBarView;
    private TextView titleView;
    private TextView subtitleView;
    private boolean homeUpEnabled;
    private boolean menuCreated;
    private final List<MenuAction> menuActions = new ArrayList<>();
    private BackListener backListener;
    private ProgressDialog progressDialog;

    protected ToolbarActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * The supplied context is discarded; the activity is based on AppGlobals.appContext instead.
     */
    @Override
    protected void attachBaseContext(Context localizingContext) {
        super.attachBaseContext(AppGlobals.appContext);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent extra; -1 means no explicit orientation, which defers
        // to the preference or the screen size.
        if (savedInstanceState != null) {
            orientation = savedInstanceState.getInt("orientation",
                    getIntent().getIntExtra("orientation", -1));
        } else {
            orientation = getIntent().getIntExtra("orientation", -1);
        }
        // When orientation needs changing, the activity is recreated and returns before any setup.
        // activityTracker and the views stay null on that pass, so onResume and onPause check
        // recreating before touching them.
        if (orientationLocked) {
            recreating = false;
        } else {
            if (applyOrientation()) {
                recreating = true;
                recreate();
                return;
            } else {
                recreating = false;
            }
        }

        activityTracker = ActivityTracker.getInstance();

        // With a layout id of 0 no content or toolbar is set, and the title and subtitle setters
        // then do nothing.
        if (layoutResId != 0) {
            setContentView(layoutResId);

            Toolbar toolbar = findViewById(R.id.toktv_toolbar);
            if (toolbar != null) {
                toolbar.setOverflowIcon(DrawableTinter.tint(
                        ColorResolver.resolveDrawable(this, R.drawable.toktv_action_overflow),
                        ColorResolver.resolveColor(this, R.color.toktv_actionbar_fg_action_active)));
                setSupportActionBar(toolbar);

                actionBar = getSupportActionBar();
                assert actionBar != null;

                actionBar.setDisplayUseLogoEnabled(false);

                // The inflated title view replaces the default action bar title, so text goes
                // through titleView and subtitleView.
                LayoutInflater layoutInflater = getLayoutInflater();
                //noinspection ConstantConditions
                actionBarView = layoutInflater.inflate(R.layout.toktv_view_actionbar_title, null);
                titleView = actionBarView.findViewById(R.id.toktv_actionbar_title);
                subtitleView = actionBarView.findViewById(R.id.toktv_actionbar_subtitle);
                actionBar.setCustomView(actionBarView,
                        new ActionBar.LayoutParams(
                                ActionBar.LayoutParams.MATCH_PARENT,
                                ActionBar.LayoutParams.MATCH_PARENT));
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        menuCreated = false;
    }

    @Override
    public void onBackPressed() {
        // A back listener fully replaces the default finish.
        if (backListener != null) {
            backListener.perform();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!recreating) {
            activityTracker.attach(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!recreating) {
            activityTracker.detach(this);
            // Hides the soft keyboard so it does not stay open over the next screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies the orientation without recreating, in case the configuration change altered
        // the requested value.
        if (!orientationLocked) {
            applyOrientation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each permission's result goes to PermissionHelper, and the request code is ignored. A
        // cancelled request arrives with empty arrays and is skipped.
        if (permissions.length > 0 && grantResults.length == permissions.length) {
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                PermissionHelper.notifyPermissionResult(permissions[i], granted);
            }
        }
    }

    /**
     * Returns true only when it changed the requested orientation. For example, with orientation
     * -1, no preference and an extra-large screen, it picks landscape, and it returns true if
     * portrait was requested before.
     */
    private boolean applyOrientation() {
        int currentOrientation;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            String userChoice = AppGlobals.getPreferences(this).getString("forcedOrientation", null);
            if ("landscape".equals(userChoice)) {
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if ("portrait".equals(userChoice)) {
                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                Configuration configuration = getResources().getConfiguration();
                if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                        Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }
        if (getRequestedOrientation() != currentOrientation) {
            setRequestedOrientation(currentOrientation);
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A value of 0 is not saved, so on restore onCreate falls back to the intent extra.
        if (orientation != 0) {
            outState.putInt("orientation", orientation);
        }
    }

    protected boolean isRecreating() {
        return recreating;
    }

    /**
     * Passing false only disables the home button. The menu is rebuilt because onCreateOptionsMenu
     * returns homeUpEnabled when there are no actions.
     */
    protected void setHomeUp(boolean homeUp) {
        if (actionBar != null) {
            if (homeUp) {
                Drawable drawable = ColorResolver.resolveDrawable(this, R.drawable.toktv_action_back);
                int color = ColorResolver.resolveColor(this, R.color.toktv_actionbar_fg_action_active);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeActionContentDescription(R.string.toktv_back);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(DrawableTinter.tint(drawable, color));
            } else {
                actionBar.setHomeButtonEnabled(false);
            }
            homeUpEnabled = homeUp;
            if (menuCreated) {
                invalidateOptionsMenu();
            }
        }
    }

    protected void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    protected void setTitleRes(int titleRes) {
        if (titleView != null) {
            titleView.setText(titleRes);
        }
    }

    protected void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A resource id of 0 hides the subtitle and clears its text.
     */
    protected void setSubtitleRes(int subtitleRes) {
        if (subtitleView != null) {
            if (subtitleRes != 0) {
                subtitleView.setText(subtitleRes);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    protected void setSubtitleText(String subtitle) {
        if (subtitleView != null) {
            // A null or empty subtitle hides the line.
            if (!StringUtils2.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    protected void setCustomView(View view) {
        // Passing null restores the title view built in onCreate.
        if (view == null) {
            actionBar.setCustomView(actionBarView,
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
        } else {
            actionBar.setCustomView(view,
                    new ActionBar.LayoutParams(
                            ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The menu counts as changed when the old list was non-empty or the new one is. Before the
     * menu exists, the first onCreateOptionsMenu picks up the list.
     */
    protected void setMenuActions(MenuAction... actions) {
        boolean changed = false;
        if (menuActions.size() > 0) {
            menuActions.clear();
            changed = true;
        }
        if (actions != null && actions.length > 0) {
            Collections.addAll(menuActions, actions);
            changed = true;
        }
        if (changed && menuCreated) {
            invalidateOptionsMenu();
        }
    }

    protected void setMenuActionList(List<MenuAction> actions) {
        boolean changed = false;
        if (menuActions.size() > 0) {
            menuActions.clear();
            changed = true;
        }
        if (actions != null && actions.size() > 0) {
            menuActions.addAll(actions);
            changed = true;
        }
        if (changed && menuCreated) {
            invalidateOptionsMenu();
        }
    }

    protected void clearMenuActions() {
        if (menuActions.size() > 0) {
            menuActions.clear();
            if (menuCreated) {
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are 1000 plus the list index and the order is the index, so the third action
        // gets id 1002.
        menuCreated = true;
        if (menuActions.size() > 0) {
            for (int i = 0; i < menuActions.size(); i++) {
                MenuAction action = menuActions.get(i);
                MenuItem item = menu.add(0, 1000 + i, i, action.title);
                item.setShowAsAction(
                        action.showAsAction ?
                                MenuItem.SHOW_AS_ACTION_ALWAYS :
                                MenuItem.SHOW_AS_ACTION_NEVER);
                if (action.iconRes != 0) {
                    item.setIcon(action.iconRes);
                }
            }
            MenuTinter.tint(menu, ColorResolver.resolveColor(this, R.color.toktv_actionbar_fg_action_active));
            return true;
        } else {
            // With no actions, the menu is shown only when the home-up button is enabled.
            return homeUpEnabled;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The home item counts only when home-up was enabled through setHomeUp.
        if (id == android.R.id.home && homeUpEnabled) {
            onBackPressed();
            return true;
        }
        if (menuActions.size() > 0) {
            // Maps an item id back to the list index; an action with no callback still consumes
            // the click.
            final int index = id - 1000;
            if (index >= 0 && index < menuActions.size()) {
                MenuAction action = menuActions.get(index);
                if (action.action != null) {
                    action.action.perform();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Safe to call from any thread: off the main thread the work is posted to MAIN_HANDLER.
     */
    protected void showProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showProgressNow();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    showProgressNow();
                }
            });
        }
    }

    private void showProgressNow() {
        // At most one dialog exists at a time. If show throws, the dialog is still kept, so no
        // second dialog is made until hideProgress.
        if (progressDialog == null) {
            progressDialog = new LoaderDialog(this);
            try {
                progressDialog.show();
            } catch (Throwable ignored) {}
        }
    }

    protected void hideProgress() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideProgressNow();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    hideProgressNow();
                }
            });
        }
    }

    /**
     * The field is always cleared, even if dismiss throws, so the next showProgress makes a new
     * dialog.
     */
    private void hideProgressNow() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ignored) {}
            progressDialog = null;
        }
    }

    /**
     * Also used as the click callback for MenuAction items.
     */
    public interface BackListener {
        void perform();
    }

    public static class MenuAction {
        private int iconRes;
        private String title;
        private boolean showAsAction;
        private BackListener action;

        /**
         * The title resource is resolved once, here, through the app context.
         */
        public MenuAction(int iconRes, int titleRes, boolean showAsAction, BackListener action) {
            this.iconRes = iconRes;
            this.title = AppGlobals.appContext.getString(titleRes);
            this.showAsAction = showAsAction;
            this.action = action;
        }

        public MenuAction(int iconRes, String title, boolean showAsAction, BackListener action) {
            this.iconRes = iconRes;
            this.title = title;
            this.showAsAction = showAsAction;
            this.action = action;
        }
    }
}
