/*
 * Sends form-encoded POST requests to the server and wraps each outcome in an ApiResponse instead
 * of throwing. Every call builds a fresh DefaultHttpClient with 6 second timeouts, optional basic
 * authentication from AppConfig, and an https scheme whose trust comes from a bundled keystore
 * combined with the platform defaults through KeyStoreSocketFactory. createPost appends device and
 * app parameters to the caller's list before the request goes out through New Relic's
 * HttpInstrumentation. post reads the body as text right away, while postBinary keeps the entity
 * for the caller to read. Two further helpers check connectivity and append platform and version
 * query parameters to a URL.
 */
package de.selbevia.amboss.android.conn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import de.selbevia.amboss.android.ApplicationContext;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.AppConfig;
import de.selbevia.amboss.android.util.DeviceIdUtil;
import de.selbevia.amboss.android.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.acra.ACRA;

/**
 * The ApiClient class provides methods to create a {@link DefaultHttpClient} or handle different
 * API calls.
 */
public final class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Only static methods are offered, so the class cannot be instantiated.
     */
    private ApiClient() {
    }


    /**
     * Gibt einen HttpClient für Anfragen an den Server zurück. Verwendung: SSLSocketFactory.
     *
     * @param context Applicaiton / Activity Context.
     * @return DefaultHttpClient DefaultHttpClient
     */
    private static DefaultHttpClient createHttpClient(Context context) {
        // A new client, connection manager and parameter set are built on every call, so no
        // connections or cookies are shared between requests.
        final BasicHttpParams httpParams = new BasicHttpParams();

        // Both limits are in milliseconds: 6000 for establishing the connection and 6000 for
        // waiting on socket reads; hitting the first surfaces as ConnectTimeoutException in post.
        HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
        HttpConnectionParams.setSoTimeout(httpParams, 6000);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The keystore is loaded here, so any failure there comes out of createHttpClient as an
        // unchecked RuntimeException, which none of the catch blocks in post or postBinary handle.
        schemeRegistry.register(new Scheme("https", createSslSocketFactory(context), 443));

        // The thread-safe manager pools connections for this one client instance only.
        ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(threadSafeClientConnManager, httpParams);

        // The single-string UsernamePasswordCredentials constructor splits the text at the colon
        // into user and password, and AuthScope(null, -1) applies the credentials to any host and
        // any port.
        if (AppConfig.getInstance().getBoolean("htaccess.enabled")) {
            // add basic authentication if enabled in the config
            httpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1),
                    new UsernamePasswordCredentials(AppConfig.getInstance().getString("htaccess.user") + ":" + AppConfig.getInstance().getString("htaccess.password")));
        }

        return httpClient;
    }

    /**
     * The seven client parameters are added to the caller's list itself, so the list must be
     * mutable, and reusing it for a second request sends each of these parameters twice.
     */
    private static HttpPost createPost(Context context, List<NameValuePair> nvps, String url) throws URISyntaxException, UnsupportedEncodingException {
        final ApplicationContext applicationContext = (ApplicationContext) context.getApplicationContext();

        nvps.add(new BasicNameValuePair("channel", applicationContext.getPlatformName()));
        nvps.add(new BasicNameValuePair("platform", applicationContext.getOsName()));
        nvps.add(new BasicNameValuePair("platform_version", applicationContext.getOsVersion()));
        nvps.add(new BasicNameValuePair("resolution", applicationContext.getScreenSize()));
        nvps.add(new BasicNameValuePair("device_id", DeviceIdUtil.getDeviceId(applicationContext)));
        nvps.add(new BasicNameValuePair("client_time", UiUtils.getCurrentDate()));
        nvps.add(new BasicNameValuePair("app_version", AppSession.getInstance().getAppVersion()));

        HttpPost post = new HttpPost();
        // A malformed url fails here with URISyntaxException before any network access.
        post.setURI(new URI(url));
        // Form fields are URL-encoded as UTF-8; an unsupported charset would raise
        // UnsupportedEncodingException.
        post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        return post;
    }

    /**
     * This method send a post call to the endpoint URL.
     *
     * @param context The Application / Activity context.
     * @param url     String The url to send the request
     * @param nvps    List<NameValuePair> The parameters
     * @return ApiResponse
     */
    public static ApiResponse post(Context context, String url, List<NameValuePair> nvps) {
        // Starts as an empty response so that on any caught exception the caller gets status 0, a
        // null body and the exception set, and must check hasException rather than only the status
        // code.
        ApiResponse apiResponse = new ApiResponse();
        try {
            DefaultHttpClient httpClient = createHttpClient(context);
            Log.d(TAG, "postCall: " + url);
            HttpPost post = createPost(context, nvps, url);

            // request json
            post.setHeader("Accept", "application/json");

            HttpResponse httpResponse;
            if (!(httpClient instanceof HttpClient)) {
                httpResponse = httpClient.execute(post);
            } else {
                httpResponse = HttpInstrumentation.execute(httpClient, post);
            }


            // create entity from response
            HttpEntity entity = httpResponse.getEntity();

            // EntityUtils.toString reads the whole body into memory inside the try, so a failure
            // while streaming it is caught as IOException; without a status line the code becomes
            // 0 and the phrase empty.
            StatusLine statusLine = httpResponse.getStatusLine();

            // create api response
            apiResponse = new ApiResponse(
                    (entity != null) ? EntityUtils.toString(entity) : null,
                    (statusLine != null) ? statusLine.getStatusCode() : 0,
                    (statusLine != null) ? statusLine.getReasonPhrase() : ""
            );

        } catch (URISyntaxException e) {
            // The catch order matters: ConnectTimeoutException, ClientProtocolException and
            // UnsupportedEncodingException are all IOException subclasses, so they must precede
            // the IOException clause to get their own messages. Each error is logged, reported to
            // ACRA and stored in the response.
            Log.e(TAG, "URI syntax was incorrect. Post: " + url + ": " + e.getMessage(), e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding: " + e.getMessage(), e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "There was a problem when sending the request: " + e.getMessage(), e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (ConnectTimeoutException e) {
            Log.e(TAG, "Server is not responding: " + e.getMessage(), e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (IOException e) {
            Log.e(TAG, "There was a problem when sending the request: " + e.getMessage(), e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        }

        return apiResponse;
    }

    /**
     * This method sends a post call to the endpoint URL. The response contains a binary HTTP
     * entity.
     *
     * @param context The Application / Activity context.
     * @param url     String The url to send the request
     * @param nvps    List<NameValuePair> The parameters
     * @return ApiResponse
     */
    public static ApiResponse postBinary(Context context, String url, List<NameValuePair> nvps) {
        // Same failure contract as post: status 0 and the exception set whenever a caught
        // exception occurs.
        ApiResponse apiResponse = new ApiResponse();
        try {
            DefaultHttpClient httpClient = createHttpClient(context);
            HttpPost post = createPost(context, nvps, url);
            post.setHeader("Accept", "application/octet-stream");
            Log.d(TAG, "postCall: " + url);

            HttpResponse httpResponse;
            if (!(httpClient instanceof HttpClient)) {
                httpResponse = httpClient.execute(post);
            } else {
                httpResponse = HttpInstrumentation.execute(httpClient, post);
            }

            // create entity from response
            HttpEntity entity = httpResponse.getEntity();
            StatusLine statusLine = httpResponse.getStatusLine();

            // The entity is kept unread, so its content stream stays open for the caller;
            // ApiResponse.getBody converts it to text later unless the content type is
            // application/zip.
            apiResponse = new ApiResponse(
                    entity,
                    (statusLine != null) ? statusLine.getStatusCode() : 0,
                    (statusLine != null) ? statusLine.getReasonPhrase() : ""
            );

            // copy status and phrase
            apiResponse.setStatusCode((statusLine != null) ? statusLine.getStatusCode() : 0);
            apiResponse.setReasonPhrase((statusLine != null) ? statusLine.getReasonPhrase() : "");

        } catch (URISyntaxException e) {
            Log.e(TAG, "URI syntax was incorrect. Post: " + url, e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "There was a problem when sending the request.", e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (ConnectTimeoutException e) {
            Log.e(TAG, "Server is not responding: " + e.getMessage(), e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        } catch (IOException e) {
            Log.e(TAG, "There was a problem when sending the request.", e);
            ACRA.getErrorReporter().handleException(e);
            apiResponse.setException(e);
        }

        return apiResponse;
    }

    private static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            // The raw resource must be in BKS format and must open with the password stored under
            // keystore.password in AppConfig.
            KeyStore localTrustStore = KeyStore.getInstance("BKS");
            InputStream in = context.getResources().openRawResource(R.raw.mystore);
            try {
                localTrustStore.load(in, AppConfig.getInstance().getString("keystore.password").toCharArray());
            } finally {
                // Closing in finally releases the resource stream even when load fails on a wrong
                // password or a corrupt file.
                in.close();
            }

            // The loaded store is trusted in addition to the platform's default certificates, not
            // instead of them.
            return new KeyStoreSocketFactory(localTrustStore);

        } catch (Exception e) {
            // Every checked failure is rethrown unchecked, so a missing resource or bad password
            // aborts client creation.
            throw new RuntimeException(e);
        }
    }

    /**
     * This method checks the network availability.
     *
     * @param context Applicaiton / Activity Context.
     * @return boolean If network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network or when it is neither connected nor in the
        // process of connecting.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * This method appends the client parameters to an url.
     *
     * @param context The Application / Activity context.
     * @param url The url to send the request
     * @return String The url enhanced by the client params.
     */
    public static String appendClientParams(Context context, String url) {
        final ApplicationContext applicationContext = (ApplicationContext) context.getApplicationContext();

        StringBuilder endpoint = new StringBuilder(url);
        if (url.contains("?")) {
            endpoint.append("&p=").append(applicationContext.getOsName());
        } else {
            endpoint.append("?p=").append(applicationContext.getOsName());
        }

        // pv always follows with an ampersand, since p has already started or extended the query
        // string.
        endpoint.append("&pv=").append(applicationContext.getOsVersion());

        // get version info from package manager
        try {
            // Looks up this app's own package; if that fails, vn and vc are left out and the URL
            // ends after pv.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            endpoint.append("&vn=").append(packageInfo.versionName);
            endpoint.append("&vc=").append(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            //ignore version data
        }

        return endpoint.toString();
    }
}
