package de.selbevia.amboss.android.conn;

import android.app.Activity;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.selbevia.amboss.android.conn.json.AmbossListTypeAdapter;
import de.selbevia.amboss.android.conn.json.OnlineSearchResponse;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.exception.AppException;
import de.selbevia.amboss.android.session.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.acra.ACRA;

/**
 * The Online Search service class performs an online search via the server API.
 */
public class OnlineSearchService {

    private static final String TAG = OnlineSearchService.class.getSimpleName();

    /**
     * Sends the query to the server's search endpoint and returns the results.
     *
     * @param query    the query to search for
     * @param activity The calling activity's context
     * @return List&lt;String&gt; the list of search results
     * @throws AppException        if any exception occured, see message
     * @throws ConnectTimeoutException thrown by
     *                             {@link org.apache.http.client.HttpClient}'s execute method if it
     *                             times out on persistent connections
     */
    public List<String> searchOnline(String query, Activity activity)
            throws AppException, ConnectTimeoutException {

        // Requires a current user, whose token authenticates the search.
        User user = AppSession.getInstance().getUser();

        // Stays null unless a list was read from the response.
        List<String> ret = null;
        try {
            // compose POST parameters
            List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("token", user.getToken()));
            nvps.add(new BasicNameValuePair("version", String.valueOf(AppSession.getInstance().getApplicationState().getLcVersion())));
            nvps.add(new BasicNameValuePair("query", query));

            // initialize POST call and get response
            ApiResponse apiResponse = ApiClient.post(
                    activity,
                    AppSession.getInstance().getServerEndpoint() + "mobileapi/1/search.json",
                    nvps);

            // check if any exception occured
            if (apiResponse.getStatusCode() != 200 || apiResponse.hasException()) {

                // pass on an occured ConnectTimeoutException
                if (apiResponse.getException() instanceof ConnectTimeoutException) {
                    // Timeouts are rethrown unchanged so callers can tell them apart from other
                    // failures. The check runs before the generic AppException.
                    throw (ConnectTimeoutException) apiResponse.getException();
                }

                Log.e(TAG, "OnlineSearch exec error: " + apiResponse.getReasonPhrase());
                // For a non-200 status with no stored exception, the AppException gets a null
                // cause.
                throw new AppException(apiResponse.getException());
            }

            // use gson library to deserialize/map json to object
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(OnlineSearchResponse.class, new AmbossListTypeAdapter());

            // map json response to response object
            OnlineSearchResponse onlineSearchResponse = gsonBuilder.create().fromJson(apiResponse.getBody(), OnlineSearchResponse.class);

            // When the response carries an exception and escalateException returns true, nothing
            // is thrown and the method returns null.
            if ((onlineSearchResponse.hasException())) {
                // could we escalte or not?
                if (!onlineSearchResponse.escalateException()) {
                    throw new AppException(onlineSearchResponse.getException().getMessage(), onlineSearchResponse.getException());
                }

            } else {
                // The only path that yields a non-null result.
                ret = onlineSearchResponse.getList();
            }

        } catch (JsonSyntaxException e) {
            Log.e(TAG, "OnlineSearch exec error parsing JSON", e);
            ACRA.getErrorReporter().handleException(e);
            // The caught exception is logged and reported, but it is not attached as the cause.
            throw new AppException("Es ist ein Fehler aufgetreten (101)");
        }

        return ret;
    }
}
