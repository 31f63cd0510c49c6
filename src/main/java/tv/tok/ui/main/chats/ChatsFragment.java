/*
 * Shows the user's chats from a cursor loader. It switches the fragment's own FrameLayout between
 * three inflated layouts: a chat list, an empty-state screen and an anonymous screen. Loader
 * results and user-session callbacks both lead to updateLayout, which inflates again only when the
 * chosen status differs from the current one. The host must call setFab and setFabAnimator before
 * the page is shown, scrolled or hidden. It must also call onVisible and onHidden as the page
 * becomes active or inactive. The floating button becomes a compose button only when the page is
 * visible, resumed and a user is present.
 */
package tv.tok.ui.main.chats;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.session.UserSession;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.ui.chatmanagement.NewChatActivity;
import tv.tok.ui.main.MainActivity;
import tv.tok.user.User;
import tv.tok.util.OrientationIntents;

/**
 * Displays the list of the user's chats.
 */
public class ChatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, UserSession.StateListener, ChatsAdapter.OnChatClickListener {

    /**
     * Records which layout is currently inflated into the container, so that repeated loads or
     * session callbacks do not inflate the same layout again.
     */
    private enum UIStatus {
        REGISTERED,
        REGISTERED_EMPTY,
        ANONYMOUS
    }

    /**
     * Guards every call to updateLayout, because container is only assigned in onCreateView.
     */
    private boolean isViewCreated;
    private boolean visible;
    private User user;
    /**
     * True when the last cursor was null or had zero rows. It stays false until the first load
     * arrives.
     */
    private boolean empty;
    private ChatsAdapter adapter;
    private ViewGroup container;
    private FloatingActionButton fab;
    /**
     * Supplied by the host and used without null checks, so it must be set before scrolling,
     * onHidden, onLoggedOut or configureFab runs.
     */
    private MainActivity.ActionBarController fabAnimator;
    private UIStatus uiStatus;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(loader, data);
    }

    public void setFabAnimator(MainActivity.ActionBarController fabAnimator) {
        this.fabAnimator = fabAnimator;
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentActivity activity = getActivity();

        // The adapter is created once per fragment instance, so it keeps its cursor when the view
        // is destroyed and created again.
        adapter = new ChatsAdapter(activity);
        adapter.setChatClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are added in onStart and removed in onStop, so session callbacks only arrive
        // while the fragment is started.
        UserSession.addListener(this, true);
        adapter.startTimestampUpdates();

        // Loader id 0 is reused on later starts rather than created again, and its results arrive
        // in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();

        UserSession.removeListener(this);
        adapter.stopTimestampUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (visible && user != null) {
            configureFab();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isViewCreated = true;
        // Clearing the status forces the next updateLayout to inflate into this new container. The
        // container stays blank until a load result or a session callback triggers updateLayout.
        uiStatus = null;
        this.container = new FrameLayout(getContext());
        return this.container;
    }

    /**
     * The absence of a user takes precedence over emptiness. No user gives ANONYMOUS; a user with
     * zero chats gives REGISTERED_EMPTY; a user with chats gives REGISTERED.
     */
    private void updateLayout() {
        if (user != null) {
            if (!empty) {
                if (!UIStatus.REGISTERED.equals(uiStatus)) {
                    uiStatus = UIStatus.REGISTERED;
                    container.removeAllViews();
                    LayoutInflater.from(getContext()).inflate(R.layout.toktv_activity_main_fragment_chats, container, true);
                    RecyclerView listView = (RecyclerView) container.findViewById(R.id.toktv_list);
                    listView.setAdapter(adapter);
                    listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            // extra space below the last item
                            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                                // The padding is added only to the last adapter position, rounded
                                // to whole pixels.
                                outRect.bottom = Math.round(getResources().getDimension(R.dimen.toktv_list_space_after_last));
                            }
                        }
                    });
                    listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            int scrolledPixels = recyclerView.computeVerticalScrollOffset();
                            if (isResumed() && visible && user != null) {
                                // The bar is shown at the very top or while scrolling up. For
                                // example, offset 300 with dy 12 hides it, and dy -5 shows it
                                // again.
                                if (scrolledPixels == 0 || dy < 0) {
                                    fabAnimator.showActionBar(null);
                                } else {
                                    fabAnimator.hideActionBar(null);
                                }
                            }
                        }
                    });
                }
            } else {
                if (!UIStatus.REGISTERED_EMPTY.equals(uiStatus)) {
                    uiStatus = UIStatus.REGISTERED_EMPTY;
                    container.removeAllViews();
                    LayoutInflater.from(getContext()).inflate(R.layout.toktv_activity_main_fragment_chats_empty, container, true);
                }
            }
        } else {
            if (!UIStatus.ANONYMOUS.equals(uiStatus)) {
                uiStatus = UIStatus.ANONYMOUS;
                container.removeAllViews();
                LayoutInflater.from(getContext()).inflate(R.layout.toktv_activity_main_fragment_chats_anonymous, container, true);
                RecyclerView listView = (RecyclerView) container.findViewById(R.id.toktv_list);
                listView.setAdapter(adapter);
                // The anonymous layout still hosts the list and only hides it when there are no
                // chats. The else branch below just refreshes that visibility without inflating
                // again.
                listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            } else {
                RecyclerView listView = (RecyclerView) container.findViewById(R.id.toktv_list);
                listView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return ChatManager.getChatsLoader(getContext());
    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Emptiness is taken from the new cursor after it has been handed to the adapter, so the
        // chosen layout matches what the adapter holds.
        empty = data == null || data.getCount() == 0;
        if (isViewCreated) {
            updateLayout();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the adapter is cleared here. The empty flag and the layout keep their last state
        // until the next load.
        adapter.swapCursor(null);
    }

    @Override
    public void onChatSelected(Chat chat) {
        final Activity activity = getActivity();
        if (activity != null) {
            User chatPartner = chat.getUser();

            // Only a private chat whose partner lacks the chat capability is blocked with a toast.
            // Group chats and private chats with no partner object open normally.
            if (Chat.Type.PRIVATE.equals(chat.getType()) && chatPartner != null &&
                !chatPartner.hasCapability(User.Capability.CHAT)) {
                Toast.makeText(activity, activity.getString(R.string.toktv_chat_unsupported, chatPartner.getDisplayNameLong()), Toast.LENGTH_LONG).show();
            } else {
                ChatActivity.start(activity, chat.getId());
            }
        }
    }

    /**
     * Shows action buttons.
     */
    public void onVisible() {
        visible = true;
        if (isResumed() && user != null) {
            configureFab();
        }

        // The screen view is recorded on every call, including repeated calls without an
        // intervening onHidden.
        TokTvAnalyticsHelper.trackScreenView(AppGlobals.appContext, "Chats");
    }

    /**
     * Hides action buttons.
     */
    public void onHidden() {
        visible = false;
        if (isResumed()) {
            // When the fragment is not resumed, the bar is left alone; onResume does not hide it
            // later either.
            fabAnimator.hideActionBar(null);
        }
    }

    @Override
    public void onUserChanged(User user) {
        // Uses reference comparison, so passing the same User object again causes no relayout or
        // button change.
        if (this.user != user) {
            this.user = user;
            if (isViewCreated) {
                updateLayout();
            }
            if (visible && isResumed()) {
                configureFab();
            }
        }
    }

    @Override
    public void onLoggedOut() {
        // The layout switches to the anonymous screen. The button is hidden only if the page is
        // currently visible and resumed.
        user = null;
        if (isViewCreated) {
            updateLayout();
        }
        if (visible && isResumed()) {
            fabAnimator.hideActionBar(null);
        }
    }

    private void configureFab() {
        // Passed to showActionBar as a callback. It restyles the shared button for this page and
        // sets its click handler and placement.
        final Runnable onFabAnimComplete = new Runnable() {
            @Override
            public void run() {
                fab.setImageResource(R.drawable.toktv_action_compose);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        // The user is checked again at click time, because a logout may have
                        // happened after the handler was installed.
                        if (activity != null && user != null) {
                            OrientationIntents.startActivityWithOrientation(activity, new Intent(activity, NewChatActivity.class));
                        }
                    }
                });

                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                // Removing the anchor lets the gravity values place the button at the bottom end
                // of the CoordinatorLayout.
                lp.setAnchorId(View.NO_ID);
                lp.gravity = Gravity.BOTTOM | Gravity.END;
                lp.anchorGravity = Gravity.BOTTOM | Gravity.END;
                fab.setLayoutParams(lp);
            }
        };

        fabAnimator.showActionBar(onFabAnimComplete);
    }
}
