/*
 * Routes posted events to subscriber methods found by reflection. register scans a subscriber's
 * public methods into SubscriberMethod records and keeps them per subscriber. post takes a
 * snapshot of the records whose parameter type accepts the event and runs each one according to
 * its ThreadMode: directly, through a main-looper Handler, or through the background or async
 * poster. unregister drops the records and clears their active flag, which invokeSubscriber
 * checks, so deliveries already handed to another thread are dropped. Sticky events sit in a
 * separate map with its own lock, keyed by exact class; register never reads that map.
 */
package de.velmetia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small publish/subscribe bus. Subscribers declare public one-argument methods named
 * onEvent (posting thread), onEventMainThread (main looper), onEventBackgroundThread (background
 * thread) or onEventAsync (a pool thread of its own). An event reaches every such method whose
 * parameter type is the event's class, one of its superclasses or one of its interfaces.
 * 
 */
public class EventBus {

    private static final String TAG = "Event";

    /**
     * Static, so every EventBus instance in the process shares this pool; a cached pool creates
     * threads on demand and reuses idle ones.
     */
    static final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Created eagerly when the class loads; getDefault always returns this one instance, and the
     * tests post to it as well.
     */
    private static final EventBus defaultInstance = new EventBus();

    /** Subscriber methods per registered subscriber, by identity; guarded by this. */
    private final Map<Object, List<SubscriberMethod>> subscriptions =
            new IdentityHashMap<Object, List<SubscriberMethod>>();
    /** Newest sticky event per event class; guarded by itself. */
    private final Map<Class<?>, Object> stickyEvents = new HashMap<Class<?>, Object>();

    /**
     * Each poster is handed this bus when it is built. post gives BACKGROUND deliveries made from
     * the main thread to the first poster, and every ASYNC delivery to the second.
     */
    private final BackgroundPoster backgroundPoster = new BackgroundPoster(this);
    private final AsyncPoster asyncPoster = new AsyncPoster(this);

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /** Registers all subscriber methods of the subscriber; registering twice has no effect. */
    public void register(Object subscriber) {
        // The reflective scan runs before the lock is taken, so the lock covers only the map
        // update. On a second register the newly scanned list is discarded and the first one
        // stays.
        List<SubscriberMethod> methods = findSubscriberMethods(subscriber);
        synchronized (this) {
            if (!subscriptions.containsKey(subscriber)) {
                subscriptions.put(subscriber, methods);
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscriptions.containsKey(subscriber);
    }

    /** Unregisters the subscriber; posts still queued for it are not delivered. */
    public void unregister(Object subscriber) {
        List<SubscriberMethod> methods;
        synchronized (this) {
            // Removal under the lock means a post running at the same time either included this
            // subscriber in its snapshot or left it out completely.
            methods = subscriptions.remove(subscriber);
        }
        if (methods == null) {
            // Unregistering a subscriber that was never registered only logs a warning and
            // returns.
            Log.w(TAG, "Subscriber to unregister was not registered before: " + subscriber.getClass());
            return;
        }
        // Clearing active on each record stops deliveries that are already queued on the main
        // looper or in the posters, because invokeSubscriber returns early for them. A POSTING
        // call that is already running is not interrupted.
        for (SubscriberMethod subscriberMethod : methods) {
            subscriberMethod.active = false;
        }
    }

    /** Delivers the event to all matching subscriber methods, each on its thread. */
    public void post(Object event) {
        // Matching uses isAssignableFrom on the event's runtime class. For example, an Integer
        // event reaches onEvent(Integer), onEvent(Number) and onEvent(Object), but not
        // onEvent(String).
        Class<?> eventClass = event.getClass();
        List<SubscriberMethod> matching = new ArrayList<SubscriberMethod>();
        // Matching records are copied into a local list under the lock and invoked after the lock
        // is released, so subscriber code can register, unregister or post again. Subscribers are
        // visited in IdentityHashMap iteration order, which is not registration order.
        synchronized (this) {
            for (List<SubscriberMethod> methods : subscriptions.values()) {
                for (SubscriberMethod subscriberMethod : methods) {
                    if (subscriberMethod.eventType.isAssignableFrom(eventClass)) {
                        matching.add(subscriberMethod);
                    }
                }
            }
        }
        // Decided once per post from the calling thread's looper. It chooses between the direct
        // and the deferred path for MAIN and BACKGROUND records.
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (SubscriberMethod subscriberMethod : matching) {
            switch (subscriberMethod.threadMode) {
                case POSTING:
                    invokeSubscriber(subscriberMethod, event);
                    break;
                case MAIN:
                    if (mainThread) {
                        invokeSubscriber(subscriberMethod, event);
                    } else {
                        // Off the main thread, the record and event are wrapped in a PendingPost
                        // and handed to a new Handler on the main looper. Delivery then happens
                        // after post has returned, and is skipped if the subscriber unregistered
                        // in the meantime.
                        final PendingPost pendingPost = PendingPost.obtainPendingPost(subscriberMethod, event);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                invokeSubscriber(pendingPost);
                            }
                        });
                    }
                    break;
                case BACKGROUND:
                    // Only posts made from the main thread go through the background poster; from
                    // any other thread the method runs directly on the posting thread.
                    if (mainThread) {
                        backgroundPoster.enqueue(subscriberMethod, event);
                    } else {
                        invokeSubscriber(subscriberMethod, event);
                    }
                    break;
                case ASYNC:
                    // ASYNC always goes through the async poster, even when the post comes from a
                    // background thread.
                    asyncPoster.enqueue(subscriberMethod, event);
                    break;
            }
        }
    }

    /** Keeps the event as the newest sticky event of its class, then posts it. */
    public void postSticky(Object event) {
        // The map is updated under its own lock before delivery, so a subscriber receiving the
        // event can already read it back with getStickyEvent. A newer event of the same class
        // replaces the older one.
        synchronized (stickyEvents) {
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    /** Returns the newest sticky event of exactly that class, or null. */
    public Object getStickyEvent(Class<?> eventType) {
        synchronized (stickyEvents) {
            // Lookup is by exact class, so a sticky event of a subclass is not returned when its
            // superclass is asked for.
            return stickyEvents.get(eventType);
        }
    }

    /** Removes the sticky event if it is still the one kept for its class. */
    public boolean removeStickyEvent(Object event) {
        synchronized (stickyEvents) {
            Class<?> eventType = event.getClass();
            // The comparison is by identity, so a newer sticky event of the same class, even an
            // equal one, stays in place and false is returned.
            if (stickyEvents.get(eventType) == event) {
                stickyEvents.remove(eventType);
                return true;
            }
            return false;
        }
    }

    /**
     * Entry point for deliveries deferred through a PendingPost, such as the main-looper Runnable
     * in post.
     */
    void invokeSubscriber(PendingPost pendingPost) {
        invokeSubscriber(pendingPost.subscriberMethod, pendingPost.event);
    }

    private void invokeSubscriber(SubscriberMethod subscriberMethod, Object event) {
        // Checked at delivery time rather than at post time; this is how unregister cancels
        // deliveries that are already queued.
        if (!subscriberMethod.active) {
            return;
        }
        try {
            subscriberMethod.method.invoke(subscriberMethod.subscriber, event);
        } catch (InvocationTargetException e) {
            // An exception thrown by the subscriber method is logged with its cause and swallowed,
            // so the rest of the matching list is still delivered.
            Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to subscribing class "
                    + subscriberMethod.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            // findSubscriberMethods made every method accessible, so this exception is not
            // expected; it is rethrown unchecked.
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    private static List<SubscriberMethod> findSubscriberMethods(Object subscriber) {
        List<SubscriberMethod> result = new ArrayList<SubscriberMethod>();
        // getMethods() includes the public methods of all superclasses.
        for (Method method : subscriber.getClass().getMethods()) {
            // Bridge and synthetic methods are skipped so the compiler's extra copies of an
            // override are not registered alongside the real method. Static methods are skipped as
            // well, so only instance methods subscribe.
            if (method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            // The single parameter's type becomes the event type the record accepts.
            if (parameterTypes.length != 1) {
                continue;
            }
            SubscriberMethod.ThreadMode threadMode;
            String name = method.getName();
            // Names are matched exactly and case-sensitively, and any other public one-argument
            // method is ignored. Several overloads of one name each become a separate record.
            if (name.equals("onEvent")) {
                threadMode = SubscriberMethod.ThreadMode.POSTING;
            } else if (name.equals("onEventMainThread")) {
                threadMode = SubscriberMethod.ThreadMode.MAIN;
            } else if (name.equals("onEventBackgroundThread")) {
                threadMode = SubscriberMethod.ThreadMode.BACKGROUND;
            } else if (name.equals("onEventAsync")) {
                threadMode = SubscriberMethod.ThreadMode.ASYNC;
            } else {
                continue;
            }
            // Lets public methods of non-public subscriber classes be invoked too.
            method.setAccessible(true);
            result.add(new SubscriberMethod(subscriber, method, threadMode, parameterTypes[0]));
        }
        return result;
    }

}
