/*
 * Opens the ad_download.db file at schema version 1 and creates the records table, with an
 * autoincrement id, on first open.
 */
package com.veltatra.client.ads.internals.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that holds the "records" table of DownloadDatabase.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        // Raising this version runs onUpgrade, which drops and recreates the table, so every
        // stored row is lost.
        super(context, "ad_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column has a default value or a NOT NULL rule.
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, init_state INTEGER, init_time INTEGER,"
                + " apkName TEXT, video_key TEXT, act_url TEXT, install_url TEXT, download_complete TEXT, install_begin TEXT,"
                + " uninstall_url TEXT, current_state INTEGER, current_time INTEGER, pre_state INTEGER, pre_time INTEGER,"
                + " download_id INTEGER, pkg TEXT, download_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS records");
        onCreate(db);
    }
}
