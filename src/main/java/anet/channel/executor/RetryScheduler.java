/*
 * Keeps one shared scheduled executor on a single daemon thread and offers a static call that runs
 * a task once after a delay. Scheduled tasks wait in its queue and run one at a time, in delay
 * order.
 */
package anet.channel.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task again after a delay; used by RetryFutureTask when a pool rejected it.
 */
final class RetryScheduler {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "anet-retry");
            // Daemon, so a pending delayed run never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private RetryScheduler() {
    }

    static void schedule(Runnable task, long delay, TimeUnit unit) {
        // The returned future is dropped, so a scheduled run cannot be cancelled from here.
        SCHEDULER.schedule(task, delay, unit);
    }
}
