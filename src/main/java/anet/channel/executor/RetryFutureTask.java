/*
 * Wraps a Runnable so that running the wrapper submits the real task to a thread pool: the primary
 * executor for up to six retries, the secondary one after that. A rejected submission raises the
 * retry count and reschedules the wrapper with a longer delay. Cancellation sets a flag checked
 * before submitting and forwards to the last submitted future.
 */
package anet.channel.executor;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

final class RetryFutureTask implements Comparable, Runnable, Future {
    int retryCount = 0;
    long createTime = System.currentTimeMillis();
    volatile boolean cancelled = false;
    Runnable task = null;
    volatile Future<?> future = null;

    public RetryFutureTask(Runnable task2, int retryCount2) {
        this.task = task2;
        // Negative counts become zero, so the primary executor is tried first.
        if (retryCount2 < 0) {
            retryCount2 = 0;
        }
        this.retryCount = retryCount2;
        this.createTime = System.currentTimeMillis();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled = true;
        return this.future != null ? this.future.cancel(mayInterruptIfRunning) : true;
    }

    public final boolean isDone() {
        return false;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final Object get() {
        throw new RuntimeException("NOT SUPPORT!");
    }

    public final Object get(long timeout, TimeUnit unit) {
        throw new RuntimeException("NOT SUPPORT!");
    }

    public final void run() {
        try {
            if (!this.cancelled) {
                if (this.retryCount <= 6) {
                    this.future = ThreadPools.getPrimaryExecutor().submit(this.task);
                } else {
                    this.future = ThreadPools.getSecondaryExecutor().submit(this.task);
                }
            }
        } catch (RejectedExecutionException e) {
            // executor is full: try again later with a growing delay
            this.retryCount++;
            // The delay uses the incremented count: a first rejection from count 0 gives (1+1)*500
            // = 1000 ms.
            RetryScheduler.schedule(this, (this.retryCount + 1) * 500, TimeUnit.MILLISECONDS);
        }
    }

    public final int compareTo(Object o) {
        RetryFutureTask rt = (RetryFutureTask) o;
        if (this.retryCount != rt.retryCount) {
            return this.retryCount - rt.retryCount;
        }
        // At equal retry counts, a later-created task compares lower and so sorts first.
        return (int) (rt.createTime - this.createTime);
    }
}
