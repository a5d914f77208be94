/*
 * Holds one scheduler, built when the class loads, which starts one daemon worker thread. enqueue
 * may be called from any thread; it wraps the task with a priority and a sequence number. The
 * worker takes tasks one at a time in that order.
 */
package co.mellevel.lib.task;

import co.mellevel.lib.utils.AppLog;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the SDK's background tasks one at a time on a worker thread: the highest priority first
 * (Reportable.getPriority, others count as NORMAL), in queue order within a priority.
 */
public final class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    private final PriorityBlockingQueue<Entry> queue = new PriorityBlockingQueue<>();
    /**
     * The sequence number breaks ties, because PriorityBlockingQueue keeps no order among equal
     * entries.
     */
    private final AtomicLong sequence = new AtomicLong();

    private TaskScheduler() {
        Thread worker = new Thread(this::work, "vpn-tasks");
        // A daemon thread does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void enqueue(Runnable task) {
        // The priority is read once, at enqueue time.
        int priority = task instanceof Reportable ? ((Reportable) task).getPriority() : ConnectMode.NORMAL.ordinal();
        queue.add(new Entry(task, priority, sequence.getAndIncrement()));
    }

    private void work() {
        while (true) {
            Runnable task;
            try {
                task = queue.take().task;
            } catch (InterruptedException e) {
                // An interrupt ends the worker, and no new worker is started, so tasks queued
                // after that never run.
                return;
            }
            try {
                task.run();
            } catch (Throwable t) {
                AppLog.logErrorWithThrowable("TaskScheduler", "task failed", t);
            }
        }
    }

    private static final class Entry implements Comparable<Entry> {
        final Runnable task;
        final int priority;
        final long order;

        Entry(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public int compareTo(Entry other) {
            if (priority != other.priority) {
                // A higher priority sorts first. IMMEDIATE (2) against NORMAL (0) gives -1, so
                // IMMEDIATE is taken first; with equal priorities, order 5 runs before order 7.
                return priority > other.priority ? -1 : 1;
            }
            return Long.compare(order, other.order);
        }
    }
}
