/*
 * Runs login, authorisation, logout, update and time-check jobs on a background thread. On
 * creation it registers with the event bus and starts one low-priority HandlerThread. onEvent maps
 * each ArgumentEvent code to a new handler bound to that thread's looper, packs the event
 * arguments into a Bundle and sends it one message. Every handler shares the single looper, so
 * jobs run one at a time in the order they were sent. onDestroy stops the looper and unregisters,
 * and the binder only hands the service instance to bound clients.
 */
package de.selbevia.amboss.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.events.ArgumentEvent;

import java.util.Arrays;

/**
 * The AmbossService provides services like login and updates in a background thread. Further the AmbossService provides an API to interact with the UI
 * thread. This means the AmbossService is dedicated to handle asynchronous jobs, which do not need to be executed in the UI thread.
 */
public class AmbossService extends Service {

    private static final String TAG = AmbossService.class.getSimpleName();

    // Binder given to clients
    private final ServiceBinder binder = new ServiceBinder(this);

    // Looper from background thread
    private Looper looper;

    /**
     * Each call builds a new handler, so no handler state carries over between events. The
     * handler's handleMessage runs later on the background thread, not on the caller's thread.
     * Codes outside 30 to 37 leave the handler null and are ignored.
     */
    public void onEvent(ArgumentEvent event) {
        Handler handler = null;
        Message messageToSend = null;
        Bundle bundleWithData = new Bundle();
        switch (event.getCode()) {
            case 30: // action login
                handler = new LoginHandler(looper, this);
                messageToSend = handler.obtainMessage();
                // Arrays.copyOf with String[].class turns the Object[] arguments into strings, and
                // any element that is not a String throws ArrayStoreException here on the calling
                // thread. LoginHandler expects exactly two entries: email, then password.
                bundleWithData.putStringArray(LoginHandler.KEY_USER_CREDENTIALS, Arrays.copyOf(event
                        .getArguments(), event.getArguments().length, String[].class));
                messageToSend.setData(bundleWithData);
                break;
            case 31: // action usage
                handler = new AuthorisationHandler(looper, this);
                messageToSend = handler.obtainMessage();
                bundleWithData.putString(AuthorisationHandler.KEY_ACTION, AuthorisationHandler.ACTION_USAGE);
                if (event.getArguments() != null && event.getArguments().length > 0) {
                    // Arguments are scanned for flag names in any position. For example,
                    // {"key_force_logout"} sets only the force-logout flag. Repeats are harmless
                    // and other values are ignored.
                    for (int i = 0; i < event.getArguments().length; i++) {
                        if (AuthorisationHandler.KEY_FORCE_AUTHORISATION.equals(event.getArguments()[i])) {
                            bundleWithData.putBoolean(AuthorisationHandler.KEY_FORCE_AUTHORISATION, true);
                        } else if (AuthorisationHandler.KEY_FORCE_LOGOUT.equals(event.getArguments()[i])) {
                            bundleWithData.putBoolean(AuthorisationHandler.KEY_FORCE_LOGOUT, true);
                        }
                    }
                }
                messageToSend.setData(bundleWithData);
                break;
            case 32: // action card_access
                handler = new AuthorisationHandler(looper, this);
                messageToSend = handler.obtainMessage();
                bundleWithData.putString(AuthorisationHandler.KEY_ACTION, AuthorisationHandler.ACTION_CARD_ACCESS);
                bundleWithData.putStringArray(AuthorisationHandler.KEY_DATA, Arrays.copyOf(event.getArguments
                        (), event.getArguments().length, String[].class));
                messageToSend.setData(bundleWithData);
                break;
            case 33: // action logout
                // Exactly one AmbossActivity argument makes that activity the handler's context,
                // so LogoutHandler can finish it afterwards. Anything else falls back to the
                // service as context.
                if (event.getArguments() != null && event.getArguments().length == 1 && event.getArguments()[0]
                        instanceof AmbossActivity) {
                    handler = new LogoutHandler(looper, (AmbossActivity) event.getArguments()[0]);
                } else {
                    handler = new LogoutHandler(looper, this);
                }
                messageToSend = handler.obtainMessage();
                break;
            case 34: // action check new update
                handler = new UpdateHandler(looper, this);
                messageToSend = handler.obtainMessage();
                bundleWithData.putString("key_action", "action_check_new_update");
                messageToSend.setData(bundleWithData);
                break;
            case 35: // action execute update
                handler = new UpdateHandler(looper, this);
                messageToSend = handler.obtainMessage();
                bundleWithData.putString("key_action", "action_execute_update");
                // The data array is attached only when there are exactly three arguments; any
                // other count sends the action alone.
                if (event.getArguments() != null && event.getArguments().length == 3) {
                    bundleWithData.putStringArray("key_data", Arrays.copyOf(event.getArguments(), event
                            .getArguments().length, String[].class));
                }
                messageToSend.setData(bundleWithData);
                break;
            case 36: // action restart
                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request
                // code, so only the newest one is live.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent
                        .FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The alarm has to be set before System.exit ends the process. About 500 ms later
                // it launches MainActivity in a fresh process.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

                System.exit(0);
                break;
            case 37: // action time check
                handler = new TimeCheckHandler(looper, this);
                messageToSend = handler.obtainMessage();
                break;
        }
        // The restart code exits before reaching this check, and unknown codes leave both values
        // null, so nothing is sent for them.
        if (handler != null && messageToSend != null) {
            handler.sendMessage(messageToSend);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Handled internally by the Android runtime.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "AmbossService created");

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        /*
         * Starts a new background thread.
         */
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        // start() must come before getLooper(), which blocks until the thread has created its
        // looper.
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        looper = thread.getLooper();
    }

    /**
     * Handled internally by the Android runtime.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it has been killed. The
        // intent is ignored because work arrives through events.
        return START_STICKY;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // quit() discards messages still queued, so pending jobs are dropped when the service is
        // destroyed.
        looper.quit();
        looper = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Log.d(TAG, "AmbossService destroyed");
    }
}
