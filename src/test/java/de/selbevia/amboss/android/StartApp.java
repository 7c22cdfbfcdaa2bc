/*
 * Runs the app's start under Robolectric as a JUnit method: each activity the current one starts
 * is built in turn until none is started, and the last window is drawn into a PNG. The server is
 * started before the first screen and stopped whatever happens.
 */
package de.selbevia.amboss.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import de.selbevia.amboss.android.activities.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ApiServer;

/**
 * Starts the app (the README's start command): the API stand-in runs, the launcher SplashScreen
 * is created under Robolectric, each screen it opens is followed, and the screen reached is saved
 * as target/start-screen.png. Not a test: surefire's default patterns leave this class out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = AppTestSupport.startServer();
        try {
            Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // Advances the main looper's clock by two seconds and runs the posts delayed within
            // that span, so a screen that moves on after a delay has already started its
            // successor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null) {
                // Only explicit intents can be followed; asSubclass throws ClassCastException for
                // a class that is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                next = shadowOf(screen).getNextStartedActivity();
            }

            View decor = screen.getWindow().getDecorView();
            // Drawing real pixels needs the NATIVE graphics mode; createBitmap throws
            // IllegalArgumentException if the decor view has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + ", screenshot: " + file);
        } finally {
            server.stop();
        }
    }
}
