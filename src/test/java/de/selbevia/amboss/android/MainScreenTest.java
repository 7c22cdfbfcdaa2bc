package de.selbevia.amboss.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.robolectric.RuntimeEnvironment;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.fragments.LearningCardFragment;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.storeLicensedUser(RuntimeEnvironment.getApplication(), server);
        AppTestSupport.installContent();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openingACardShowsItsPage() {
        EventBus.getDefault().post(new ArgumentsEvent(51, null, "lc-herz"));
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LearningCardFragment;
            }
        });
        LearningCardFragment fragment = (LearningCardFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(fragment.getView());
        assertEquals("Herzinsuffizienz", main.getActionBarTitle());
    }
}
