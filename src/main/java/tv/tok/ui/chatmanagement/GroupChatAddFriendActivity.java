/*
 * Lets the user pick a friend to add to a group chat and returns the pick to the caller. A loader
 * lists friends matched by FRIENDS_BOTH, sorted by display name ascending, and fills a
 * ChatMemberAdapter. The search action swaps the toolbar for a text field. Each edit stores a
 * trimmed query and restarts loader 0, so onCreateLoader rebuilds the cursor with that query.
 * Choosing a user with the CHAT capability finishes with RESULT_OK and the user's JID under
 * "userId". GroupChatOptionsActivity reads that extra for request code 10.
 */
package tv.tok.ui.chatmanagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity.BackListener;
import tv.tok.ToolbarActivity.MenuAction;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.KeyboardUtils;

/**
 * Screen that allows the user to pick a friend to add to a group chat.
 */
public class GroupChatAddFriendActivity
        extends ChatBaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   ChatMemberAdapter.Listener
{
    private ChatMemberAdapter memberAdapter;


    public GroupChatAddFriendActivity()
    {
        super(R.layout.toktv_activity_groupchat_addfriend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Skip setup while the activity is being recreated or is already finishing, so the adapter
        // and actions are not built for an instance that will not be shown.
        if (isRecreating() || isFinishing())
        {
            return;
        }
        setTitleRes(R.string.toktv_action_addfriendtogroupchat);
        setHomeUp(true);

        setupActions();

        // setup adapter
        memberAdapter = new ChatMemberAdapter();
        // The adapter reports row taps back through onUserSelected.
        memberAdapter.setListener(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.toktv_list);
        list.setAdapter(memberAdapter);

        TokTvAnalyticsHelper.trackScreenView(this,"Group Chat Member Picker");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The loader and friend listener are set up only for a live instance; onStop applies the
        // same check before unregistering, so the two stay paired.
        if (isRecreating())
        {
            return;
        }
        // start loading
        getSupportLoaderManager().initLoader(0, null, this);

        // listen to changes of user data
        UserManager.addFriendListener(userChangeListener);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (isRecreating())
        {
            return;
        }
        // unregister from changes to user data
        UserManager.removeFriendListener(userChangeListener);
    }

    /**
     * Holds the field only while the search bar is open; closeSearchBar sets it back to null.
     */
    private EditText searchField;
    /**
     * Current filter text: null when search is closed, possibly empty while it is open.
     * onCreateLoader reads it each time loader 0 is created or restarted.
     */
    private String query;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Arguments are FRIENDS_BOTH as the only selection, DISPLAY_NAME_ASC as the only sort, and
        // 0 as the last parameter. The id and args parameters are ignored.
        return UserManager.createUsersLoader(
                this,
                query,
                new UserManager.UserSelection[] { UserManager.UserSelection.FRIENDS_BOTH },
                new UserManager.UserSort[]{UserManager.UserSort.DISPLAY_NAME_ASC},
                0
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        showResults(loader, data);
    }

    public void showResults(Loader<Cursor> loader, Cursor data)
    {
        memberAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's cursor so it stops reading from data the loader is releasing.
        memberAdapter.swapCursor(null);
    }

    private void setupActions()
    {
        List<MenuAction> actions = new ArrayList<MenuAction>();

        actions.add(new MenuAction(R.drawable.toktv_action_search, R.string.toktv_action_search, true, new BackListener()
        {
            @Override
            public void perform()
            {
                showSearchBar();
            }
        }));
        // The search action is the only toolbar action while search is closed. closeSearchBar
        // calls this method again to restore it.
        setMenuActionList(actions);
    }

    @SuppressLint("InflateParams")
    private void showSearchBar()
    {
        // show search view
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toktv_view_actionbar_search, null);
        searchField = (EditText) view.findViewById(R.id.toktv_action_search_et);
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // Whitespace is trimmed, so typing "  ann " filters by "ann", and a blank field
                // gives "" rather than null.
                String query = s.toString().trim();
                // Runs on every edit, so each keystroke restarts the loader with the new text.
                applyQuery(query);
            }
        });
        setCustomView(view);
        setBackListener(new BackListener()
        {
            @Override
            public void perform()
            {
                // Back closes the search bar instead of leaving the screen, while the search bar
                // is open.
                closeSearchBar();
            }
        });

        // show action to clear the text
        List<MenuAction> actions = new ArrayList<MenuAction>();

        actions.add(new MenuAction(R.drawable.toktv_action_clear, R.string.toktv_action_clear, true, new BackListener()
        {
            @Override
            public void perform()
            {
                // Clearing the text fires afterTextChanged, which applies the query "", not null,
                // so the search bar stays open.
                searchField.setText("");
            }
        }));
        setMenuActionList(actions);

        // open keyboard
        MAIN_HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                searchField.requestFocus();
                KeyboardUtils.showKeyboard(searchField);
            }
        });
    }

    private void closeSearchBar()
    {
        if(searchField != null)
        {
            KeyboardUtils.hideKeyboard(searchField);
            searchField = null;
        }
        // Resets back handling, removes the custom view and rebuilds the search action, in that
        // order, so the toolbar returns to its initial state.
        setBackListener(null);
        setCustomView(null);
        setupActions();

        // A null query ends filtering, and the loader reloads the unfiltered friend list.
        applyQuery(null);
    }

    private void applyQuery(String query)
    {
        this.query = query;

        // restartLoader drops the old loader 0 and calls onCreateLoader again, which reads the
        // query field just stored.
        getSupportLoaderManager().restartLoader(0, null, GroupChatAddFriendActivity.this);
    }

    @Override
    public void onUserSelected(final User user)
    {
        // Users without the CHAT capability cannot be returned. A toast naming them is shown and
        // the screen stays open.
        if (user.hasCapability(User.Capability.CHAT))
        {
            Intent data = new Intent();
            // The JID is stored without its resource part. The caller looks up the user from this
            // string.
            data.putExtra("userId", user.getJidWithoutResource());
            setResult(RESULT_OK, data);
            finish();
        }
        else
        {
            Toast.makeText(this, getString(R.string.toktv_groupchat_unsupported, user.getDisplayNameLong()), Toast.LENGTH_LONG).show();
        }
    }

    private UserManager.FriendListener userChangeListener = new UserManager.FriendListener()
    {
        @Override
        public void onFriendsChanged()
        {
            // Friend changes only redraw the current rows. They do not restart the loader, so the
            // cursor itself is not reloaded here.
            memberAdapter.notifyDataSetChanged();
        }
    };
}
