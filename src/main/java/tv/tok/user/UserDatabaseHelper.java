/*
 * Opens the SQLite database that caches users, with one file per environment id and schema version
 * 2. onCreate builds the users table and its indexes; onUpgrade brings version 1 files up to date
 * by adding the type column.
 */
package tv.tok.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.tok.TokTvEnvironment;

public class UserDatabaseHelper extends SQLiteOpenHelper {

	public UserDatabaseHelper(final Context context) {
		// The file name embeds the environment id, so each environment keeps separate data;
		// version 2 must match the migration steps in onUpgrade.
		super(context, "toktv_users_" + TokTvEnvironment.getInstance(context).getId() + ".db", null, 2);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {

		db.execSQL("CREATE TABLE users (" +
				"_id INTEGER PRIMARY KEY," +
				"jid TEXT," +
				"type TEXT," +
				"profile_ts INTEGER," +
				"profile_firstname TEXT," +
				"profile_lastname TEXT," +
				"profile_nickname TEXT," +
				"profile_displayname_short TEXT," +
				"profile_displayname_long TEXT," +
				"profile_picture_url TEXT," +
				"profile_picture_path TEXT," +
				"friend_status INTEGER," +
				"friend_online INTEGER," +
				"capabilities TEXT" +
				")");
		// These indexes suit lookups by jid and queries that filter on friend_status, optionally
		// friend_online, ordered by profile_displayname_long.
		db.execSQL("CREATE INDEX users_jid_idx ON users (jid)");
		db.execSQL("CREATE INDEX users_friend_status_idx ON users (friend_status)");
		db.execSQL("CREATE INDEX users_friend_status_profile_displayname_long_idx ON users " +
				"(friend_status, profile_displayname_long)");
		db.execSQL("CREATE INDEX users_friend_status_friend_online_profile_displayname_long_idx ON users " +
				"(friend_status, friend_online, profile_displayname_long)");

	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// A version 1 file has no type column; new files get it from onCreate.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE users ADD COLUMN type TEXT");
			// Every existing row gets type 'U', and its picture URL and path are cleared.
			db.execSQL("UPDATE users SET type = 'U', profile_picture_url = NULL, profile_picture_path = NULL");
		}
	}
}
