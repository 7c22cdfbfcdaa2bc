/*
 * Delivers queued events one after another in at most one executor task at a time, started on
 * demand. enqueue adds a post and starts the task only while executionStarted is false. run drains
 * the queue, waiting up to a second for more, and stops once a locked recheck finds it empty.
 */
package de.velmetia;

import android.util.Log;

/**
 * Posts events in background, delivering the queued events one after another
 * within a single executor task.
 * 
 * @see EventBus
 * 
 */
final class BackgroundPoster implements Runnable {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    /**
     * Set under the lock when a task starts and cleared under it when the queue drains; volatile
     * so the reset in finally is visible to later enqueuers.
     */
    private volatile boolean executionStarted;

    BackgroundPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    public void enqueue(SubscriberMethod subscriberMethod, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscriberMethod, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!executionStarted) {
                executionStarted = true;
                EventBus.executorService.execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        // The recheck holds the same lock enqueue uses, so a post that arrives
                        // just after the timed poll returns null is either seen here or starts a
                        // new task.
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                executionStarted = false;
                                break;
                            }
                        }
                    }
                    eventBus.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            // Also reset when invokeSubscriber throws or the thread is interrupted, so the next
            // enqueue starts a fresh task.
            executionStarted = false;
        }
    }

}
