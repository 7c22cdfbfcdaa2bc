/*
 * Logs the current user out. It first tells the server to drop the token, then clears local state
 * whatever the server answered. It does nothing at all when there is no network or no current
 * user. Local cleanup clears the current user in the stored application state, removes the saved
 * token and zeroes the last offline authorisation time. It then empties the session and finishes
 * the context if it is an AmbossActivity. Code 28 is broadcast only when the server confirmed the
 * logout; failures post 29.
 */
package de.selbevia.amboss.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.conn.ApiResponse;
import de.selbevia.amboss.android.conn.json.LogoutResponse;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.data.UserTable;
import de.selbevia.amboss.android.events.MessageAndArgumentsEvent;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.acra.ACRA;

/**
 * The LogoutHandler manages user logouts.
 */
public final class LogoutHandler extends Handler {

    private static final String TAG = LogoutHandler.class.getSimpleName();

    /**
     * Holds either the service or the activity passed in with code 33.
     */
    private WeakReference<Context> contextRef;

    /**
     * Constructor which provides a weak reference to the given context.
     * @param looper Looper
     * @param context Context
     */
    public LogoutHandler(Looper looper, Context context) {
        super(looper);
        contextRef = new WeakReference<Context>(context);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        // Held strongly until the logout is done, so it is not collected during the request.
        Context context = contextRef.get();
        // Check for a network connection.
        if (!ApiClient.isNetworkAvailable(context)) {
            // abort
            return;
        }

        // Without a session user the logout is skipped entirely, including the local cleanup
        // below.
        User user = AppSession.getInstance().getUser();
        if (user == null) {
            // abort
            return;
        }

        // Set up the request parameters.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The token is the only thing sent; the server identifies the session by it.
        params.add(new BasicNameValuePair("token", user.getToken()));

        // Build URL.
        String logoutUrl = AppSession.getInstance().getServerEndpoint() + "mobileapi/1/logout.json";

        // Execute request.
        boolean success = false;
        ApiResponse apiResponse = ApiClient.post(context, logoutUrl, params);
        if (apiResponse.getStatusCode() == 200 && !apiResponse.hasException()) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                LogoutResponse response = gsonBuilder.create().fromJson(apiResponse.getBody(),
                        LogoutResponse.class);
                // A server-reported exception leaves success false; if escalateException() returns
                // true, nothing is posted from here.
                if (response.hasException()) {
                    if (!response.escalateException()) {
                        EventBus.getDefault().post(new MessageCodeEvent(29, response
                                .getException().getMessage(), response.getException()));
                    }
                } else {
                    // Success requires a 200 status, no transport exception and a parsed reply
                    // without an exception.
                    success = true;
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Error parsing JSON in Method: " + UiUtils.getCallerMethodName(1), e);
                ACRA.getErrorReporter().handleException(e);
                EventBus.getDefault().post(new MessageCodeEvent(29,
                        "Es ist ein Fehler aufgetreten (101)"));
            }
        } else {
            // A non-200 reply or a transport error reports code 29 with the response's exception,
            // and the local logout still goes ahead.
            EventBus.getDefault().post(new MessageAndArgumentsEvent(29, null, apiResponse
                    .getException()));
        }

        // remove the user from the application state
        AppSession.getInstance().getApplicationState().setCurrentUserXid(null);
        // From here on everything runs regardless of the server result, so a device that cannot
        // reach the server still ends up logged out locally.
        AppSession.getInstance().saveApplicationState();

        // persist user
        UserTable userTable = new UserTable(context);
        // The user record stays in the table but loses its token, so a new login is needed before
        // the next authorised call.
        user.setToken(null);
        userTable.saveUser(user);

        // clear preferences
        SharedPreferences authenticationSharedPreferences = context.getSharedPreferences(
                "authorisation_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authenticationSharedPreferences.edit();
        // In AuthorisationHandler.needsReauthorisation, a zero stored here makes the next check
        // require an online authorisation.
        editor.putLong("last_offlineauthorisation", 0l);
        editor.commit();

        // clear session
        AppSession.getInstance().setUser(null);

        // call finish() on activity
        if (context instanceof AmbossActivity) {
            ((AmbossActivity) context).finish();
        }

        // broadcast success
        if (success) {
            // Code 28 is posted only after the server confirmed the logout; local cleanup has
            // already happened either way.
            EventBus.getDefault().post(new MessageAndArgumentsEvent(28));
        }
    }
}
