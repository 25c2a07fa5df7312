/*
 * Wraps a Runnable so that any Throwable it throws is caught and logged with the current thread
 * id.
 */
package com.veltatra.client.http;

import com.veltatra.client.ads.internals.utils.Logger;

public class SafeRunnable implements Runnable{

	private final Runnable task;

	public SafeRunnable(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Throwable e) {
			Logger.error(String.format("run error in thread:%s", Thread.currentThread().getId()), e);
		}
	}

}
