/*
 * Exposes two SQLite databases through content URIs: the first path segment picks the database
 * (users or chats) and the second is taken verbatim as the table name, so a path of chats/t means
 * table t of the chat database. Each of query, insert, update and delete resolves the helper and
 * the table the same way and throws a RuntimeException when either is missing. After a change,
 * each of them notifies observers of the exact uri. Query cursors register for notifications on
 * that same uri, so they are told to refresh when a write goes through it.
 */
package tv.tok;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

import tv.tok.chat.ChatDatabaseHelper;
import tv.tok.user.UserDatabaseHelper;

public class TokTvContentProvider extends ContentProvider {

	private UserDatabaseHelper usersHelper;
	private ChatDatabaseHelper chatsHelper;

	@Override
	public boolean onCreate() {
		Context context = getContext();
		// Returns true even when it skips setup, which keeps the provider registered. Below Jelly
		// Bean or outside the main process both helpers stay null, so getDatabaseHelper returns
		// null and every request fails with the invalid-database exception.
		if (!AppGlobals.isJellyBeanOrNewer() || !AppGlobals.isMainProcess(context)) {
			return true;
		}
		usersHelper = new UserDatabaseHelper(context);
		chatsHelper = new ChatDatabaseHelper(context);
		return true;
	}

	@Override
	public Cursor query(@NonNull Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		SQLiteOpenHelper helper = getDatabaseHelper(segments);
		if (helper == null) {
			throw new RuntimeException("invalid uri (missing or invalid database)");
		}
		String table = getTableName(segments);
		if (table == null) {
			throw new RuntimeException("invalid uri (missing table)");
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor;
		// With ?count=true the caller's projection is replaced by a single count(*) column, and
		// the selection and sort order are still applied. This cursor gets no notification uri.
		if (uri.getBooleanQueryParameter("count", false)) {
			cursor = db.query(table, new String[] {"count(*)"}, selection, selectionArgs, null, null, sortOrder);
		} else {
			cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
			try {
				// Registering the uri lets observers of this cursor be notified when insert,
				// update or delete later call notifyChange on the same uri; any failure here is
				// ignored and the cursor is still returned.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			} catch (Throwable ignore) { }
		}
		return cursor;
	}

	@Override
	public Uri insert(@NonNull Uri uri, ContentValues values) {
		List<String> segments = uri.getPathSegments();
		SQLiteOpenHelper helper = getDatabaseHelper(segments);
		if (helper == null) {
			throw new RuntimeException("invalid uri (missing or invalid database)");
		}
		String table = getTableName(segments);
		if (table == null) {
			throw new RuntimeException("invalid uri (missing table)");
		}
		// SQLiteDatabase.insert reports failure as -1 rather than throwing, so the failure is
		// turned into an exception here.
		long id = helper.getWritableDatabase().insert(table, null, values);
		if (id == -1){
			throw new SQLException("Failed to insert row");
		}
		try {
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Throwable ignore) { }
		// The new row id is appended to the request uri, e.g. a uri ending in chats/t with id 42
		// becomes one ending in chats/t/42.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(@NonNull Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		SQLiteOpenHelper helper = getDatabaseHelper(segments);
		if (helper == null) {
			throw new RuntimeException("invalid uri (missing or invalid database)");
		}
		String table = getTableName(segments);
		if (table == null) {
			throw new RuntimeException("invalid uri (missing table)");
		}
		// Observers are notified even when no row matched and affected is 0.
		int affected = helper.getWritableDatabase().update(table, values, selection, selectionArgs);
		try {
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Throwable ignore) { }
		return affected;
	}

	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		List<String> segments = uri.getPathSegments();
		SQLiteOpenHelper helper = getDatabaseHelper(segments);
		if (helper == null) {
			throw new RuntimeException("invalid uri (missing or invalid database)");
		}
		String table = getTableName(segments);
		if (table == null) {
			throw new RuntimeException("invalid uri (missing table)");
		}
		int deleted = helper.getWritableDatabase().delete(table, selection, selectionArgs);
		try {
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Throwable ignore) { }
		return deleted;
	}

	@Override
	public String getType(@NonNull Uri uri) {
		// No MIME type is reported for any uri.
		return null;
	}

	/**
	 * An empty or null segment list and any first segment other than users or chats give null,
	 * which the callers turn into an exception.
	 */
	public SQLiteOpenHelper getDatabaseHelper(List<String> segments) {
		if (segments != null && segments.size() > 0) {
			switch (segments.get(0)) {
				case "users":
					return usersHelper;
				case "chats":
					return chatsHelper;
			}
		}
		return null;
	}

	/**
	 * Only the second segment is used and later segments are ignored, so the uri returned by
	 * insert (chats/t/42) still resolves to table t.
	 */
	public String getTableName(List<String> segments) {
		if (segments != null && segments.size() > 1) {
			return segments.get(1);
		}
		return null;
	}
}
