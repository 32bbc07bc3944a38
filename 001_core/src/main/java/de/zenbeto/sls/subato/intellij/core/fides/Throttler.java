package de.zenbeto.sls.subato.intellij.core.fides;

import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Hands values on to a consumer at most once per interval: the first call starts the interval and
 * later calls replace the waiting value, so only the newest one arrives at its end. A value that
 * the comparator does not find equal to the waiting one hands the waiting one on at once.
 */
public class Throttler<T> {

    private final Consumer<T> consumer;
    private final int interval;
    private final Comparator<T> comparator;
    private final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Null while no value waits.
     */
    private T pending;
    private ScheduledFuture<?> scheduled;

    /**
     * @param interval milliseconds
     */
    public Throttler(Consumer<T> consumer, int interval, Comparator<T> comparator) {
        this.consumer = consumer;
        this.interval = interval;
        this.comparator = comparator;
    }

    public synchronized void call(T value) {
        if (pending != null && comparator.compare(pending, value) != 0) {
            scheduled.cancel(false);
            T other = pending;
            scheduledExecutor.execute(() -> consumer.accept(other));
            pending = null;
        }
        if (pending == null) {
            scheduled = scheduledExecutor.schedule(this::flush, interval, TimeUnit.MILLISECONDS);
        }
        pending = value;
    }

    private void flush() {
        T value;
        synchronized (this) {
            value = pending;
            pending = null;
        }
        if (value != null) {
            consumer.accept(value);
        }
    }
}
