/*
 * Takes download requests by url and checks them, then reuses a paused or stored DownloadInfo when
 * one exists. It hands a fresh DownloadTask to TaskPool.dispatch, which either runs the task on
 * the short executor or queues it. pauseTask moves a task from running to paused and calls
 * startNext, which promotes the oldest waiting task. Network changes pause running tasks on no
 * network or mobile data, and dispatch paused ones again on Wi-Fi. DownloadStore holds the info
 * and segments that restoreTask, delete, isDownloaded and isComplete read.
 */
package com.veltatra.client.ads.internals.download.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.download.DownloadHeader;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps tasks in running, paused and waiting sets, all keyed by url. At most
 * maxConcurrentTasks run at once; the rest wait.
 */
public final class CustomDownloadManager implements GlobleNetMonitor.NetworkListener {

	private static final String TAG = CustomDownloadManager.class.getSimpleName();

	/**
	 * Built lazily inside the synchronized getInstance, so only one manager exists per process.
	 */
	private static CustomDownloadManager instance;
	/**
	 * Static and set from the context given to the first getInstance call; it serves the cache
	 * directory, the network check and every DownloadStore lookup.
	 */
	private static Context appContext;
	/**
	 * Static and read by dispatch on every call, so it caps the running map for the whole process.
	 */
	private static  int maxConcurrentTasks= 2;
	private final TaskPool taskPool;

	public static synchronized CustomDownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new CustomDownloadManager(context);
		}
		return instance;
	}

	private CustomDownloadManager(Context context) {
		appContext = context;
		taskPool = new TaskPool();
		// The connectivity receiver is registered on the application context once, when the
		// singleton is built.
		context.getApplicationContext().registerReceiver(new GlobleNetMonitor(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}


	public void enqueue(String url, String saveDir, String name, List<DownloadHeader> headers,
						final CustomDownloadListener listener) {

		// Rejects an empty url, no network, and a url that is already running or waiting. A paused
		// url passes and is reused below.
		if (!canDownload(url, listener)) {
			return;
		}

		DownloadTask task;
		DownloadInfo info;
		// A paused or stored task is reused so its save dir, file name and segments carry over.
		task = restoreTask(url);
		if (task == null) {
			info = new DownloadInfo();
			info.url = url;
			// The task key is the url; every pool map is keyed by it.
			info.taskKey = url;
			// An empty saveDir falls back to the app's cache directory.
			info.saveDir = TextUtils.isEmpty(saveDir) ? appContext.getCacheDir().getAbsolutePath() : saveDir;
			info.fileName = name;
		} else {
			info = task.getInfo();
		}

		// The downloaded size restarts at 0 even for a restored task, while its segments are kept.
		info.downloadedSize = 0;
		// Headers are rebuilt on every enqueue from the caller's list together with the info.
		info.netHeaders = NetUtils.requestHeaders(headers, info);

		// A null listener leaves a restored info's earlier listener and notifyListener flag in
		// place.
		if (listener != null) {
			info.notifyListener = true;
			info.listener = listener;
		}
		// A new task object is always built, even for a restored task. Dispatch then starts it or
		// queues it.
		task = taskPool.createTask(appContext, CustomDownloadManager.this, info);
		taskPool.dispatch(task);
	}

	/**
	 * Pause the task.
	 *
	 * @param url the unique url, must be not null.
	 */
	public void pause(String url) {

		// An empty string is rejected the same way as null.
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("url not be null.");
		}
		// Only running tasks are paused here. The task is not moved out of the running map.
		DownloadTask task = taskPool.getRunningTasks().get(url);
		if (task != null) {
			task.pause();
		}

	}
	/**
	 * Remove the tasks.
	 *
	 * @param url the unique url.
	 */
	public void delete(String url) {

		// Tasks are stopped before the file and the stored records are removed.
		removeAll(url);
		// The stored info is read before removeRecord erases it, since its save dir and file name
		// locate the file.
		DownloadInfo info = DownloadStore.getInstance(appContext).findByUrl(url);
		if (info != null) {
			deleteLocalFile(info.saveDir, info.fileName);
		}
		removeRecord(url);
	}

	private void removeRecord(String taskKey) {

		// Both the info row and the segment group are keyed by the same url.
		DownloadStore.getInstance(appContext).removeByUrl(taskKey);
		DownloadStore.getInstance(appContext).deleteGroup(taskKey);
	}

	/**
	 * Remove file.
	 *
	 * @param saveDir  the save directory, must be not null.
	 * @param fileName the file name; if empty, the save directory itself is removed.
	 */
	private void deleteLocalFile(String saveDir, String fileName) {

		try {
			File localFile;
			// An empty file name means the save directory itself is the target.
			if (TextUtils.isEmpty(fileName)) {
				localFile = new File(saveDir);
			} else {
				localFile = new File(saveDir, fileName);
			}
			if (localFile.exists()) {
				// The boolean from delete is not checked, and File.delete removes a directory only
				// when it is empty.
				localFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("delete local file error.", e);
		}
	}

	private void removeAll(String url) {

		// Running is handled first, so the active task is paused before its queued and paused
		// entries are dropped.
		cancelRunning(url);
		removeWaiting(url);
		removePaused(url);
	}

	private void removeWaiting(String url) {

		// Iterating a Collections.synchronizedList needs the caller to hold the list's own lock,
		// which add and remove also take, so the list cannot change mid-loop.
		synchronized (taskPool.getWaitingTasks()) {
			for (Iterator<DownloadTask> it = taskPool.getWaitingTasks().iterator(); it.hasNext();) {
				DownloadTask task = it.next();
				// Tasks without info are skipped. Removal goes through the iterator so the loop can
				// keep going.
				if (task.getInfo() != null && task.getInfo().taskKey.equals(url)) {
					it.remove();
				}
			}
		}
	}

	private void removePaused(String url) {

		DownloadTask task = taskPool.getPausedTasks().get(url);
		if (task != null) {
			taskPool.getPausedTasks().remove(url);
		}
	}

	/**
	 * @param url Removes the task from running pool.
	 */
	void cancelRunning(String url) {

		DownloadTask task = taskPool.getRunningTasks().get(url);
		if (task != null) {
			// The task is taken out of running before it is paused. Unlike pauseTask, it is not
			// put into the paused map.
			taskPool.getRunningTasks().remove(url);
			task.pause();
		}
	}

	/**
	 * Checks whether the task is active.
	 *
	 * @param taskKey
	 * @return true, if the task is running or waiting.
	 */
	public boolean isActive(String taskKey) {

		boolean active = false;
		// Running (0) and waiting (2) count as active; paused (1) and none (4) do not.
		switch (getState(taskKey)) {
		case 0:
		case 2:
			active = true;
			break;
		}
		return active;
	}

	// 0 running, 1 paused, 2 waiting, 4 none
	public int getState(String taskKey) {

		// Checked in this order, so a key found in several sets reports the first one.
		return taskPool.getRunningTasks().containsKey(taskKey) ? 0 : taskPool.getPausedTasks().
				containsKey(taskKey) ? 1 : isWaiting(taskKey) ? 2 : 4;

	}
	CustomDownloadManager pauseTask(String url) {

		// Locks the manager, the same monitor startNext holds, so the check and the move between
		// maps happen as one step against other pauseTask and startNext calls; startNext runs
		// after the block, once the slot is free.
		synchronized (this) {
			if (taskPool.getRunningTasks().containsKey(url)) {
				taskPool.getRunningTasks().get(url).pause();
				// Moves the task from running to paused. startNext then fills the freed slot.
				taskPool.getPausedTasks().put(url, taskPool.getRunningTasks().remove(url));
			}
		}
		startNext();
		// Returns the manager itself so calls can be chained.
		return this;
	}


	/**
	 * Try start next task from pool.
	 *
	 * @return DownloadManager
	 */
	synchronized CustomDownloadManager startNext() {

		// Example: with waiting [A, B] and one free slot, A starts; if the running map is still
		// full, dispatch appends A after B, so the queue rotates.
		if ((!taskPool.getWaitingTasks().isEmpty())) {
			// Starts only the oldest waiting task, one per call.
			taskPool.dispatch(taskPool.getWaitingTasks().remove(0));
		}
		return this;
	}

	/**
	 * Executes the {@code runnable}
	 *
	 * @return DownloadManager
	 */
	CustomDownloadManager executeRunnable(DownloadRunnable runnable) {

		// Runs on the long executor, apart from the short one that runs download tasks.
		DownloadExecutors.getInstance().getLongExecutor().execute(runnable);
		return this;
	}
	/**
	 * Checks whether the {@code url} can be downloaded.
	 *
	 * @param url
	 * @param listener
	 * @return true, if the url can be downloaded.
	 */
	private boolean canDownload(String url, CustomDownloadListener listener) {

		// Error codes: 2 for an empty url, 0 for no network, 101 for a url already running or
		// waiting.
		boolean downloadable = false;
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.onError(2, "Url can not be null.");
			}
		} else if (!NetworkUtils.isConnected(appContext)) {
			if (listener != null) {
				listener.onError(0, "Network is not available.");
			}
		} else if (taskPool.getRunningTasks().containsKey(url)) {
			if (listener != null) {
				listener.onError(101, url + " is downloading.");
			}
		} else if (isWaiting(url)) {
			if (listener != null) {
				listener.onError(101, url + " is waiting.");
			}
		} else {
			// Paused and stored urls reach this branch and are reused by restoreTask.
			downloadable = true;
		}
		return downloadable;
	}

	/**
	 * Restores a paused or stored task for the url.
	 *
	 * @param url
	 * @return the task, or null if none is known.
	 */
	private DownloadTask restoreTask(String url) {

		DownloadTask task = null;
		// A paused task is taken out of the paused map here, so after enqueue only the running or
		// waiting set holds the url.
		if (taskPool.getPausedTasks().containsKey(url)) {
			task = taskPool.getPausedTasks().remove(url);
		} else {
			// Without a paused task, the info and segment group stored under the url rebuild one.
			DownloadInfo info = DownloadStore.getInstance(appContext).findByUrl(url);
			if (info != null) {
				// Stored segments replace whatever the info held before.
				info.segments.clear();
				List<DownloadSegment> list = DownloadStore.getInstance(appContext).listByGroup(url);
				if (!list.isEmpty()) {
					info.segments.addAll(list);
				}
				task = taskPool.createTask(appContext, CustomDownloadManager.this, info);
			}
		}
		// A task is resumed only when its local file already exists.
		if (task != null && isFileExists(task)) {
			task.resume();
		}

		return task;
	}

	// Whether the task's local file already exists.
	private boolean isFileExists(DownloadTask task) {

		File localFile;
		// Same rule as deleteLocalFile: an empty file name makes the save dir itself the file
		// checked.
		if (TextUtils.isEmpty(task.getInfo().fileName)) {
			localFile = new File(task.getInfo().saveDir);
		} else {
			localFile = new File(task.getInfo().saveDir, task.getInfo().fileName);
		}
		return localFile.exists();
	}

	public boolean isDownloaded(String url) {

		DownloadInfo downloadInfo = DownloadStore.getInstance(appContext).findByUrl(url);
		// True when the stored info's file exists on disk, complete or not.
		return null!=downloadInfo && !TextUtils.isEmpty(downloadInfo.saveDir) &&
				!TextUtils.isEmpty(downloadInfo.fileName) && new File(downloadInfo.saveDir, downloadInfo.fileName).exists();
	}

	public boolean isComplete(String url) {

		DownloadInfo downloadInfo = DownloadStore.getInstance(appContext).findByUrl(url);
		if (null != downloadInfo && !TextUtils.isEmpty(downloadInfo.saveDir) &&
				!TextUtils.isEmpty(downloadInfo.fileName)) {
			// Example: with a stored totalSize of 1000, a file of 1000 bytes is complete and one
			// of 600 is not.
			File file = new File(downloadInfo.saveDir, downloadInfo.fileName);
			// Complete when the file length equals the stored total size. A missing file has
			// length 0.
			return file != null&&file.length()==downloadInfo.totalSize;
		}else {
			return false;
		}
	}

	public boolean isWaiting(String taskKey) {

		boolean waiting = false;
		// Holds the list lock for the scan, as removeWaiting does; the scan is linear in the
		// number of waiting tasks.
		synchronized (taskPool.getWaitingTasks()) {
			for (Iterator<DownloadTask> it = taskPool.getWaitingTasks().iterator(); it.hasNext();) {
				DownloadTask task = it.next();
				if (task.getInfo().taskKey.equals(taskKey)) {
					waiting = true;
					break;
				}
			}
		}
		return waiting;
	}

	@Override
	public void onNetworkChanged(GlobleNetMonitor.NetType netType) {
		// The branches cover no network, mobile data and Wi-Fi; other types change nothing.
		switch (netType) {
			case NET_NO:
				// pause leaves each task in the running map, so this loop does not change the map
				// it walks; error code 0 goes only to tasks with notifyListener set.
				for (DownloadTask task : taskPool.getRunningTasks().values()) {
					DownloadInfo info = task.getInfo();
					if (info.notifyListener){
						info.listener.onError(0, "网络中断，暂停下载");
					}
					pause(info.taskKey);
				}

				break;
			case NET_2G:
			case NET_3G:
			case NET_4G:
				// On 2G, 3G or 4G, every running task is paused the same way but reported with
				// code 5.
				for (DownloadTask task : taskPool.getRunningTasks().values()) {
					DownloadInfo info = task.getInfo();
					if (info.notifyListener) {
						info.listener.onError(5, "暂停下载");
					}
					pause(info.taskKey);
				}
				break;
			case NET_WIFI:
				Map<String, DownloadTask> pausedTasks = taskPool.getPausedTasks();
				// ConcurrentHashMap iterators tolerate removal while looping.
				for (DownloadTask task : pausedTasks.values()) {
					// values().remove drops the first entry mapped to this task. resume runs
					// before dispatch, which may start the task or queue it when two are already
					// running.
					pausedTasks.values().remove(task);
					task.resume();
					taskPool.dispatch(task);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Pool for running, paused, waiting task.
	 */
	private static class TaskPool {

		/**
		 * Running and paused are concurrent maps, and waiting is a synchronized list, so several
		 * threads can use them.
		 */
		private final ConcurrentHashMap<String, DownloadTask> runningTasks;
		private final ConcurrentHashMap<String, DownloadTask> pausedTasks;
		/**
		 * Kept in insertion order: dispatch appends and startNext takes index 0.
		 */
		private final List<DownloadTask> waitingTasks;

		public TaskPool() {

			runningTasks = new ConcurrentHashMap<String, DownloadTask>();
			pausedTasks = new ConcurrentHashMap<String, DownloadTask>();
			waitingTasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
		}

		/**
		 * @return the waitingTasks
		 */
		public List<DownloadTask> getWaitingTasks() {

			return waitingTasks;
		}

		/**
		 * @return the pausedTasks
		 */
		public Map<String, DownloadTask> getPausedTasks() {

			return pausedTasks;
		}

		/**
		 * @return the runningTasks
		 */
		public Map<String, DownloadTask> getRunningTasks() {

			return runningTasks;
		}

		/**
		 * Create a new task.
		 *
		 * @param context
		 * @param manager
		 * @param info
		 * @return
		 */
		public DownloadTask createTask(Context context, CustomDownloadManager manager, DownloadInfo info) {

			// Every call makes a new task object, so the pools may hold a different object than an
			// earlier caller kept for the same url.
			return new DownloadTask(context, manager, info);
		}

		/**
		 * Dispatch the task; it waits when the running pool is full.
		 *
		 * @param task
		 */
		public synchronized void dispatch(DownloadTask task) {

			// With maxConcurrentTasks at 2, a third dispatched task goes to the waiting list.
			if (runningTasks.size() >= maxConcurrentTasks) {
				waitingTasks.add(task);
			} else {
				// onPrepare fires only when the task actually starts, not when it is queued.
				if (task.getInfo().notifyListener) {
					task.getInfo().listener.onPrepare();
				}
				// Keyed by taskKey, so a second task with the same key replaces the first in the
				// map.
				runningTasks.put(task.getInfo().taskKey, task);
				// In this class, entries leave the running map only through pauseTask and
				// cancelRunning.
				DownloadExecutors.getInstance().getShortExecutor().execute(task);
			}
		}
	}
}
