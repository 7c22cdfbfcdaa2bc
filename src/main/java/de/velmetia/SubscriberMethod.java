/*
 * Record of one subscriber method that EventBus builds while scanning a subscriber and consults on
 * every post. Only the active flag changes after construction.
 */
package de.velmetia;

import java.lang.reflect.Method;

/**
 * One subscriber method of a registered subscriber: which object, which method, on which thread
 * and for which event type.
 * 
 * @see EventBus
 * 
 */
final class SubscriberMethod {

    /** Where a subscriber method is called, chosen by its name. */
    enum ThreadMode {
        /** onEvent: on the posting thread. */
        POSTING,
        /** onEventMainThread: on the main looper. */
        MAIN,
        /** onEventBackgroundThread: off the main thread, one after another. */
        BACKGROUND,
        /** onEventAsync: on a pool thread of its own. */
        ASYNC
    }

    final Object subscriber;
    final Method method;
    /**
     * Fixed from the method name at scan time; post switches on it for each delivery.
     */
    final ThreadMode threadMode;
    /**
     * The declared parameter type; post delivers any event whose class is assignable to it.
     */
    final Class<?> eventType;

    /** Cleared on unregister, so posts still queued for this method are skipped. */
    volatile boolean active = true;

    SubscriberMethod(Object subscriber, Method method, ThreadMode threadMode, Class<?> eventType) {
        this.subscriber = subscriber;
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
    }

}
