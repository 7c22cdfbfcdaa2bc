/*
 * Singly linked list threaded through PendingPost.next, with head and tail pointers. enqueue
 * appends at the tail and wakes any waiters, and poll removes from the head. Every method
 * synchronizes on the queue, so the notifyAll in enqueue pairs with the wait in poll(int).
 */
package de.velmetia;

/**
 * A first-in first-out queue of {@link PendingPost}s, safe to use from several threads.
 * 
 */
final class PendingPostQueue {

    private PendingPost head;
    private PendingPost tail;

    synchronized void enqueue(PendingPost pendingPost) {
        if (pendingPost == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else {
            head = pendingPost;
            tail = pendingPost;
        }
        notifyAll();
    }

    /** Returns the oldest post, or null if the queue is empty. */
    synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (pendingPost != null) {
            head = pendingPost.next;
            // When the last post is removed, tail is reset too, so the next enqueue takes the
            // empty-queue branch and sets head again.
            if (head == null) {
                tail = null;
            }
            // Unlinking the polled post stops it from keeping the rest of the queue reachable.
            pendingPost.next = null;
        }
        return pendingPost;
    }

    /** Like {@link #poll()}, but if the queue is empty first waits up to the given time. */
    synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            // wait releases the lock while it waits. Either an enqueue or the timeout ends it, and
            // poll then returns that post or null.
            wait(maxMillisToWait);
        }
        return poll();
    }

}
