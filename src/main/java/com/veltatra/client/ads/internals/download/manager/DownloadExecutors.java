/*
 * Provides one process-wide pair of thread pools, each created on first request: a short-task pool
 * whose idle extra threads end after 3 seconds and a long-task pool that keeps them for 10
 * seconds. Both are sized from the processor count, so with 4 processors each has a core size of 5
 * and a maximum of 9. Both queue work in an unbounded LinkedBlockingQueue. Callers reach a pool
 * through getInstance and then a getter, which builds the pool and runs init before returning it.
 */
package com.veltatra.client.ads.internals.download.manager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools for executing tasks.
 */
class DownloadExecutors {

	/**
	 * This cpu count.
	 */
	private static final int cpuCount = Runtime.getRuntime().availableProcessors();

	/**
	 * The default executor core pool size.
	 */
	private static final int corePoolSize = cpuCount + 1;

	/**
	 * The default executor max pool size.
	 */
	private static final int maxPoolSize = cpuCount * 2 + 1;

	/**
	 * Short-time task thread factory.
	 */
	private static final ThreadFactory shortThreadFactory = new ShortThreadFactory();
	/**
	 * Long-time task thread factory.
	 */
	private static final ThreadFactory longThreadFactory = new LongThreadFactory();
	/**
	 * Both stay null until their getter first runs, and their executor fields stay unset until
	 * init runs.
	 */
	private ShortTaskExecutor shortExecutor;
	private LongTaskExecutor longExecutor;

	private DownloadExecutors() {

	}

	public static DownloadExecutors getInstance() {

		return Holder.INSTANCE;
	}

	/**
	 * @return the shortExecutor
	 */
	public TaskExecutor getShortExecutor() {

		if (shortExecutor == null) {
			shortExecutor = new ShortTaskExecutor();
			shortExecutor.init();
		}
		return shortExecutor;
	}

	/**
	 * @return the longExecutor
	 */
	public synchronized TaskExecutor getLongExecutor() {

		// Synchronized so that concurrent first calls build and initialise a single long-task
		// pool.
		if (longExecutor == null) {
			longExecutor = new LongTaskExecutor();
			longExecutor.init();
		}
		return longExecutor;
	}

	/**
	 * An internal task executor.
	 */
	interface TaskExecutor {

		public void execute(Runnable runnable);
	}

	/**
	 * The short-time task execute pool.
	 */
	class ShortTaskExecutor implements TaskExecutor {

		ExecutorService executor;
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

		public void init() {

			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 3, TimeUnit.SECONDS,
					queue, shortThreadFactory);
		}

		@Override
		public void execute(final Runnable runnable) {

			// A null task is rejected here with its own message before it reaches the pool.
			if (runnable == null) {
				throw new NullPointerException("runnable not be null.");
			}
			executor.execute(runnable);
		}
	}

	/**
	 * The long-time task execute pool.
	 */
	class LongTaskExecutor implements TaskExecutor {

		ExecutorService executor;
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

		public void init() {

			executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS,
					queue, longThreadFactory);
		}

		@Override
		public void execute(final Runnable runnable) {

			if (runnable == null) {
				throw new NullPointerException("runnable not be null.");
			}
			executor.execute(runnable);
		}
	}

	private static class Holder {

		/**
		 * Created when getInstance first loads Holder, and class initialisation makes this happen
		 * only once.
		 */
		private static final DownloadExecutors INSTANCE = new DownloadExecutors();
	}
}
