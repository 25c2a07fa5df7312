/*
 * Makes plain threads named download-long-1, download-long-2 and so on; the atomic counter is per
 * factory, so concurrent calls get distinct numbers.
 */
package com.veltatra.client.ads.internals.download.manager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class LongThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "download-long-" + count.incrementAndGet());
    }
}
