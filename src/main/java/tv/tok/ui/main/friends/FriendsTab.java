/*
 * Wraps FriendsFragment as a main-activity tab and controls the toolbar's title, menu actions and
 * search mode. It tracks whether it is selected and who the session user is; registerUserListener
 * must be called for user updates to arrive. When the tab is selected and a user is present, it
 * shows a search action and asks once for contacts access, syncing the roster if access is
 * granted. Search mode puts an edit field in the toolbar and pushes its trimmed text to the
 * fragment on every change. Leaving search, deselecting the tab or logging out restores the
 * toolbar and sets the query back to null.
 */
package tv.tok.ui.main.friends;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.permission.PermissionHelper;
import tv.tok.session.UserSession;
import tv.tok.ui.main.MainActivity;
import tv.tok.user.User;
import tv.tok.util.KeyboardUtils;
import tv.tok.xmpp.TokTvClient;

public class FriendsTab extends MainActivity.MainTab implements UserSession.StateListener {

    /**
     * Runs on the main looper and is used to focus the search field after the current message,
     * once the toolbar has taken the custom view.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FriendsFragment fragment;
    private EditText searchField;
    private User currentUser;
    /**
     * While false, updatePermissions returns at once, so menu changes and the contacts prompt
     * happen only for the selected tab.
     */
    private boolean visible = false;
    private boolean searching = false;

    /**
     * The fragment gets the controller and the FAB before it is attached, because onHidden and
     * updateFab dereference them.
     */
    @SuppressLint("ValidFragment")
    public FriendsTab(MainActivity activity, MainActivity.ActionBarController toolbar, FloatingActionButton fab) {
        super(activity, toolbar);

        this.fragment = new FriendsFragment();
        this.fragment.setMainController(toolbar);
        this.fragment.setFab(fab);
    }

    @Override
    public int getTitleRes() {
        return R.string.toktv_main_friends_tab_title;
    }

    @Override
    public int getIconRes() {
        return R.drawable.toktv_main_friends_tab_icon;
    }

    @Override
    public Fragment getFragment() {
        return this.fragment;
    }

    @Override
    public void onSelected() {
        this.toolbar.setTitleText(this.activity.getString(R.string.toktv_main_friends_tab_title));
        this.visible = true;
        this.fragment.onShown();
        updatePermissions();
    }

    @Override
    public void onUnselected() {
        this.visible = false;
        // Closing search before hiding the fragment also sets its query to null, so returning to
        // the tab shows the full list.
        if (this.searching) {
            hideSearch();
        }
        this.fragment.onHidden();
    }

    /**
     * Must be paired with unregisterUserListener. Until it is called, currentUser stays null and
     * no search action is offered.
     */
    public void registerUserListener() {
        UserSession.addListener(this, true);
    }

    public void unregisterUserListener() {
        UserSession.removeListener(this);
    }

    @Override
    public void onUserChanged(User user) {
        this.currentUser = user;
        updatePermissions();
    }

    @Override
    public void onLoggedOut() {
        this.currentUser = null;
        if (this.searching) {
            hideSearch();
        }
        updatePermissions();
    }

    private void updatePermissions() {
        if (!this.visible)
            return;

        updateActions();

        // The flag is written before the request is made, so a denial or an interrupted prompt
        // still counts as the one attempt.
        if (this.currentUser != null && !PermissionHelper.hasPermission(this.activity, Manifest.permission.READ_CONTACTS)) {
            final SharedPreferences preferences = AppGlobals.getPreferences(this.activity);
            if (!preferences.getBoolean("permissionRequestedOnce.READ_CONTACTS", false)) {
                // Only request permission once
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("permissionRequestedOnce.READ_CONTACTS", true);
                editor.apply();

                PermissionHelper.requestPermission(this.activity, Manifest.permission.READ_CONTACTS, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Granting contacts access triggers a roster sync.
                        TokTvClient.getInstance().syncRoster();
                    }

                    @Override
                    public void onDenied() {
                        // Nothing to do
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the toolbar menu from scratch: one search action when signed in, otherwise an empty
     * list that clears any earlier actions.
     */
    private void updateActions() {
        final List<ToolbarActivity.MenuAction> menuActions = new ArrayList<>();

        if (this.currentUser != null) {
            menuActions.add(new ToolbarActivity.MenuAction(
                    R.drawable.toktv_action_search,
                    R.string.toktv_action_search, true,
                    new ToolbarActivity.BackListener() {
                        @Override
                        public void perform() {
                            showSearch();
                        }
                    }));
        }

        this.toolbar.setMenuActionList(menuActions);
    }

    /**
     * The field is inflated with no parent and given to the toolbar as its custom view. Back
     * leaves search, and the only menu action clears the text.
     */
    @SuppressLint("InflateParams")
    private void showSearch() {
        this.searching = true;

        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        final View actionView = inflater.inflate(R.layout.toktv_view_actionbar_search, null);

        this.searchField = (EditText) actionView.findViewById(R.id.toktv_action_search_et);
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change restarts the fragment's loader with the trimmed text. For example,
                // typing "  ann " sends "ann", while clearing the field sends "" rather than null,
                // so an empty result still shows the list layout, not the empty-state layout.
                search(s.toString().trim());
            }
        });

        this.toolbar.setCustomView(actionView);
        this.toolbar.setBackListener(new ToolbarActivity.BackListener() {
            @Override
            public void perform() {
                hideSearch();
            }
        });

        final List<ToolbarActivity.MenuAction> menuActions = new ArrayList<>();
        menuActions.add(new ToolbarActivity.MenuAction(
                R.drawable.toktv_action_clear,
                R.string.toktv_action_clear, true,
                new ToolbarActivity.BackListener() {
                    @Override
                    public void perform() {
                        FriendsTab.this.searchField.setText("");
                    }
                }));
        this.toolbar.setMenuActionList(menuActions);

        // Focusing and opening the keyboard are posted so they run after the toolbar has taken the
        // new view.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FriendsTab.this.searchField.requestFocus();
                KeyboardUtils.showKeyboard(FriendsTab.this.searchField);
            }
        });
    }

    /**
     * searchField is set to null here, so a second call does not try to hide the keyboard for a
     * field that is gone.
     */
    private void hideSearch() {
        this.searching = false;

        if (this.searchField != null) {
            KeyboardUtils.hideKeyboard(this.searchField);
            this.searchField = null;
        }

        this.toolbar.setBackListener(null);
        this.toolbar.setCustomView(null);
        updateActions();
        // Sending null, not "", clears the filter, and the fragment's empty-state check treats the
        // list as unfiltered again.
        search(null);
    }

    private void search(String query) {
        this.fragment.setSearchQuery(query);
    }

    public boolean keepsState() {
        return true;
    }
}
