/*
 * Two fixed executors with daemon threads, named by a shared factory and handed out through static
 * getters. The primary pool can fill up and reject work. The secondary pool queues without limit,
 * so it never rejects for lack of room.
 */
package anet.channel.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The two task pools: the primary one, with a bounded queue so that a full pool rejects a task
 * (RetryFutureTask then tries again later), and the secondary one for tasks rejected often.
 */
final class ThreadPools {

    /**
     * Trace: tasks 1 and 2 start core threads, the next 128 wait in the queue, and only a full
     * queue starts threads 3 and 4; a task beyond that is rejected with RejectedExecutionException
     * under the default policy.
     */
    private static final ExecutorService PRIMARY = new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), new NamedThreadFactory("anet-primary"));
    /**
     * With an unbounded queue, work waits behind the single core thread rather than being refused.
     */
    private static final ExecutorService SECONDARY = new ThreadPoolExecutor(1, 2, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("anet-secondary"));

    private ThreadPools() {
    }

    static ExecutorService getPrimaryExecutor() {
        return PRIMARY;
    }

    static ExecutorService getSecondaryExecutor() {
        return SECONDARY;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 1, giving names such as anet-primary-1 and anet-primary-2.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
