/*
 * Stores download records in the SQLite table records through a database opened once at
 * construction from DownloadDbHelper. insert maps a DownloadRecord's fields to columns. Each
 * finder passes a selection with one placeholder to query, which caches column indexes into the
 * shared index fields and then builds one record per row with readRecord. updateState first reads
 * the row through findById so that the old current state and time can move into pre_state and
 * pre_time. Public methods are synchronized on the instance, and every shown caller of query holds
 * that lock while the index fields are set and read.
 */
package com.veltatra.client.ads.internals.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.veltatra.client.ads.internals.utils.Closer;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {

	private SQLiteDatabase database;

	// column indexes of the last queried cursor
	private int idIndex;
	private int videoKeyIndex;
	private int initStateIndex;
	private int initTimeIndex;
	private int downloadIdIndex;
	private int pkgIndex;
	private int actUrlIndex;
	private int installUrlIndex;
	private int downloadCompleteIndex;
	private int installBeginIndex;
	private int uninstallUrlIndex;
	private int preStateIndex;
	private int preTimeIndex;
	private int currentStateIndex;
	private int currentTimeIndex;
	private int downloadUrlIndex;
	private int apkNameIndex;

	/**
	 * Uses the application context for the helper. If opening the writable database throws
	 * SQLiteException, the error is logged and database stays null.
	 */
	public DownloadDatabase(Context context) {
		DownloadDbHelper helper = new DownloadDbHelper(context.getApplicationContext());
		try {
			database = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			Logger.error("DbManager ", e);
			e.printStackTrace();
		}
	}

	/**
	 * 创建下载任务
	 * @param downloadRecord
	 */
	public synchronized int insert(DownloadRecord downloadRecord) {
		long timeStamp = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("init_state", downloadRecord.state);
		cv.put("init_time", timeStamp);
		cv.put("apkName", downloadRecord.apkName);
		cv.put("video_key", downloadRecord.adKey);
		cv.put("act_url", downloadRecord.actUrl);
		cv.put("install_url", downloadRecord.installUrls);
		cv.put("download_complete", downloadRecord.downloadUrls);
		cv.put("install_begin", downloadRecord.startInstallUrls);
		cv.put("uninstall_url", downloadRecord.uninstallUrls);
		cv.put("current_state", downloadRecord.state);
		cv.put("current_time", timeStamp);
		cv.put("pre_state", downloadRecord.preState);
		cv.put("pre_time", downloadRecord.preTime);
		cv.put("download_id", downloadRecord.systemDownloadId);
		cv.put("pkg", downloadRecord.packageName);
		cv.put("download_url", downloadRecord.downloadUrl);
		return (int) database.insertOrThrow("records", null, cv);
	}

	private void cacheColumnIndexes(Cursor cursor){
		idIndex = cursor.getColumnIndex("id");
		videoKeyIndex = cursor.getColumnIndex("video_key");
		initStateIndex = cursor.getColumnIndex("init_state");
		initTimeIndex = cursor.getColumnIndex("init_time");
		downloadIdIndex = cursor.getColumnIndex("download_id");
		pkgIndex = cursor.getColumnIndex("pkg");
		actUrlIndex = cursor.getColumnIndex("act_url");
		installUrlIndex = cursor.getColumnIndex("install_url");
		downloadCompleteIndex = cursor.getColumnIndex("download_complete");
		installBeginIndex = cursor.getColumnIndex("install_begin");
		uninstallUrlIndex = cursor.getColumnIndex("uninstall_url");
		preStateIndex = cursor.getColumnIndex("pre_state");
		preTimeIndex = cursor.getColumnIndex("pre_time");
		currentStateIndex= cursor.getColumnIndex("current_state");
		currentTimeIndex = cursor.getColumnIndex("current_time");
		downloadUrlIndex = cursor.getColumnIndex("download_url");
		apkNameIndex = cursor.getColumnIndex("apkName");
	}

	/**
	 * Converts each parameter with toString to build the selection arguments, so findById(5)
	 * passes the string 5 for id=?. Column indexes are cached before the loop because readRecord
	 * uses them for every row, and the cursor is closed in finally even if reading throws.
	 */
	protected List<DownloadRecord> query(String sql, Object... params) {
		if (params.length == 0) {
			params = null;
		}
		assert params != null;
		String[] tempParams = new String[params.length];
		for (int i = 0; i < tempParams.length; i++) {
			tempParams[i] = params[i].toString();
		}
		Cursor cursor = database.query("records", null, sql, tempParams, null, null,
				null);
		try {

			 cacheColumnIndexes(cursor);
			List<DownloadRecord> downloadRecords = new ArrayList<DownloadRecord>();
			while (cursor.moveToNext()) {
				downloadRecords.add(readRecord(cursor));
			}
			return downloadRecords;
		} finally {
			Closer.closeQuietly(cursor);
		}
	}

	public synchronized List<DownloadRecord> findByPkg(String pkg) {
		return query("pkg=?", pkg);
	}

	public synchronized List<DownloadRecord> findByDownloadUrl(String downloadUrl) {
		return query("download_url=?", downloadUrl);
	}

	public synchronized List<DownloadRecord> findByVideoKey(String videoKey) {
		return query("video_key=?", videoKey);
	}

	private synchronized DownloadRecord findById(int id) {
		List<DownloadRecord> list = query("id=?", id);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Depends on the index fields set by cacheColumnIndexes for this same cursor. State and time
	 * come from the current_state and current_time columns; the init columns are not read back.
	 */
	private DownloadRecord readRecord(Cursor c) {
		DownloadRecord r = new DownloadRecord();
		r.id = c.getInt(idIndex);
		r.adKey = c.getString(videoKeyIndex);
		r.packageName = c.getString(pkgIndex);
		r.actUrl = c.getString(actUrlIndex);
		r.installUrls = c.getString(installUrlIndex);
		r.uninstallUrls = c.getString(uninstallUrlIndex);
		r.startInstallUrls = c.getString(installBeginIndex);
		r.downloadUrls = c.getString(downloadCompleteIndex);
		r.state = c.getInt(currentStateIndex);
		r.currentTime = c.getLong(currentTimeIndex);
		r.downloadUrl = c.getString(downloadUrlIndex);
		r.apkName = c.getString(apkNameIndex);
		r.preState = c.getInt(preStateIndex);
		r.preTime = c.getLong(preTimeIndex);
		// When download_id is NULL, the record keeps its default systemDownloadId (null).
		if (!c.isNull(downloadIdIndex)) {
			r.systemDownloadId = c.getLong(downloadIdIndex);
		}
		return r;
	}

	/**
	 * Matches rows whose current_state bits all lie within the given mask. With mask 6, a row in
	 * state 2 matches since 2&6 is 2, a row in state 1 does not since 1&6 is 0, and state 0 always
	 * matches.
	 */
	public synchronized List<DownloadRecord> findByState(long state) {
		return query("current_state&?=current_state", state);
	}

	/**
	 * Returns the first matching row, or null when no row has this download id.
	 */
	public synchronized DownloadRecord findByDownloadId(long downloadId) {
		List<DownloadRecord> list = query("download_id=?", downloadId);
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * Deleting an id that has no row changes nothing.
	 */
	public synchronized void deleteById(int id) {
		database.delete("records", "id=?", new String[] { id + "" });
	}

	/**
	 * Moves the current state to the previous state and stores the new one.
	 *
	 * @param id
	 * @param newState
	 */
	public synchronized void updateState(int id, long newState) {
		// For example, a row in state 2 since time T, updated to 4, ends with pre_state 2,
		// pre_time T, current_state 4 and the current time. An unknown id leaves the table
		// unchanged. Calling the synchronized findById re-enters the lock already held here.
		DownloadRecord current = findById(id);
		if (current != null) {
			ContentValues cv = new ContentValues();
			cv.put("current_state", newState);
			cv.put("current_time", System.currentTimeMillis());
			cv.put("pre_state", current.state);
			cv.put("pre_time", current.currentTime);
			database.update("records", cv, "id=?", new String[] { id + "" });
		}
	}
}
