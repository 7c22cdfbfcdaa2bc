/*
 * Delivers each event in its own executor task. enqueue adds one pending post and submits this
 * runnable once, and each run takes exactly one post and hands it to the bus, so deliveries may
 * run at the same time and in any order.
 */
package de.velmetia;

/**
 * Posts events in background.
 * 
 * @see EventBus
 * 
 */
class AsyncPoster implements Runnable {

    private final PendingPostQueue queue;
    private final EventBus eventBus;

    AsyncPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new PendingPostQueue();
    }

    public void enqueue(SubscriberMethod subscriberMethod, Object event) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(subscriberMethod, event);
        queue.enqueue(pendingPost);
        EventBus.executorService.execute(this);
    }

    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        if (pendingPost == null) {
            // Each execute is paired with one enqueue, so a run should always find a post.
            throw new IllegalStateException("No pending post available");
        }
        eventBus.invokeSubscriber(pendingPost);
    }

}
