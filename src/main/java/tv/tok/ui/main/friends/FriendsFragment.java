/*
 * Shows the signed-in user's friends, swapping the contents of a bare FrameLayout between a list
 * layout, an empty-state layout and a layout for sessions with no user. Session, friend-list and
 * conference listeners are registered in onStart and removed in onStop. The session listener sets
 * the current user, and that user decides both which layout is shown and whether loader 0 runs.
 * The loader's cursor is passed to FriendsAdapter through showCursor. Row actions come back
 * through FriendActionListener to open a chat, start a call or confirm a removal. The floating
 * action button is set up through the main activity's controller when the tab is shown and
 * resumed.
 */
package tv.tok.ui.main.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import tv.tok.ActivityTracker;
import tv.tok.AppGlobals;
import tv.tok.LoaderDialog;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.conference.ConferenceManager;
import tv.tok.session.UserSession;
import tv.tok.ui.addfriends.AddFriendsActivity;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.main.MainActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.OrientationIntents;
import tv.tok.xmpp.TokTvClient;

public class FriendsFragment extends Fragment implements LoaderManager.LoaderCallbacks, FriendsAdapter.FriendActionListener {

    /**
     * The layout currently held by the container. It is reset to null in onCreateView, so the next
     * refreshList always inflates a layout.
     */
    private enum UIStatus {
        REGISTERED,
        REGISTERED_EMPTY,
        ANONYMOUS
    }

    private MainActivity.ActionBarController mainController;
    private FloatingActionButton fab;
    private FriendsAdapter adapter;
    private ViewGroup container;
    private User user;
    private String searchQuery;
    private UIStatus uiStatus;
    /**
     * True while loader 0 has been initialised and not yet destroyed, which prevents initialising
     * or destroying it twice.
     */
    private boolean loaderActive;
    /**
     * Set once the container exists. Before that, refreshList is skipped, because it would write
     * into a null container.
     */
    private boolean contentReady;
    private boolean started;
    private boolean userVisible;
    /**
     * True only when no rows came back and no search query is set. An empty search result
     * therefore still shows the list layout, not the empty-state layout.
     */
    private boolean isEmpty;

    public void setMainController(MainActivity.ActionBarController mainController) {
        this.mainController = mainController;
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.adapter = new FriendsAdapter();
        this.adapter.setListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        this.started = true;

        UserSession.addListener(this.userStateListener, true);
        UserManager.addFriendListener(this.userListListener);
        ConferenceManager.addListener(this.conferenceListener, false);

        // Loading starts here only when a user is already known. Otherwise the session listener
        // starts the loader when a user arrives.
        if (this.user != null) {
            this.loaderActive = true;
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        this.started = false;

        // The loader is destroyed on stop so that the next onStart recreates it. The listeners are
        // removed in the reverse order of their registration.
        if (this.loaderActive) {
            this.loaderActive = false;
            getLoaderManager().destroyLoader(0);
        }

        ConferenceManager.removeListener(this.conferenceListener);
        UserManager.removeFriendListener(this.userListListener);
        UserSession.removeListener(this.userStateListener);
    }

    /**
     * Records that the tab is visible, so that onResume and later user changes know to set up the
     * FAB. It also logs a screen view each time the tab is shown.
     */
    public void onShown() {
        this.userVisible = true;
        if (isResumed() && this.user != null) {
            updateFab();
        }

        TokTvAnalyticsHelper.trackScreenView(AppGlobals.appContext, "Friends");
    }

    /**
     * mainController is dereferenced here without a null check, so setMainController must be
     * called before the fragment is resumed.
     */
    public void onHidden() {
        this.userVisible = false;
        if (isResumed()) {
            this.mainController.hideFab(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.userVisible && this.user != null) {
            updateFab();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentReady = true;
        this.uiStatus = null;
        // Only a placeholder is returned here. refreshList inflates the actual layout into it once
        // the user state is known.
        this.container = new FrameLayout(getContext());
        return this.container;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects FRIENDS_BOTH and FRIENDS_TO rows, filtered by the current searchQuery. Sorting
        // by friend status, then online flag, then display name keeps each status and online group
        // contiguous, which FriendsAdapter needs to place one header per group.
        return UserManager.createUsersLoader(
                        getContext(),
                        this.searchQuery,
                        new UserManager.UserSelection[] {
                                UserManager.UserSelection.FRIENDS_BOTH,
                                UserManager.UserSelection.FRIENDS_TO
                        },
                        new UserManager.UserSort[] {
                                UserManager.UserSort.FRIEND_STATUS_ASC,
                                UserManager.UserSort.FRIEND_ONLINE_DESC,
                                UserManager.UserSort.DISPLAY_NAME_ASC,
                        }, 0);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showCursor(loader, (Cursor) data);
    }

    /**
     * Decides between the empty-state layout and the list layout. With a null query and 0 rows,
     * isEmpty is true and the empty-state layout appears. With query "ab" and 0 rows, isEmpty is
     * false and the list layout stays with no rows.
     */
    public void showCursor(Loader<Cursor> loader, Cursor export) {
        this.adapter.setCursor(export);
        this.isEmpty = (export == null || export.getCount() == 0) && this.searchQuery == null;

        if (this.contentReady) {
            refreshList();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference when the loader's data is reset, so the adapter stops
        // reading the old cursor.
        this.adapter.setCursor(null);
    }

    /**
     * onCreateLoader reads searchQuery, so restarting the loader reruns the query with the new
     * filter. When the fragment is not started or there is no user, the query is only stored and
     * takes effect at the next load.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;

        if (this.started && this.user != null) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onChat(User user) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ChatActivity.start(activity, user);
        }
    }

    @Override
    public void onCall(User user) {
        // The call intent comes from ActivityTracker. When it returns null, nothing happens. The
        // extras carry the action "call" and the friend's JID without resource. CLEAR_TOP finishes
        // any activities above an existing instance of the target activity, instead of stacking
        // another instance.
        final Intent callIntent = ActivityTracker.getInstance().getCallIntent();
        if (callIntent != null) {
            callIntent.putExtra("toktv.action", "call");
            callIntent.putExtra("toktv.user", user.getJidWithoutResource());
            callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(callIntent);
        }
    }

    /**
     * Asks for confirmation first. Only the positive button goes on to removeFriend, and
     * cancelling or dismissing the dialog changes nothing.
     */
    @Override
    public void onRemove(final User user) {
        final Context context = getContext();

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.TokTv_Dialog)
        );
        builder.setTitle(R.string.toktv_friend_remove_prompt_title);
        builder.setMessage(context.getString(R.string.toktv_friend_remove_prompt_message, user.getDisplayNameLong()));
        builder.setPositiveButton(R.string.toktv_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                removeFriend(user);
                di.dismiss();
            }
        });
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Inflates a layout only when the required state differs from uiStatus, so repeated refreshes
     * in the same state keep the existing views and the scroll position. Each switch clears the
     * container before inflating.
     */
    private void refreshList() {
        if (this.user != null) {
            if (this.isEmpty) {
                if (!UIStatus.REGISTERED_EMPTY.equals(this.uiStatus)) {
                    this.uiStatus = UIStatus.REGISTERED_EMPTY;
                    this.container.removeAllViews();
                    LayoutInflater.from(getContext()).inflate(R.layout.toktv_activity_main_fragment_friends_empty, this.container, true);
                }
            } else {
                if (!UIStatus.REGISTERED.equals(this.uiStatus)) {
                    this.uiStatus = UIStatus.REGISTERED;
                    this.container.removeAllViews();
                    LayoutInflater.from(getContext()).inflate(R.layout.toktv_activity_main_fragment_friends, this.container, true);

                    final RecyclerView list = (RecyclerView) this.container.findViewById(R.id.toktv_list);
                    list.setAdapter(this.adapter);
                    // Adds the toktv_list_space_after_last dimension as a bottom offset, and only
                    // to the last adapter position.
                    list.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                                outRect.bottom = Math.round(getResources().getDimension(R.dimen.toktv_list_space_after_last));
                            }
                        }
                    });
                    // Scrolling down while away from the top hides the FAB. Scrolling up, or being
                    // at offset 0, passes a null action to setFabAction. Both happen only while
                    // the fragment is resumed, visible and has a user.
                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            final int scrollOffset = recyclerView.computeVerticalScrollOffset();
                            if (isResumed() && userVisible && user != null) {
                                if (scrollOffset != 0 && dy >= 0) {
                                    mainController.hideFab(null);
                                } else {
                                    mainController.setFabAction(null);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            if (!UIStatus.ANONYMOUS.equals(this.uiStatus)) {
                this.uiStatus = UIStatus.ANONYMOUS;
                this.container.removeAllViews();
                LayoutInflater.from(getContext()).inflate(R.layout.toktv_activity_main_fragment_friends_anonymous, this.container, true);
            }
        }
    }

    private UserSession.StateListener userStateListener = new UserSession.StateListener() {
        @Override
        public void onUserChanged(User user) {
            // This is an identity check. The same User instance reported again is ignored, while a
            // different instance, even an equal one, causes a full refresh.
            if (FriendsFragment.this.user == user)
                return;

            FriendsFragment.this.user = user;

            if (FriendsFragment.this.contentReady) {
                refreshList();
            }

            // The loader starts here only when the fragment is already started. Otherwise onStart
            // starts it.
            if (FriendsFragment.this.started && !FriendsFragment.this.loaderActive) {
                FriendsFragment.this.loaderActive = true;
                getLoaderManager().initLoader(0, null, FriendsFragment.this);
            }

            if (isResumed() && userVisible) {
                updateFab();
            }
        }

        @Override
        public void onLoggedOut() {
            FriendsFragment.this.user = null;

            if (FriendsFragment.this.contentReady) {
                refreshList();
            }

            // refreshList above has already switched to the anonymous layout, so the loader and
            // its cursor are no longer needed.
            if (FriendsFragment.this.started && FriendsFragment.this.loaderActive) {
                FriendsFragment.this.loaderActive = false;
                getLoaderManager().destroyLoader(0);
            }

            if (userVisible && isResumed()) {
                mainController.hideFab(null);
            }
        }
    };

    /**
     * Hands a Runnable to the controller instead of changing the FAB directly. When it runs, it
     * sets the add-friend icon, makes a click open AddFriendsActivity, and anchors the button to
     * the bottom end. The cast requires the FAB to sit in a CoordinatorLayout.
     */
    protected void updateFab() {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                fab.setImageResource(R.drawable.toktv_action_addfriend);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            OrientationIntents.startWithOrientation(
                                activity,
                                new Intent(activity, AddFriendsActivity.class));
                        }
                    }
                });

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) FriendsFragment.this.fab.getLayoutParams();
                params.setAnchorId(View.NO_ID);
                params.gravity = Gravity.END | Gravity.BOTTOM;
                params.anchorGravity = Gravity.END | Gravity.BOTTOM;
                fab.setLayoutParams(params);
            }
        };

        this.mainController.setFabAction(action);
    }

    /**
     * A friend change only rebinds the visible rows from the existing cursor. It does not reload
     * the query.
     */
    private UserManager.FriendListener userListListener = new UserManager.FriendListener() {
        @Override
        public void onFriendsChanged() {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }
    };

    /**
     * Call and add-to-call availability are computed at bind time from the conference state, so
     * every conference event rebinds all rows.
     */
    private ConferenceManager.ConferenceListener conferenceListener = new ConferenceManager.ConferenceListenerAdapter() {
        @Override
        public void onUsersChanged(boolean selfAdded, User[] others) {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onConferenceEnded() {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onUserJoined(User participant) {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onUserLeft(User participant) {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onUserActive(User participant) {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onUserInactive(User participant) {
            FriendsFragment.this.adapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows a LoaderDialog until the client reports back. An error shows a generic toast using the
     * application context, which does not depend on this fragment still being attached.
     */
    private void removeFriend(final User user) {
        final LoaderDialog dialog = new LoaderDialog(getContext());
        dialog.show();

        TokTvClient.getInstance().removeFriend(user, new TokTvClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                dialog.dismiss();
            }

            @Override
            public void onError(Exception exception) {
                dialog.dismiss();
                Toast.makeText(AppGlobals.appContext, R.string.toktv_toast_general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
