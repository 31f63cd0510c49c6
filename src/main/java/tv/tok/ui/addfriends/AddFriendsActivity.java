package tv.tok.ui.addfriends;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity;
import tv.tok.permission.PermissionHelper;
import tv.tok.search.UserSearch;
import tv.tok.util.KeyboardUtils;
import tv.tok.util.StringUtils2;
import tv.tok.xmpp.TokTvClient;

/**
 * Finds people to add: users of the service matching the search (friend request), device
 * contacts (invited by SMS or email) and a typed email address (invited by email).
 */
public class AddFriendsActivity extends ToolbarActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, UserSearch.SearchCallback, FriendsAdapter.FriendsListener {

    private final UserSearch userSearch = new UserSearch();
    private FriendsAdapter adapter;
    private EditText searchField;
    /**
     * The trimmed search text; empty lists all contacts.
     */
    private String query = "";
    private UserSearch.SearchResult[] users;
    private Cursor contacts;

    public AddFriendsActivity() {
        super(R.layout.toktv_activity_addfriends);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRecreating() || isFinishing()) {
            return;
        }
        setHomeUp(true);

        adapter = new FriendsAdapter();
        adapter.setListener(this);
        ((RecyclerView) findViewById(R.id.toktv_list)).setAdapter(adapter);

        View searchView = LayoutInflater.from(this).inflate(R.layout.toktv_view_actionbar_search, null);
        searchField = (EditText) searchView.findViewById(R.id.toktv_action_search_et);
        searchField.setHint(R.string.toktv_addfriends_search_hint);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                applyQuery(s.toString().trim());
            }
        });
        setCustomView(searchView);

        userSearch.setListener(this);

        // Contacts are listed only with the permission; granting it later fills them in.
        PermissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                getSupportLoaderManager().restartLoader(0, null, AddFriendsActivity.this);
            }

            @Override
            public void onDenied() {
                // The search and the email invite still work.
            }
        });

        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                searchField.requestFocus();
                KeyboardUtils.showKeyboard(searchField);
            }
        });

        TokTvAnalyticsHelper.trackScreenView(this, "Add Friends");
    }

    private void applyQuery(String query) {
        this.query = query;
        // Shorter queries start no search, so their old results are dropped here.
        if (!userSearch.search(query)) {
            users = null;
        }
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
        refresh();
    }

    /**
     * The email row is offered as soon as the text looks like an address; the adapter flags an
     * invalid one.
     */
    private void refresh() {
        adapter.setData(users, contacts, query.contains("@") ? query : null);
    }

    @Override
    public void onResults(String query, UserSearch.SearchResult[] results) {
        // Results of an older query are dropped. UserSearch compares in lower case.
        if (query.equals(this.query.toLowerCase(Locale.getDefault()))) {
            users = results;
            refresh();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Column order is what FriendsAdapter reads: id, display name, photo URI.
        return new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI,
                new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                },
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?",
                new String[] { "%" + query + "%" },
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        contacts = data;
        refresh();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        contacts = null;
        refresh();
    }

    @Override
    public void onUserClick(String id, final String name) {
        showProgress();
        TokTvClient.getInstance().addFriend(id, new TokTvClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                hideProgress();
                Toast.makeText(AddFriendsActivity.this, getString(R.string.toktv_addfriends_request_sent, name), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                Toast.makeText(AddFriendsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Invites by SMS when the contact has a phone number, otherwise by email.
     */
    @Override
    public void onContactClick(String id, String name) {
        String phone = readContactValue(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        if (phone != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone)));
            intent.putExtra("sms_body", inviteMessage());
            startInvite(intent);
            return;
        }
        String email = readContactValue(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
        if (email != null) {
            onEmailInvite(email);
        } else {
            Toast.makeText(this, getString(R.string.toktv_addfriends_contact_unreachable, name), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onEmailInvite(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.toktv_addfriends_invite_subject, getString(R.string.toktv_app_name)));
        intent.putExtra(Intent.EXTRA_TEXT, inviteMessage());
        startInvite(intent);
    }

    private String inviteMessage() {
        return getString(R.string.toktv_addfriends_invite_message, getString(R.string.toktv_app_name));
    }

    private void startInvite(Intent intent) {
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The first non-empty value of the column for the contact, or null.
     */
    private String readContactValue(Uri uri, String column, String contactIdColumn, String contactId) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] { column }, contactIdColumn + " = ?",
                    new String[] { contactId }, null);
            while (cursor != null && cursor.moveToNext()) {
                String value = StringUtils2.emptyToNull(StringUtils2.trim(cursor.getString(0)));
                if (value != null) {
                    return value;
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
