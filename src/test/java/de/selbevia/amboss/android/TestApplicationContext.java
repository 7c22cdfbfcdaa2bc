/*
 * Prepares each test's application: it clears static state left by earlier tests, creates
 * AmbossService and registers its binder for that component, and only then runs the normal start.
 */
package de.selbevia.amboss.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.service.AmbossService;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.AppConfig;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric, used instead of ApplicationContext: it creates AmbossService
 * and hands its binder to the app's bindService call, as the platform would. Process-wide
 * singletons are reset first, since Robolectric keeps static state between tests.
 */
public class TestApplicationContext extends ApplicationContext {

    @Override
    public void onCreate() {
        // Runs first, so whatever the service and super.onCreate set up is built fresh rather than
        // found from an earlier test.
        resetStatics();
        AmbossService service = Robolectric.buildService(AmbossService.class).create().get();
        // Registered before super.onCreate, so a bind made during the application's start already
        // gets this binder.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AmbossService.class), service.onBind(null));
        super.onCreate();
    }

    private static void resetStatics() {
        try {
            // Empties the default bus's maps in place and keeps the bus object; a renamed field
            // ends in IllegalStateException at start.
            for (String name : new String[] {"subscriptions", "stickyEvents"}) {
                Field field = EventBus.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(EventBus.getDefault())).clear();
            }
            setStatic(AppSession.class, "instance", null);
            setStatic(AppConfig.class, "instance", null);
            setStatic(ApplicationContext.class, "tracker", null);
            setStatic(ApplicationContext.class, "analytics", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Works only for static fields, since the target is null; a final field makes set throw
     * IllegalAccessException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
