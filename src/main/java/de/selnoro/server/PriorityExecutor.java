/*
 * A ThreadPoolExecutor with one worker whose waiting tasks are kept in a PriorityBlockingQueue,
 * ordered by priority (higher first) and then by submission order. Each queued task is a
 * PriorityTask, so queue entries can be compared. The submit overloads that take a priority use it
 * directly, while the inherited submit and execute paths go through newTaskFor and get priority 0.
 */
package de.selnoro.server;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityExecutor extends ThreadPoolExecutor {

    /**
     * Gives each task a sequence number that rises with each submission, which breaks ties between
     * tasks of equal priority.
     */
    private final AtomicInteger sequence = new AtomicInteger(0);

    public PriorityExecutor() {
        // With an unbounded queue and a maximum of one thread, tasks run strictly one at a time.
        super(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
    }

    public void clear(boolean interrupt) {
        try {
            Iterator<Runnable> iterator = getQueue().iterator();
            // The cast holds because execute puts only PriorityTask instances into the queue.
            // purge then removes the cancelled entries.
            while (iterator.hasNext())
                ((Future<?>) iterator.next()).cancel(interrupt);
        } catch (ConcurrentModificationException e) {
            Object[] array = getQueue().toArray();
            for (Object aRunnable : array) {
                ((Future<?>) aRunnable).cancel(interrupt);
            }
        }
        purge();
    }

    @Override
    public void execute(Runnable command) {
        // Plain Runnables are routed through submit so they get wrapped in a comparable
        // PriorityTask before they reach the priority queue.
        if (command instanceof PriorityTask) {
            super.execute(command);
        } else {
            submit(command);
        }
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PriorityTask<>(runnable, value, 0, sequence.getAndIncrement());
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PriorityTask<>(callable, 0, sequence.getAndIncrement());
    }

    public Future<?> submit(Runnable task, int priority) {
        Objects.requireNonNull(task);
        PriorityTask<Void> priorityTask = new PriorityTask<>(task, null, priority, sequence.getAndIncrement());
        super.execute(priorityTask);
        return priorityTask;
    }

    public <T> Future<T> submit(Runnable task, T result, int priority) {
        Objects.requireNonNull(task);
        PriorityTask<T> priorityTask = new PriorityTask<>(task, result, priority, sequence.getAndIncrement());
        super.execute(priorityTask);
        return priorityTask;
    }

    public <T> Future<T> submit(Callable<T> task, int priority) {
        Objects.requireNonNull(task);
        PriorityTask<T> priorityTask = new PriorityTask<>(task, priority, sequence.getAndIncrement());
        super.execute(priorityTask);
        return priorityTask;
    }

    private static class PriorityTask<T> extends FutureTask<T> implements Comparable<Runnable> {

        private final int priority;

        private final int sequence;

        public PriorityTask(Runnable runnable, T result, int priority, int sequence) {
            super(runnable, result);
            this.priority = priority;
            this.sequence = sequence;
        }

        public PriorityTask(Callable<T> callable, int priority, int sequence) {
            super(callable);
            this.priority = priority;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(Runnable runnable) {
            if (runnable instanceof PriorityTask<?>) {
                PriorityTask<?> priorityTask = (PriorityTask<?>) runnable;
                // The queue takes the smallest entry first. With priorities 2 and 1, this gives
                // 1-2=-1, so priority 2 runs first. With equal priorities and sequence numbers 7
                // and 9, 7-9=-2, so the earlier task runs first.
                return priority == priorityTask.priority ? sequence - priorityTask.sequence : priorityTask.priority - priority;
            } else {
                // Against a non-PriorityTask, a negative priority sorts after it and any other
                // priority sorts before it.
                return priority < 0 ? 1 : -1;
            }
        }

    }

}
