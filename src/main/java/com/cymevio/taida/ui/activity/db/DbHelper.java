package com.cymevio.taida.ui.activity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. Table homeinfo keeps the home page data as serialized blobs (see
 * HomeinfoService).
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "club.db";
    private static final int DB_VERSION = 1;

    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * One helper for the whole process, built on the application context.
     */
    public static synchronized DbHelper getInstens(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists homeinfo (id integer primary key autoincrement, classtabledata blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 首页缓存可以重建
        db.execSQL("drop table if exists homeinfo");
        onCreate(db);
    }
}
