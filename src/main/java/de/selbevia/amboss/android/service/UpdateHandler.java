/*
 * Runs content update requests on a looper thread. Each message carries an action that either asks
 * the server whether new content exists, or downloads and installs it. Both actions first require
 * a licence that has not ended, then get the server's update description from fetchUpdateInfo.
 * Installing then continues through downloadAssets, which unpacks the archive into the app's data
 * directory, and updateDatabaseTables, which loads the unpacked JSON files into three tables.
 * Progress, results and failures reach the UI only as EventBus events, and the stored application
 * state (content version, last update time, force-update flag) is saved after each change.
 */
package de.selbevia.amboss.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.ApplicationContext;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.conn.ApiResponse;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.events.MessageEvent;
import de.selbevia.amboss.android.conn.json.BaseResponse;
import de.selbevia.amboss.android.conn.json.UpdateResponse;
import de.selbevia.amboss.android.data.Autolink;
import de.selbevia.amboss.android.data.AutolinksTable;
import de.selbevia.amboss.android.data.DictionaryEntry;
import de.selbevia.amboss.android.data.DictionaryTable;
import de.selbevia.amboss.android.data.LearningCard;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.data.Licence;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.util.UiUtils;
import de.selbevia.amboss.android.util.ZipExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class UpdateHandler extends Handler {

    private static final String TAG = UpdateHandler.class.getSimpleName();

    /**
     * Held weakly so a queued or running update does not keep the context alive; get() returns
     * null once the context has been collected, and every network, string and file step here reads
     * the context through this reference.
     */
    private WeakReference<Context> contextRef;

    /**
     * The looper decides the thread on which handleMessage, and with it every blocking network and
     * file step below, runs.
     */
    public UpdateHandler(Looper looper, Context context) {
        super(looper);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {

        // The check runs before the action is read, so both actions and any unrecognised one stop
        // here with event 42.
        final Licence licence = AppSession.getInstance().getUser().getLicence();

        // access not allowed without licence or if expired
        if (licence == null || licence.getLicenceEndDate().before(AppSession.getInstance().getCurrentDate())) {
            EventBus.getDefault().post(new MessageCodeEvent(42));
            return;
        }

        // Any other action value, or a missing one, passes this check and then falls through both
        // branches below without effect.
        String action = msg.getData().getString("key_action");
        String[] data = msg.getData().getStringArray("key_data");

        if ("action_check_new_update".equals(action)) {

            UpdateResponse response = fetchUpdateInfo();
            if (response == null || response.hasException()) {
                handleUpdateError(response);
                return;
            }

            // A regular update posts 84. A major strategy instead sets the saved force-update flag
            // before posting 86, so the flag survives a restart until a successful install clears
            // it in executeUpdate.
            int messageCode = 84;
            if (response.getUpdateStrategy() == UpdateResponse.UpdateStrategy.major) {
                AppSession.getInstance().getApplicationState().setForceLcUpdate(true);
                AppSession.getInstance().saveApplicationState();
                messageCode = 86;
            }

            EventBus.getDefault().post(new MessageEvent(messageCode, null, response));

        } else if ("action_execute_update".equals(action)) {

            UpdateResponse updateResponse;
            // Exactly three strings let the caller pass back an earlier check result without a
            // second request. The third string must be the exact name of an UpdateStrategy
            // constant, because valueOf is case-sensitive and throws IllegalArgumentException
            // otherwise: "Major" fails where "major" succeeds. Any other length, or a null array,
            // fetches fresh information instead.
            if (data != null && data.length == 3) {
                // reconstruct updateResponse object
                try {
                    updateResponse = new UpdateResponse(data[0], data[1], UpdateResponse.UpdateStrategy.valueOf(data[2]));
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "Error executing update.", iae);
                    ACRA.getErrorReporter().handleException(iae);
                    EventBus.getDefault().post(new MessageEvent(82, null, iae));
                    return;
                }
            } else {
                updateResponse = fetchUpdateInfo();
                if (updateResponse == null || updateResponse.hasException()) {
                    handleUpdateError(updateResponse);
                    return;
                }
            }

            executeUpdate(updateResponse);

        }
    }

    /**
     * Requests information about the available update.
     */
    private UpdateResponse fetchUpdateInfo() {
        // Sends the session token and the installed content version. Returns null, after posting
        // event 82, when the status is not 200, when the client reports an exception, or when the
        // body is not valid JSON. A non-null result may still carry a server exception, which
        // callers check with hasException.
        final User user = AppSession.getInstance().getUser();
        Log.i(TAG, "getUpdateInformation");

        UpdateResponse response = null;

        String url = AppSession.getInstance().getServerEndpoint() + "mobileapi/1/update.json";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", user.getToken()));
        params.add(new BasicNameValuePair("version", String.valueOf(AppSession.getInstance().getApplicationState().getLcVersion())));

        ApiResponse apiResponse = ApiClient.post(contextRef.get(), url, params);

        if (apiResponse.getStatusCode() == 200 && !apiResponse.hasException()) {

            try {
                response = new GsonBuilder().create().fromJson(apiResponse.getBody(), UpdateResponse.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Error parsing JSON in Method: " + UiUtils.getCallerMethodName(1), e);
                ACRA.getErrorReporter().handleException(e);
                EventBus.getDefault().post(new MessageEvent(82, "Es ist ein Fehler aufgetreten (101)"));
            }

        } else {
            EventBus.getDefault().post(new MessageEvent(82, null, apiResponse.getException()));
        }
        return response;
    }

    /**
     * Download zip, extract and import newly downloaded content.
     */
    private void executeUpdate(UpdateResponse response) {
        // Steps run strictly in order: download and extract, then replace tables, then record the
        // version. A download failure returns before any table or state is touched. An install
        // failure keeps the previous content version recorded, so the next check still sends the
        // old version.
        ApplicationContext.sendEvent("update", "execute", "" + response.getVersion());

        EventBus.getDefault().post(new MessageEvent(83, contextRef.get().getString(R.string.update_downloading)));

        if (!downloadAssets(response)) {
            ApplicationContext.sendEvent("update", "download_error", "" + response.getVersion());
            EventBus.getDefault().post(new MessageEvent(82, contextRef.get().getString(R.string.update_download_assets_failed)));
            return;
        }

        // downloaded files are ready to be installed
        EventBus.getDefault().post(new MessageEvent(83, contextRef.get().getString(R.string.update_installing)));

        // error installing update
        if (!updateDatabaseTables(response)) {
            ApplicationContext.sendEvent("update", "installation_error", "" + response.getVersion());
            EventBus.getDefault().post(new MessageEvent(82, contextRef.get().getString(R.string.update_installing_failed)));
            // Forcing the update keeps the app asking for content until a full install succeeds,
            // because some tables may already hold new rows.
            AppSession.getInstance().getApplicationState().setForceLcUpdate(true);
            AppSession.getInstance().saveApplicationState();
            return;
        }

        // The new version, timestamp and cleared flag are saved only after all three tables were
        // replaced; event 81 then hands the response to listeners.
        AppSession.getInstance().getApplicationState().setLcVersion(response.getVersion());
        AppSession.getInstance().getApplicationState().setLcLastUpdate(AppSession.getInstance().getCurrentTimeMillis());
        AppSession.getInstance().getApplicationState().setForceLcUpdate(false);
        AppSession.getInstance().saveApplicationState();
        EventBus.getDefault().post(new MessageEvent(81, null, response));
    }

    /**
     * Downloads the file from the update response.
     * @return true if download and extracting were successful, else false
     */
    private boolean downloadAssets(UpdateResponse response) {
        // Posts the token and the asset id from the update response, asking for binary format. A
        // status other than 200 or a client exception returns false with no event here;
        // executeUpdate posts the failure.
        User user = AppSession.getInstance().getUser();
        Log.i(TAG, "downloadAssets");

        boolean success = false;

        String url = AppSession.getInstance().getServerEndpoint() + "mobileapi/1/loadAsset.json";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", user.getToken()));
        params.add(new BasicNameValuePair("asset", response.getAssetId()));
        params.add(new BasicNameValuePair("format", "binary"));

        ApiResponse apiResponse = ApiClient.postBinary(contextRef.get(), url, params);

        if (apiResponse.getStatusCode() != 200 || apiResponse.hasException()) {
            return false;
        }

        // The body is first parsed as a JSON BaseResponse so that a server error object can be
        // told apart from the archive. Only when no exception is present is the entity streamed
        // into ZipExtractor, whose result becomes the return value.
        try {
            BaseResponse baseResponse = new GsonBuilder().create().fromJson(apiResponse.getBody(), BaseResponse.class);
            if (baseResponse != null && baseResponse.hasException()) {
                // exceptions with codes up to 10 are not reported
                if (baseResponse.getException().getCode() <= 10) {
                    return false;
                }

                Log.i(TAG, baseResponse.getException().toString());
                ACRA.getErrorReporter().handleException(baseResponse.getException());
            } else {
                Log.i(TAG, "Extracting downloaded zip archive");
                // extracting zip
                if (apiResponse.getEntity() != null) {
                    success = ZipExtractor.unzip(apiResponse.getEntity().getContent(), contextRef.get());
                } else {
                    Log.e(TAG, "DownloadAssets response was empty");
                }
            }

        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Error parsing JSON in Method: " + UiUtils.getCallerMethodName(1), e);
            ACRA.getErrorReporter().handleException(e);
        } catch (IOException e) {
            Log.e(TAG, "Error reading download content to inputStream " + UiUtils.getCallerMethodName(1), e);
            ACRA.getErrorReporter().handleException(e);
        }

        return success;
    }

    /**
     * Replaces the table contents with the data from the extracted json files.
     */
    public boolean updateDatabaseTables(UpdateResponse response) {
        try {
            // Reads the files that ZipExtractor placed in the amboss_data directory, so this only
            // sees new content after a successful extraction has swapped that directory.
            File dataDir = contextRef.get().getDir("amboss_data", Context.MODE_PRIVATE);
            File lcmetaFile = new File(dataDir, "lcmeta.json");
            File autolinksFile = new File(dataDir, "autolinks.json");
            File dictionaryFile = new File(dataDir, "dictionary.json");

            Gson gson = new GsonBuilder().create();

            Log.i(TAG, "Updating learning cards table");
            // Tables are replaced one after another. If a later file is missing, the tables
            // already replaced stay replaced while false is returned. Only IOException, such as
            // FileNotFoundException, is caught here.
            FileInputStream jsonStream = new FileInputStream(lcmetaFile);
            Reader reader = new InputStreamReader(jsonStream);
            LearningCard[] learningCards = gson.fromJson(reader, LearningCard[].class);
            reader.close();
            // Each table object is built with the context, and its whole content is replaced by
            // the parsed array.
            LearningCardsTable learningCardsDao = new LearningCardsTable(this.contextRef.get());
            learningCardsDao.replaceCards(learningCards);

            Log.i(TAG, "Updating autolinks table");
            jsonStream = new FileInputStream(autolinksFile);
            reader = new InputStreamReader(jsonStream);
            Autolink[] autolinks = gson.fromJson(reader, Autolink[].class);
            reader.close();
            AutolinksTable autolinksDao = new AutolinksTable(this.contextRef.get());
            autolinksDao.replaceAll(autolinks);

            Log.i(TAG, "Updating dictionary table");
            jsonStream = new FileInputStream(dictionaryFile);
            reader = new InputStreamReader(jsonStream);
            DictionaryEntry[] dictionary = gson.fromJson(reader, DictionaryEntry[].class);
            reader.close();
            DictionaryTable dictionaryDao = new DictionaryTable(this.contextRef.get());
            dictionaryDao.replaceAll(dictionary);
        } catch (IOException e) {
            Log.e(TAG, "Error while updating datbase tables: " + e.getLocalizedMessage());
            ACRA.getErrorReporter().handleException(e);
            return false;
        }
        return true;
    }


    /**
     * Fetching update was not successful for some reason.
     */
    private void handleUpdateError(UpdateResponse response) {
        // A null response posts a bare event 82 plus a silent report. A response whose exception
        // is not escalated is reported and posted with its message. An escalated exception
        // produces neither a report nor an event here.
        if (response == null || !response.escalateException()) {

            if (response != null) {
                ACRA.getErrorReporter().handleException(response.getException());
                EventBus.getDefault().post(new MessageEvent(82, response.getException().getMessage(), response.getException()));
            } else {
                EventBus.getDefault().post(new MessageEvent(82));
                ACRA.getErrorReporter().handleSilentException(new NullPointerException("[Dummy Exception] Update response was null. Why?"));
            }
        }
    }
}
