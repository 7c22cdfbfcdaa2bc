/*
 * Holds app-wide state and startup work. onCreate stores the instance in a static field, loads
 * app.properties, initialises the session, registers with the EventBus, sets up crash reporting
 * and optional monitoring, and binds AmbossService. AmbossServiceConnection later writes that
 * service into ambossService. getTracker builds the analytics tracker lazily from the static
 * instance, so it must not run before onCreate. AuthEvent codes 28 and 29, received on the main
 * thread, send the user to the login screen.
 */
package de.selbevia.amboss.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.i;
import com.google.android.gms.analytics.l;
import com.newrelic.agent.android.NewRelic;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.LoginActivity;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.service.AmbossService;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.AppConfig;

import java.lang.reflect.Field;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.acra.ACRA;

/**
 * Application context (global state and callbacks)
 * 
 */
@ReportsCrashes(mode = ReportingInteractionMode.SILENT, formKey = "", resToastText = R.string.crash_toast_text)
public class ApplicationContext extends Application {

	static final String TAG = ApplicationContext.class.getSimpleName();

	private static l tracker;
	private static h analytics;

	private static Application application;

    AmbossService ambossService;
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new AmbossServiceConnection(this);
	
	/**
	 * Created on the first call and reused after that. The session's dev flag at that moment
	 * chooses the tracking ID, and the session must already have a user, since its Xid is read.
	 * The default uncaught exception handler is wrapped here, keeping the previous one, and only
	 * on that first call.
	 */
	public static l getTracker() {
		if (tracker == null) {
			if (analytics == null) {
				// Get analytics instance.
				analytics = h.a(getApplicationInstance());
				// Dispatch every 30 minutes
				analytics.a(30 * 60);
			}
			if (AppSession.getInstance().isDevActive()) {
				tracker = analytics.a("YOUR_GA_TRACKING_ID_DEV");
			} else {
				tracker = analytics.a("YOUR_GA_TRACKING_ID");
			}

			tracker.a(true);
			tracker.d(true);
			tracker.b(true);
			tracker.a(true);
			tracker.c(true);
			tracker.b(AppSession.getInstance().getUser().getXid());
			Thread.setDefaultUncaughtExceptionHandler(new g(tracker, Thread.getDefaultUncaughtExceptionHandler(),
					getApplicationInstance()));
		}
		return tracker;
	}

	public static void sendEvent(String category, String action, String label) {
		getTracker().a(new i.a_2().a(category).b(action).c(label).a());
	}

	private static Application getApplicationInstance() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set first, because getTracker reads it, including through sendEvent.
		application = this;
	
		// The config is loaded before anything reads it, including the ACRA and NewRelic flags
		// below.
		AppConfig.getInstance().load(this, "app.properties");
		AppSession.getInstance().init(this);

        // Registering is what routes AuthEvent posts to onEventMainThread.
        EventBus.getDefault().register(this);

		ACRA.init(this);
		HttpSender sender = new HttpSender(HttpSender.Method.POST, HttpSender.Type.FORM, getString(R.string.acra_sender_url), null);
		ACRA.getErrorReporter().setReportSender(sender);
		ACRA.getErrorReporter().setEnabled(AppConfig.getInstance().getBoolean("acra.enabled"));

		if (AppConfig.getInstance().getBoolean("newrelic.enabled")) {
			NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this);
		}

		// Pretend there is no permanent menu key
		try {
			// Reflection clears sHasPermanentMenuKey on this ViewConfiguration so the device is
			// treated as having no hardware menu key; any failure, such as the field not existing,
			// is only logged.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.getLocalizedMessage());
		}

        Intent ambossServiceIntent = new Intent(this, AmbossService.class);
        // Binding is asynchronous: ambossService stays null until AmbossServiceConnection gets its
        // callback, even though serviceBound is set at once.
        bindService(ambossServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
	}

    public void onEventMainThread(AuthEvent authEvent) {
        switch (authEvent.getCode()) {
            case 28:
            case 29:
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK is needed to start an activity from an Application context; CLEAR_TOP
                // removes activities stacked above an existing LoginActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            default:
                break;
        }
    }

	public String getPlatformName() {
		return "Android";
	}

	public String getOsName() {
		return "Android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private String cachedScreenSize;

	/**
	 * Computed once as "width,height" in pixels, for example "1080,1920"; where Display.getSize is
	 * missing, the NoSuchMethodError path uses the older getWidth and getHeight.
	 */
	@SuppressLint("NewApi")
	public String getScreenSize() {
		if (this.cachedScreenSize == null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			try {
				Point dim = new Point();
				display.getSize(dim);
				this.cachedScreenSize = dim.x + "," + dim.y;
			} catch (NoSuchMethodError e) {
				this.cachedScreenSize = display.getWidth() + "," + display.getHeight();
			}
		}

		return this.cachedScreenSize;
	}
}
