/*
 * Logs a user in by posting email and password to the server's authenticate endpoint on the
 * service's background looper. A successful reply is turned into a stored User, whose id becomes
 * the current user in the persisted application state. The outcome goes out on the event bus: 21
 * for success, 22 for server, parse or transport failure, and 23 for unusable credentials. Nothing
 * is returned to the caller.
 */
package de.selbevia.amboss.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.conn.ApiResponse;
import de.selbevia.amboss.android.conn.json.AuthenticationResponse;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.data.UserTable;
import de.selbevia.amboss.android.events.MessageAndArgumentsEvent;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.StringUtils;
import de.selbevia.amboss.android.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.acra.ACRA;

/**
 * The LoginHandler manages the user login.
 */
public final class LoginHandler extends Handler {

    private static final String TAG = LoginHandler.class.getSimpleName();

    /**
     * Key which indicates the data type.
     */
    public static final String KEY_USER_CREDENTIALS = "credentials";

    /**
     * The reference is weak so a queued job does not keep the context alive. get() can return null
     * once the context has been collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Constructor which provides a weak reference to the given context.
     * @param looper Looper
     * @param context Context
     */
    public LoginHandler(Looper looper, Context context) {
        super(looper);
        contextRef = new WeakReference<Context>(context);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        String[] credentials = message.getData().getStringArray(KEY_USER_CREDENTIALS);
        if (credentials == null || credentials.length != 2 || StringUtils.isEmpty(credentials[0]) ||
                StringUtils.isEmpty(credentials[1])) {
            EventBus.getDefault().post(new MessageAndArgumentsEvent(23));
            return;
        }

        // Set up the request parameters.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", credentials[0]));
        params.add(new BasicNameValuePair("password", credentials[1]));

        // Build URL.
        String authenticationUrl = AppSession.getInstance().getServerEndpoint() + "mobileapi/1/authenticate.json";

        // Execute request.
        ApiResponse apiResponse = ApiClient.post(contextRef.get(), authenticationUrl, params);
        // The body is parsed only when there is a 200 status and no transport exception; any other
        // case falls to the final branch.
        if (apiResponse.getStatusCode() == 200 && !apiResponse.hasException()) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                AuthenticationResponse response = gsonBuilder.create().fromJson(apiResponse.getBody(),
                        AuthenticationResponse.class);
                if (response.hasException()) {
                    // When escalateException() returns true, nothing is posted from here, so the
                    // failure is reported only through whatever that call does.
                    if (!response.escalateException()) {
                        EventBus.getDefault().post(new MessageAndArgumentsEvent(22, response
                                .getException().getMessage(), response.getException()));
                    }
                } else {
                    // persist user
                    UserTable userTable = new UserTable(contextRef.get());
                    // The stored user keeps the entered email next to the token and profile fields
                    // that came from the server.
                    User user = new User(response.getXid(), credentials[0], response.getToken(), response.getFirstName
                            (), response.getLastName(), response.getUservoiceId());
                    userTable.saveUser(user);

                    // initialise session and persist application state.
                    AppSession.getInstance().getApplicationState().setCurrentUserXid(user.getXid());
                    // The user is saved before the application state points to its xid, so the
                    // stored state never names a user that was not written.
                    AppSession.getInstance().saveApplicationState();

                    // success
                    EventBus.getDefault().post(new MessageAndArgumentsEvent(21));
                }

            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Error parsing JSON in Method: " + UiUtils.getCallerMethodName(1), e);
                // A malformed body is logged, reported to ACRA and shown to the user as a generic
                // error.
                ACRA.getErrorReporter().handleException(e);
                EventBus.getDefault().post(new MessageAndArgumentsEvent(22,
                        "Es ist ein Fehler aufgetreten (101)"));
            }
        } else {
            // Non-200 replies and transport errors both land here and carry the response's
            // exception.
            EventBus.getDefault().post(new MessageAndArgumentsEvent(22, null, apiResponse
                    .getException()));
        }
    }
}
