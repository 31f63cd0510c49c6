package tv.tok.ui.main;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.ui.main.chats.ChatsFragment;
import tv.tok.ui.main.friends.FriendsTab;
import tv.tok.ui.main.profile.MeFragment;

/**
 * Main screen of the social panel with the sections me, chats and friends as tabs. The extra
 * "section" (me, chats or friends) picks the first tab and "showBack" shows the back arrow.
 * The tabs share the toolbar and one floating action button through ActionBarController.
 */
public class MainActivity extends ToolbarActivity {

    private final List<MainTab> tabs = new ArrayList<>();
    private MeTab meTab;
    private FriendsTab friendsTab;
    private MainTab currentTab;
    private FloatingActionButton fab;
    /**
     * Whether the button was last asked to show. It decides whether a configure action must wait
     * for the button to hide.
     */
    private boolean fabShown;
    private BackListener backListener;

    public MainActivity() {
        super(R.layout.toktv_activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs build new fragments on every creation, so fragments saved by an earlier
        // instance are not restored next to them.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        if (isRecreating() || isFinishing()) {
            return;
        }
        setHomeUp(getIntent().getBooleanExtra("showBack", false));

        fab = (FloatingActionButton) findViewById(R.id.toktv_fab);
        ActionBarController controller = new ActionBarController();
        meTab = new MeTab(this, controller, fab);
        friendsTab = new FriendsTab(this, controller, fab);
        tabs.add(meTab);
        tabs.add(new ChatsTab(this, controller, fab));
        tabs.add(friendsTab);

        // Every fragment is added once and then only shown or hidden, so each keeps its state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (MainTab tab : tabs) {
            transaction.add(R.id.toktv_container, tab.getFragment());
            transaction.hide(tab.getFragment());
        }
        transaction.commitNow();

        String section = getIntent().getStringExtra("section");
        int selected = "chats".equals(section) ? 1 : "friends".equals(section) ? 2 : 0;

        TabLayout tabLayout = (TabLayout) findViewById(R.id.toktv_tabs);
        for (int i = 0; i < tabs.size(); i++) {
            MainTab tab = tabs.get(i);
            tabLayout.addTab(tabLayout.newTab().setText(tab.getTitleRes()).setIcon(tab.getIconRes()), i == selected);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tabs.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        selectTab(tabs.get(selected));
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isRecreating()) {
            return;
        }
        friendsTab.registerUserListener();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isRecreating()) {
            return;
        }
        friendsTab.unregisterUserListener();
    }

    /**
     * A tab's own back action (e.g. closing the search) comes first. Leaving the screen with an
     * unsaved profile asks first; the profile then finishes the screen itself.
     */
    @Override
    public void onBackPressed() {
        if (backListener != null) {
            backListener.perform();
        } else if (meTab.fragment.confirmDiscardChanges()) {
            finish();
        }
    }

    private void selectTab(MainTab tab) {
        if (tab == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab != null) {
            currentTab.onUnselected();
            transaction.hide(currentTab.getFragment());
        }
        transaction.show(tab.getFragment());
        transaction.commitNow();

        // The toolbar is left clean for the new tab, which sets its own title and actions.
        backListener = null;
        setCustomView(null);
        setMenuActionList(null);

        currentTab = tab;
        tab.onSelected();
    }

    private void showFab(final Runnable configure) {
        if (!fabShown) {
            fabShown = true;
            if (configure != null) {
                configure.run();
            }
            fab.show();
        } else if (configure != null) {
            // The icon, action and position are swapped while the button is hidden.
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton button) {
                    configure.run();
                    if (fabShown) {
                        fab.show();
                    }
                }
            });
        }
    }

    private void hideFab(final Runnable configure) {
        if (fabShown) {
            fabShown = false;
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton button) {
                    if (configure != null) {
                        configure.run();
                    }
                }
            });
        } else if (configure != null) {
            configure.run();
        }
    }

    /**
     * What the tabs may do with the shared toolbar and floating action button. The show and hide
     * actions take an optional action that configures the button (icon, click, position): it runs
     * while the button is hidden.
     */
    public class ActionBarController {

        public void setTitleText(String title) {
            MainActivity.this.setTitleText(title);
        }

        /**
         * Null restores the title.
         */
        public void setCustomView(View view) {
            MainActivity.this.setCustomView(view);
        }

        /**
         * Replaces what back and the home arrow do while set; null restores leaving the screen.
         */
        public void setBackListener(BackListener backListener) {
            MainActivity.this.backListener = backListener;
        }

        public void setMenuActionList(List<MenuAction> actions) {
            MainActivity.this.setMenuActionList(actions);
        }

        public void showProgress() {
            MainActivity.this.showProgress();
        }

        public void hideProgress() {
            MainActivity.this.hideProgress();
        }

        public void showActionBar(Runnable configure) {
            showFab(configure);
        }

        public void hideActionBar(Runnable configure) {
            hideFab(configure);
        }

        public void showActionButton(Runnable configure) {
            showFab(configure);
        }

        public void hideActionButton(Runnable configure) {
            hideFab(configure);
        }

        public void setFabAction(Runnable configure) {
            showFab(configure);
        }

        public void hideFab(Runnable configure) {
            MainActivity.this.hideFab(configure);
        }
    }

    /**
     * One section of the main screen: a fragment with a tab title and icon, told when it is
     * selected and unselected.
     */
    public static abstract class MainTab {

        protected MainActivity activity;
        protected ActionBarController toolbar;

        public MainTab(MainActivity activity, ActionBarController toolbar) {
            this.activity = activity;
            this.toolbar = toolbar;
        }

        public abstract int getTitleRes();

        public abstract int getIconRes();

        public abstract Fragment getFragment();

        public abstract void onSelected();

        public abstract void onUnselected();
    }

    private static class MeTab extends MainTab {

        private final MeFragment fragment = new MeFragment();

        MeTab(MainActivity activity, ActionBarController toolbar, FloatingActionButton fab) {
            super(activity, toolbar);
            fragment.setActionBarController(toolbar);
            fragment.setActionButton(fab);
        }

        @Override
        public int getTitleRes() {
            return R.string.toktv_main_me_tab_title;
        }

        @Override
        public int getIconRes() {
            return R.drawable.toktv_main_me_tab_icon;
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public void onSelected() {
            toolbar.setTitleText(activity.getString(R.string.toktv_main_me_tab_title));
            fragment.showSettings();
        }

        @Override
        public void onUnselected() {
            fragment.hideSettings();
        }
    }

    private static class ChatsTab extends MainTab {

        private final ChatsFragment fragment = new ChatsFragment();

        ChatsTab(MainActivity activity, ActionBarController toolbar, FloatingActionButton fab) {
            super(activity, toolbar);
            fragment.setFabAnimator(toolbar);
            fragment.setFab(fab);
        }

        @Override
        public int getTitleRes() {
            return R.string.toktv_main_chats_tab_title;
        }

        @Override
        public int getIconRes() {
            return R.drawable.toktv_main_chats_tab_icon;
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public void onSelected() {
            toolbar.setTitleText(activity.getString(R.string.toktv_main_chats_tab_title));
            fragment.onVisible();
        }

        @Override
        public void onUnselected() {
            fragment.onHidden();
        }
    }
}
