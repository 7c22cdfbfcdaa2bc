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
import de.selbevia.amboss.android.ApplicationContext;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.conn.ApiResponse;
import de.selbevia.amboss.android.conn.json.AuthorisationResponse;
import de.selbevia.amboss.android.data.Licence;
import de.selbevia.amboss.android.data.LicenceTable;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.acra.ACRA;

/**
 * The AuthorisationHandler manages user authorisations.
 */
public final class AuthorisationHandler extends Handler {

    private static final String TAG = AuthorisationHandler.class.getSimpleName();

    /**
     * Indicates a force authorisation.
     */
    public static final String KEY_FORCE_AUTHORISATION = "key_force_authorisation";

    /**
     * Indicates a force logout.
     */
    public static final String KEY_FORCE_LOGOUT = "key_force_logout";

    /**
     * Key which indicates the type of action.
     */
    public static final String KEY_ACTION = "key_action";

    /**
     * Key which indicates the data type.
     */
    public static final String KEY_DATA = "key_data";

    /**
     * Performs an authorisation for the purpose of logging into the app.
     */
    public static final String ACTION_USAGE = "action_usage";

    /**
     * Performs an authorisation for the purpose of accessing a learning card.
     */
    public static final String ACTION_CARD_ACCESS = "action_card_access";

    /**
     * The reference is weak so queued messages do not keep the context alive. get() returns null
     * after collection.
     */
    private WeakReference<Context> contextRef;
    /**
     * authorizeOnline sets this and getLearningCardStatus reads it within the same message. It is
     * reset at the start of each message so an earlier one-time authorisation is not reused.
     */
    private AuthorisationResponse authorisationResponse;

    /**
     * Constructor which provides a weak reference to the given context.
     * @param looper Looper
     * @param context Context
     */
    public AuthorisationHandler(Looper looper, Context context) {
        super(looper);
        contextRef = new WeakReference<Context>(context);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        // Get current user.
        User user = AppSession.getInstance().getUser();
        // With no session user there is nothing to authorise. Code 33 is the logout code that
        // AmbossService.onEvent handles.
        if (user == null) {
            // trigger a logout
            EventBus.getDefault().post(new ArgumentEvent(33));
            return;
        }

        // initialise
        authorisationResponse = null;

        // parse arguments
        String action = message.getData().getString(KEY_ACTION);
        // Only card access uses data. A null or empty array is handled in that branch.
        String[] data = message.getData().getStringArray(KEY_DATA);
        boolean forceLogout = message.getData().getBoolean(KEY_FORCE_LOGOUT, false);

        boolean needsReauthorisation = false;
        // If forced, the check always goes online. If not forced and reauthorisation is needed, it
        // goes online and is reported as an automatic renewal. If neither, the online step is
        // skipped.
        boolean skipAuthorisation = false;
        // check if re-authorisation is required
        if (!message.getData().getBoolean(KEY_FORCE_AUTHORISATION, false)) {
            // check if reauthorization is required
            needsReauthorisation = needsReauthorisation(user);
            if (!needsReauthorisation) {
                // do not need to perform reauthorisation - proceed
                skipAuthorisation = true;
            }
        }

        if (!skipAuthorisation) {
            // authorise now
            if (needsReauthorisation) {
                ApplicationContext.sendEvent("authorisation", "renew", "automatic");
            }

            // perform online authorisation
            boolean authorised = authorizeOnline(user);
            if (!authorised) {
                // Authorisation denied.
                ApplicationContext.sendEvent("authorisation", "renew", "denied");
                // The offline dates are zeroed only when the check itself required
                // reauthorisation, so the next check must go online. A failed forced authorisation
                // leaves them as they are.
                if (needsReauthorisation) {
                    // reset stored authorisation date
                    Licence licence = user.getLicence();
                    if (licence != null) {
                        licence.setOfflineAuthorizationUntil(0l);
                        licence.setOfflineAuthorizationUntilServer(0l);
                        LicenceTable licenceTable = new LicenceTable(contextRef.get());
                        licenceTable.saveLicence(licence);
                    }
                }

                // force logout if requested
                if (forceLogout) {
                    // Logout happens only on request. Otherwise the handler returns with no event
                    // beyond those authorizeOnline already sent.
                    EventBus.getDefault().post(new ArgumentEvent(33));
                }

                // do not continue and consider user as unauthorized
                return;
            }
        }

        // Check if usage is granted.
        if (ACTION_USAGE.equals(action)) {
            // Only the presence of a licence is checked here. Expiry is checked in
            // needsReauthorisation and getLearningCardStatus.
            if (hasLicence(user)) {
                // permission granted
                EventBus.getDefault().post(new MessageCodeEvent(41));
            } else {
                ApplicationContext.sendEvent("authorisation", "usage", "denied");
                // permission denied because of missing licence: alert the user and log out
                EventBus.getDefault().postSticky(new MessageCodeEvent(42));
                EventBus.getDefault().post(new ArgumentEvent(33));
            }
            return;
        } else if (ACTION_CARD_ACCESS.equals(action)) {
            // check user access
            if (data != null && data.length != 0) {
                // execute the check
                int result = getLearningCardStatus(user);
                // A result of 0 grants access and returns the card data with code 43. Results 1 to
                // 3 are sent with code 44 as the reason.
                if (result == 0) {
                    // permission granted
                    EventBus.getDefault().post(new MessageCodeEvent(43, null, ((Object[])
                            data)));
                } else {
                    // Permissions denied. Provide reason.
                    ApplicationContext.sendEvent("authorisation", "learningcard",
                            "denied");
                    EventBus.getDefault().post(new MessageCodeEvent(44, null, result));
                }
            } else {
                // Missing or empty card data fails with code 45 and a localised message, which
                // needs contextRef to still resolve.
                EventBus.getDefault().post(new MessageCodeEvent(45, null,
                        contextRef.get().getString(R.string.auth_access_learning_card_failed)));
            }
        }
    }

    /**
     * Connects to the server to authorise a {@link User}.
     * @param user User The {@link User}
     * @return <code>true</code> if user was authorised, <code>false</code> otherwise.
     */
    private boolean authorizeOnline(User user) {
        if (user == null) {
            EventBus.getDefault().post(new MessageCodeEvent(45));
            return false;
        }

        // check network connection
        if (!ApiClient.isNetworkAvailable(contextRef.get())) {
            // Offline authorisation is already checked in the "needsReauthorisation" method.
            EventBus.getDefault().postSticky(new MessageCodeEvent(46));
            // Offline validity was already decided in needsReauthorisation, so reaching here
            // without a network means authorisation fails.
            return false;
        }

        // Set up headers.
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("token", user.getToken()));

        // Build URL.
        String authorisationUrl = AppSession.getInstance().getServerEndpoint() + "mobileapi/1/authorize.json";

        // Execute request.
        ApiResponse apiResponse = ApiClient.post(contextRef.get(), authorisationUrl, headers);

        // Parse response and decide what to return.
        if (apiResponse.getStatusCode() == 200 && !apiResponse.hasException()) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                authorisationResponse = gsonBuilder.create().fromJson(apiResponse.getBody(), AuthorisationResponse.class);
                if (authorisationResponse.hasException()) {
                    if (!authorisationResponse.escalateException()) {
                        EventBus.getDefault().post(new MessageCodeEvent(45,
                                authorisationResponse.getException().getMessage(), authorisationResponse.getException()));
                    }
                    return false;
                } else {
                    // app version is outdated
                    if (authorisationResponse.isOutdatedAppVersion()) {
                        // An outdated app version counts as a failed authorisation even when the
                        // licence is valid.
                        EventBus.getDefault().post(new MessageCodeEvent(48));
                        return false;
                    }

                    // update licence
                    Licence licence = authorisationResponse.getLicence();
                    // The server licence is linked to the local user before anything is saved.
                    licence.setUserXid(user.getXid());
                    // With no stored licence, the new one is inserted. An unchanged licence is not
                    // saved again. A changed licence is saved with the stored id, unless the
                    // stored licence isNew.
                    if (user.getLicence() == null) {
                        LicenceTable licenceTable = new LicenceTable(contextRef.get());
                        licenceTable.saveLicence(licence);
                    } else {
                        // update
                        if (!licence.matches(user.getLicence())) {
                            // update
                            if (!user.getLicence().isNew()) {
                                // use existing licenceId
                                licence.setId(user.getLicence().getId());
                            }

                            // save
                            LicenceTable licenceTable = new LicenceTable(contextRef.get());
                            licenceTable.saveLicence(licence);
                        }
                    }
                    // The in-memory user always takes the server licence, even when nothing was
                    // saved.
                    user.setLicence(licence);

                    // reset "need to sync flag"
                    SharedPreferences authenticationDaysUsedSharedPreferences = contextRef.get()
                            .getSharedPreferences("authorisation_days_used_pref", Context
                                    .MODE_PRIVATE);
                    // This clears every entry in authorisation_days_used_pref. commit() writes
                    // synchronously on this background thread.
                    authenticationDaysUsedSharedPreferences.edit().clear().commit();

                    // set most recent dates.
                    SharedPreferences authenticationSharedPreferences = contextRef.get().getSharedPreferences
                            ("authorisation_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = authenticationSharedPreferences.edit();
                    // Both timestamps restart the six-hour and offline windows that
                    // needsReauthorisation checks.
                    editor.putLong("last_offlineauthorisation", System.currentTimeMillis());
                    editor.putLong("last_onlineauthorisation", System.currentTimeMillis());
                    editor.commit();

                    // authorisation successful
                    return true;
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Error parsing JSON in Method: " + UiUtils.getCallerMethodName(1), e);
                ACRA.getErrorReporter().handleException(e);
                EventBus.getDefault().post(new MessageCodeEvent(45,
                        "Es ist ein Fehler aufgetreten (101)", e));
            }
        } else {
            // Any other failure, or a timeout with an expired offline date, falls through to code
            // 45.
            if (apiResponse.hasException() && apiResponse.getException() instanceof ConnectTimeoutException) {
                // we do not know if the server is down or under excessive load,
                // so a timeout does not deny an offline authorisation that has not yet expired
                Licence currentLicence = user.getLicence();
                if (currentLicence != null
                        && currentLicence.getOfflineAuthorizationUntil() > System.currentTimeMillis()) {
                    // Returning here skips every save done on success, and authorisationResponse
                    // stays null.
                    return true;
                }
            }

            EventBus.getDefault().post(new MessageCodeEvent(45, apiResponse.getException
                    ().getMessage(), apiResponse.getException()));
        }
        // This is reached after a parse error or any failure that cannot fall back offline.
        return false;
    }

    /**
     * Checks if a re-authorisation is required. Re-authorisation is required if six hours have passed since the last
     * online authorisation and a network connection is available, or if the offline authorisation or the licence has
     * expired.
     * @param user User The {@link User}
     * @return <code>true</code> if re-authorisation is needed, <code>false</code> otherwise.
     */
    private boolean needsReauthorisation(User user) {
        // check if deadlines are past
        long currentDate = System.currentTimeMillis();
        SharedPreferences authenticationSharedPreferences = contextRef.get().getSharedPreferences(
                "authorisation_pref", Context.MODE_PRIVATE);
        long lastUpdate = authenticationSharedPreferences.getLong("last_offlineauthorisation", 0l);
        long lastUpdateServer = authenticationSharedPreferences.getLong("last_onlineauthorisation", 0l);
        // Zero means the value was never written, or LogoutHandler cleared
        // last_offlineauthorisation.
        if (lastUpdate == 0l || lastUpdateServer == 0l) {
            // This is an initial authorisation and needs to be executed online.
            return true;
        }
        // If the clock moves backwards, the elapsed-time checks below would go negative and pass.
        if (lastUpdate > currentDate || lastUpdateServer > currentDate) {
            // Stored dates lie in the future: re-authorise online.
            return true;
        }

        if (user.getLicence() == null) {
            // re-authorisation required
            return true;
        } else if (user.getLicence().getOfflineAuthorizationUntil() <= currentDate) {
            // re-authorisation required
            return true;
        } else {
            // check if we did not sync against server for too long (six hours)
            boolean performReOauth = (lastUpdateServer + 21600000L) < currentDate;
            // 21600000 ms is six hours (6 * 60 * 60 * 1000). Within that window no online check is
            // made and no preference is written.
            if (!performReOauth) {
                // skip tests
                return false;
            }

            // check network connection
            if (ApiClient.isNetworkAvailable(contextRef.get())) {
                // check if performed reauth
                return true;
            } else {
                // offline authorisation
                long accumulated = currentDate - lastUpdateServer;
                // The offline window is days times 86400000 ms; for example, 7 days is 604800000
                // ms since the last online authorisation. Casting to long first avoids int
                // overflow above about 24 days.
                if (accumulated > (((long) 86400000) * ((long) user.getLicence().getOfflineAuthorizationForDays())))
                    return true;
                else {
                    // Check licence.
                    if (user.getLicence().getLicenceEndDate().before(AppSession.getInstance().getCurrentDate())) {
                        // Licence expired.
                        return true;
                    } else if (user.getLicence().getMobileLicenceEndDate().before(AppSession.getInstance()
                            .getCurrentDate())) {
                        // Licence expired.
                        return true;
                    }

                    // update last_offlineauthorisation
                    SharedPreferences.Editor editor = authenticationSharedPreferences.edit();
                    // This is written only when offline use passes every check.
                    // last_onlineauthorisation is left alone, so the offline window keeps counting
                    // from the last server contact.
                    editor.putLong("last_offlineauthorisation", System.currentTimeMillis());
                    editor.commit();

                    return false;
                }
            }
        }
    }

    /**
     * Checks if a {@link User} has a {@link Licence}.
     * @param user User The {@link User}
     * @return <code>true</code> if user has a licence, <code>false</code> otherwise.
     */
    private boolean hasLicence(User user) {
        if (user.getLicence() == null) {
            // Licence does not exist.
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when access is allowed, otherwise the first failing reason. The licence end dates
     * use AppSession's time, while the offline date uses the device clock.
     */
    private int getLearningCardStatus(User user) {
        Licence licence = user.getLicence();

        // "0" all ok
        // "1" licence expired
        // "2" mobile licence expired
        // "3" one-time card access required

        if (licence.getLicenceEnd() <= AppSession.getInstance().getCurrentTimeMillis()) {
            return 1;
        } else if (licence.getMobileLicenceEnd() <= AppSession.getInstance().getCurrentTimeMillis()) {
            return 2;
        } else if (licence.getOfflineAuthorizationUntil() <= System.currentTimeMillis()) {
            // authorisationResponse is null when the online step was skipped or ended in the
            // timeout fallback. In that case status 3 always stands.
            if (authorisationResponse == null || !authorisationResponse.hasOnetimeAuthorization()) {
                return 3;
            }
        }
        return 0;
    }
}
