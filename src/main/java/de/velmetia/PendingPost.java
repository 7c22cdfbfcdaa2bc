/*
 * Holds one event together with the subscriber record it is meant for, plus a next link that
 * PendingPostQueue uses to chain posts without separate nodes.
 */
package de.velmetia;

/**
 * An event waiting to be delivered to one subscriber method.
 * 
 * @see PendingPostQueue
 * 
 */
final class PendingPost {

    final Object event;
    final SubscriberMethod subscriberMethod;
    /** Link to the next post in a {@link PendingPostQueue}. */
    PendingPost next;

    private PendingPost(SubscriberMethod subscriberMethod, Object event) {
        this.subscriberMethod = subscriberMethod;
        this.event = event;
    }

    /**
     * Always allocates a new post; nothing is pooled or reused.
     */
    static PendingPost obtainPendingPost(SubscriberMethod subscriberMethod, Object event) {
        return new PendingPost(subscriberMethod, event);
    }

}
