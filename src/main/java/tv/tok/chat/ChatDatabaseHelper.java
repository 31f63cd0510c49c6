/*
 * Creates and migrates the SQLite database for chats, group members, messages and per-message
 * markers, with one database file per environment id. onCreate builds the version-3 schema
 * directly. onUpgrade applies the steps from older versions in order, so both paths must end with
 * the same tables and columns.
 */
package tv.tok.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.tok.AppGlobals;
import tv.tok.TokTvEnvironment;

public class ChatDatabaseHelper extends SQLiteOpenHelper {


  public ChatDatabaseHelper(Context ctx) {
    // The environment id in the file name keeps each environment's data in a separate database.
    // The version 3 must be raised whenever the schema changes, and a matching step must be added
    // to onUpgrade.
    super(ctx, "toktv_chats_" + TokTvEnvironment.getInstance(ctx).getId() + ".db", null, 3);
  }


  @Override
  public void onCreate(SQLiteDatabase db) {

    db.execSQL(
      "CREATE TABLE chats (" +
        "_id INTEGER PRIMARY KEY," +
        "type INTEGER," +
        "user_id TEXT," +
        "group_id TEXT," +
        "group_subject TEXT," +
        "picture_url TEXT," +
        "picture_path TEXT," +
        "group_password TEXT," +
        "group_left INTEGER," +
        "ts INTEGER," +
        "messages INTEGER," +
        "unread INTEGER," +
        "lm_ts INTEGER" +
      ")"
    );

    db.execSQL("CREATE INDEX chats_user_id_idx ON chats (user_id)");
    db.execSQL("CREATE INDEX chats_group_id_idx ON chats (group_id)");

    db.execSQL(
      "CREATE TABLE group_chat_members (" +
        "_id INTEGER PRIMARY KEY," +
        "chat_id INTEGER," +
        "user_id TEXT," +
        "role INTEGER" +
      ")"
    );

    db.execSQL("CREATE INDEX group_chat_members_chat_id_idx ON group_chat_members (chat_id)");
    db.execSQL("CREATE INDEX group_chat_members_chat_id_user_id_idx ON group_chat_members (chat_id, user_id)");

    db.execSQL(
      "CREATE TABLE messages (" +
        "_id INTEGER PRIMARY KEY," +
        "pid TEXT," +
        "chat_id INTEGER," +
        "direction INTEGER," +
        "user_id TEXT," +
        "ts INTEGER," +
        "status INTEGER," +
        "delivery INTEGER," +
        "recipients_c INTEGER," +
        "type INTEGER," +
        "content TEXT" +
      ")"
    );

    db.execSQL("CREATE INDEX messages_chat_id_idx ON messages (chat_id)");
    db.execSQL("CREATE INDEX messages_pid_idx ON messages (pid)");

    db.execSQL(
      "CREATE TABLE message_markers (" +
        "_id INTEGER PRIMARY KEY," +
        "message_id INTEGER," +
        "type INTEGER," +
        "user_id TEXT," +
        "ts INTEGER" +
      ")"
    );

    db.execSQL("CREATE INDEX message_markers_message_id_idx ON message_markers (message_id)");

  }


  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    // These steps are separate ifs, not else-ifs, so a version 1 database runs the version 2 step
    // and then the version 3 step.
    if(oldVersion < 2) {

      // @ and host appended to participant raw JID in chat members table

      String xmppHost = TokTvEnvironment.getInstance(AppGlobals.appContext).getXmppHost();

      // Appends "@" and the current environment's XMPP host to every member id. Running it again
      // would append the host a second time, so it must run only once per database.
      db.execSQL("UPDATE group_chat_members SET user_id = user_id || '@" + xmppHost + "'");

    }


    if(oldVersion < 3) {

      db.execSQL("ALTER TABLE messages ADD COLUMN delivery");
      db.execSQL("ALTER TABLE messages ADD COLUMN recipients_c");

      // Existing rows get a delivery value chosen by direction and a recipients counter of zero,
      // so old messages have no nulls in the new columns.
      db.execSQL("UPDATE messages SET delivery = 0 WHERE direction = 2");
      db.execSQL("UPDATE messages SET delivery = 4 WHERE direction = 1");

      db.execSQL("UPDATE messages SET recipients_c = 0");

      // Must stay identical to the message_markers definition in onCreate, because databases older
      // than version 3 do not have this table.
      db.execSQL(
        "CREATE TABLE message_markers (" +
          "_id INTEGER PRIMARY KEY," +
          "message_id INTEGER," +
          "type INTEGER," +
          "user_id TEXT," +
          "ts INTEGER" +
        ")"
      );

      db.execSQL("CREATE INDEX message_markers_message_id_idx ON message_markers (message_id)");

    }

  }



}
