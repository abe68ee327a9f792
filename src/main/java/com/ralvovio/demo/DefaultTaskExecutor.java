/*
 * TaskExecutor that runs disk work on a fixed pool of two threads named arch_disk_io_N and posts
 * runnables to the main looper through a lazily created Handler. isMainThread compares the calling
 * thread with the main looper's thread.
 */
package com.ralvovio.demo;

import androidx.arch.core.executor.TaskExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultTaskExecutor extends TaskExecutor {

    private final Object lock = new Object();
    private final ExecutorService diskIoExecutor = Executors.newFixedThreadPool(2,
            new ThreadFactory() {
                // The counter belongs to this factory, so threads are numbered 0, 1 and upward,
                // and a thread created to replace a dead one gets the next number.
                private final AtomicInteger threadCount = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable r) {
                    final Thread thread = new Thread(r);
                    thread.setName(String.format("arch_disk_io_%d", threadCount.getAndIncrement()));
                    return thread;
                }
            });

    private volatile Handler mainHandler;

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        diskIoExecutor.execute(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        // Double-checked creation. volatile on mainHandler lets the unlocked read see a fully
        // built Handler, and the locked recheck creates it only once.
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        //noinspection ConstantConditions
        mainHandler.post(runnable);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
