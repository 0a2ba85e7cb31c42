/*
 * Builds minimum-priority threads named from one shared running counter and gives each the
 * uncaught exception handler returned by RecordingManager.
 */
package com.tordaza.services;

import com.tordaza.services.recording.RecordingManager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ServiceThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCounter = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable r) {
        // incrementAndGet makes the first name end in 1, as in "ue_b_svr-1", and gives each thread
        // a different number even when threads are requested concurrently.
        String threadName = String.format("%s-%d", "ue_b_svr", threadCounter.incrementAndGet());
        Thread thread = new Thread(r, threadName);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setUncaughtExceptionHandler(RecordingManager.getUncaughtExceptionHandler());
        return thread;
    }
}
