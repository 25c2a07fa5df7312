/*
 * Persists downloads in SQLite so an interrupted one can resume. There is one row per url with its
 * save location and total size, and one row per segment keyed by owner id and index. The class is
 * a process-wide singleton whose methods synchronize on it, so writes from runnable threads and
 * from the task thread never interleave through it.
 */
package com.veltatra.client.ads.internals.download.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltatra.client.ads.internals.download.store.DownloadRecordStore;
import com.veltatra.client.ads.internals.download.store.DownloadTaskStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores custom downloads (keyed by url) and their segments (grouped by task key) for resume.
 */
public class DownloadStore extends SQLiteOpenHelper implements DownloadRecordStore, DownloadTaskStore {

    private static DownloadStore instance;

    /**
     * Keeps only the application context, so the singleton does not hold on to an activity.
     */
    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStore(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadStore(Context context) {
        super(context, "ad_fdm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download_info (url TEXT PRIMARY KEY, save_dir TEXT, file_name TEXT, total_size INTEGER)");
        db.execSQL("CREATE TABLE download_segment (owner_id TEXT, idx INTEGER, start INTEGER, end_pos INTEGER,"
                + " current INTEGER, PRIMARY KEY (owner_id, idx))");
    }

    /**
     * Any version change drops both tables, losing all resume state, and recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS download_info");
        db.execSQL("DROP TABLE IF EXISTS download_segment");
        onCreate(db);
    }

    @Override
    public synchronized void insert(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("url", info.url);
        cv.put("save_dir", info.saveDir);
        cv.put("file_name", info.fileName);
        cv.put("total_size", info.totalSize);
        // CONFLICT_REPLACE turns a second insert for the same url into an overwrite, so insert
        // also serves as save.
        getWritableDatabase().insertWithOnConflict("download_info", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void removeByUrl(String url) {
        getWritableDatabase().delete("download_info", "url=?", new String[]{url});
    }

    @Override
    public DownloadInfo findByUrl(String url) {
        return queryInfo("url=?", url);
    }

    @Override
    public DownloadInfo findByFileName(String fileName) {
        return queryInfo("file_name=?", fileName);
    }

    /**
     * Not synchronized itself; the two removals each take the lock on their own, so another call
     * can run between them.
     */
    @Override
    public void delete(DownloadInfo info) {
        removeByUrl(info.url);
        deleteGroup(info.taskKey);
    }

    /**
     * Returns the first matching row or null. Only four columns exist, so headers and listener
     * come back null and segments empty.
     */
    private synchronized DownloadInfo queryInfo(String where, String arg) {
        try (Cursor c = getReadableDatabase().query("download_info", new String[]{"url", "save_dir", "file_name", "total_size"},
                where, new String[]{arg}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            DownloadInfo info = new DownloadInfo();
            // taskKey is not stored, so a loaded record uses its url as key; its segment rows must
            // be owned by the url for listByGroup to find them.
            info.url = info.taskKey = c.getString(0);
            info.saveDir = c.getString(1);
            info.fileName = c.getString(2);
            info.totalSize = c.getLong(3);
            return info;
        }
    }

    @Override
    public synchronized void deleteGroup(String ownerId) {
        getWritableDatabase().delete("download_segment", "owner_id=?", new String[]{ownerId});
    }

    @Override
    public synchronized void clearGroup(String ownerId) {
        // Rewinds every segment of the group to its start and keeps the rows, so the same split
        // serves a fresh download.
        getWritableDatabase().execSQL("UPDATE download_segment SET current=start WHERE owner_id=?", new Object[]{ownerId});
    }

    @Override
    public synchronized List<DownloadSegment> listByGroup(String ownerId) {
        List<DownloadSegment> list = new ArrayList<DownloadSegment>();
        try (Cursor c = getReadableDatabase().query("download_segment", new String[]{"idx", "start", "end_pos", "current"},
                "owner_id=?", new String[]{ownerId}, null, null, "idx")) {
            while (c.moveToNext()) {
                list.add(new DownloadSegment(ownerId, c.getInt(0), c.getLong(1), c.getLong(2), c.getLong(3)));
            }
        }
        return list;
    }

    @Override
    public synchronized void insertSubTask(DownloadSegment segment) {
        ContentValues cv = new ContentValues();
        cv.put("owner_id", segment.ownerId);
        cv.put("idx", segment.index);
        cv.put("start", segment.start);
        cv.put("end_pos", segment.end);
        cv.put("current", segment.current);
        // Replaces any row with the same (owner_id, idx), so DownloadRunnable can call this
        // repeatedly as current advances.
        getWritableDatabase().insertWithOnConflict("download_segment", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void deleteSubTask(DownloadSegment segment) {
        getWritableDatabase().delete("download_segment", "owner_id=? AND idx=?",
                new String[]{segment.ownerId, String.valueOf(segment.index)});
    }
}
