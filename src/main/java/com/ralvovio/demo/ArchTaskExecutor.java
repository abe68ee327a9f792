/*
 * Process-wide singleton TaskExecutor that forwards disk-IO work, main-thread posts and
 * main-thread checks to a delegate, which starts as a DefaultTaskExecutor. The static executors
 * look up the singleton on each call, so they use whatever delegate it holds at that moment.
 */
package com.ralvovio.demo;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public class ArchTaskExecutor extends TaskExecutor {
    private TaskExecutor defaultDelegate;

    private TaskExecutor delegate;

    /**
     * volatile makes the unsynchronized read in getInstance see a fully constructed instance.
     */
    private static volatile ArchTaskExecutor instance;

    private static final Executor sMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ArchTaskExecutor.getInstance().postToMainThread(command);
        }
    };

    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(command);
        }
    };

    private ArchTaskExecutor() {
        defaultDelegate = new DefaultTaskExecutor();
        delegate = defaultDelegate;
    }

    public static ArchTaskExecutor getInstance() {
        // Once the instance exists, callers return without taking the lock. The second null check
        // inside the lock stops two racing threads from each creating an instance.
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }


    /**
     * Each runnable is routed through getInstance().executeOnDiskIO, so it runs on the delegate's
     * disk pool.
     */
    public static Executor getDiskIoExecutor() {
        return diskIoExecutor;
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
