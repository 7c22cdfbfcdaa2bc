/*
 * Runs searches on MainActivity through the intents the platform would deliver to the running
 * screen, against a local ApiServer stub whose results and received query parameters the tests
 * inspect. setUp clears SearchFragment's static query fields, remembers the active network so
 * setNetwork can remove and restore it, starts the server and seeds a user; each test then chooses
 * whether to install content before startMain builds the activity. Every search goes through
 * controller.newIntent, and awaitText polls until a view shows the expected string; result lists
 * are read as card xids from the first cursor column. Offline and failure paths come from clearing
 * the network, stopping the server or filling a socket's accept queue.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.selbevia.amboss.android.AppTestSupport.EventRecorder;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.data.ApplicationState;
import de.selbevia.amboss.android.fragments.SearchFragment;
import de.selbevia.amboss.android.session.AppSession;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The suggestion provider's authority with the search_suggest_query path, queried directly
     * through the content resolver.
     */
    private static final Uri SUGGEST_URI =
            Uri.parse("content://de.selbevia.amboss.android.util.SearchSuggestProvider/search_suggest_query");

    private Application app;
    private ApiServer server;
    /**
     * Set to false by tests that stop the server themselves, so tearDown does not stop it a second
     * time.
     */
    private boolean serverRunning;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private NetworkInfo network;

    @Before
    public void setUp() {
        // Both fields are static and outlive earlier tests, so they are reset before a query can
        // carry over.
        SearchFragment.lastQuery = null;
        SearchFragment.pendingQuery = null;
        app = RuntimeEnvironment.getApplication();
        // Remembered before any test clears it; setNetwork(true) restores this same object.
        network = connectivity().getActiveNetworkInfo();
        server = AppTestSupport.startServer();
        serverRunning = true;
        AppTestSupport.storeLicensedUser(app, server);
    }

    @After
    public void tearDown() {
        if (serverRunning) {
            server.stop();
        }
    }

    @Test
    public void onlineSearchShowsTopResultOtherResultsAndWarningAndOpensACard() {
        AppTestSupport.installContent();
        // With this extra result the counter still reads 2, lc-unbekannt appears in neither list
        // and the warning text is visible.
        server.addExtraSearchResult("lc-unbekannt");
        startMain();
        EventRecorder recorder = new EventRecorder();

        search(typed("Herzinsuffizienz"));

        awaitText(R.id.searchResultCounterText, app.getString(R.string.search_result_counter_text, 2, "Herzinsuffizienz"));
        assertEquals("Herzinsuffizienz", server.lastParams().get("query"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchTopResultLayout).getVisibility());
        assertEquals(app.getString(R.string.search_top_result_text, "Herzinsuffizienz"),
                ((TextView) main.findViewById(R.id.topSearchResultText)).getText().toString());
        assertEquals(List.of("lc-herz"), xids((ListView) main.findViewById(R.id.topSearchResultList)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchWarningText).getVisibility());
        ListView results = (ListView) main.findViewById(android.R.id.list);
        assertEquals(List.of("lc-niere", "lc-anatomie-herz"), xids(results));

        // Clicking the second row posts open event 51 with that row's xid as first argument.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, results.getItemIdAtPosition(1));
        assertEquals("lc-anatomie-herz", recorder.awaitCode(51).getArguments()[0]);
    }

    @Test
    public void offlineSearchFindsLocalCardsAndItsLinkSearchesOnlineAgain() {
        AppTestSupport.installContent();
        startMain();
        // The network is removed only after startMain, so the start-up update check ran online.
        setNetwork(false);

        search(typed("herz"));

        awaitText(R.id.searchResultCounterText, app.getString(R.string.search_offline_result_counter_text, 2, "herz"));
        assertEquals(List.of("lc-anatomie-herz", "lc-herz"), xids((ListView) main.findViewById(android.R.id.list)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.overlay_search_online).getVisibility());
        assertFalse(server.calledPaths().contains("search.json"));

        TextView overlayText = (TextView) main.findViewById(R.id.overlay_search_online_text);
        URLSpan[] links = ((Spanned) overlayText.getText()).getSpans(0, overlayText.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The overlay holds exactly one link, with the retrysearch scheme.
        assertTrue(links[0].getURL().startsWith("de.selbevia.amboss://retrysearch/"));

        setNetwork(true);
        links[0].onClick(overlayText);
        // The link click starts an activity from the application, so its intent is taken from the
        // application's shadow and fed back as a search.
        search(shadowOf(app).getNextStartedActivity());

        // Online, the same query now gives 3 results and the offline overlay is hidden.
        awaitText(R.id.searchResultCounterText, app.getString(R.string.search_result_counter_text, 3, "herz"));
        assertEquals("herz", server.lastParams().get("query"));
        assertEquals(View.GONE, main.findViewById(R.id.overlay_search_online).getVisibility());
    }

    @Test
    public void searchAgainWhileACardFromTheResultsIsShownShowsTheNewResults() {
        AppTestSupport.installContent();
        startMain();
        EventRecorder recorder = new EventRecorder();
        search(typed("Kreatinin"));
        awaitText(R.id.searchResultCounterText, app.getString(R.string.search_result_counter_text, 1, "Kreatinin"));
        ListView results = (ListView) main.findViewById(android.R.id.list);
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, results.getItemIdAtPosition(0));
        // Waits for code 43 after opening a result and idles once more, so the card is shown
        // before the new search arrives.
        recorder.awaitCode(43);
        shadowOf(Looper.getMainLooper()).idle();

        Intent picked = new Intent("amboss.intent.action.SUGGEST");
        picked.putExtra(SearchManager.EXTRA_DATA_KEY, "Herzklappen");
        search(picked);

        awaitText(R.id.topSearchResultText, app.getString(R.string.search_top_result_text, "Herzklappen"));
        assertEquals("Herzklappen", server.lastParams().get("query"));
    }

    @Test
    public void searchWithoutResultNamesTheQueryOrAsksForAnUpdate() {
        AppTestSupport.installContent();
        startMain();

        search(typed("Zyklotron"));
        awaitText(R.id.emptyList, app.getString(R.string.search_no_record_found_for_query, "Zyklotron"));

        ApplicationState state = AppSession.getInstance().getApplicationState();
        // The flag is saved through the session so the next search reads it; with it, an empty
        // result asks for an update instead of naming the query.
        state.setForceLcUpdate(true);
        AppSession.getInstance().saveApplicationState();
        search(typed("Quasar"));
        awaitText(R.id.emptyList, app.getString(R.string.search_no_record_update_necessary));

        setNetwork(false);
        search(typed("Pulsar"));
        // Offline with the flag set gives the same update text, and the online overlay is shown as
        // well.
        awaitText(R.id.emptyList, app.getString(R.string.search_no_record_update_necessary));
        assertEquals(View.VISIBLE, main.findViewById(R.id.overlay_search_online).getVisibility());
    }

    @Test
    public void searchWhileTheServerIsDownShowsTheError() {
        AppTestSupport.installContent();
        startMain();
        // Stopped after startMain, so the update check was still answered and only the search
        // meets the dead server.
        server.stop();
        serverRunning = false;

        search(typed("Herzinsuffizienz"));

        awaitText(R.id.emptyList, app.getString(R.string.search_error));
        assertEquals(View.GONE, main.findViewById(R.id.searchTopResultLayout).getVisibility());
    }

    /** A full accept queue makes the kernel drop the connect, so the app's client times out (6 s). */
    @Test
    public void searchWhoseConnectTimesOutSearchesOffline() throws Exception {
        AppTestSupport.installContent();
        startMain();
        server.stop();
        serverRunning = false;
        List<Socket> queued = new ArrayList<>();
        // Listens on the port the app's properties point to, bound to loopback with a backlog of
        // 1, and never accepts.
        try (ServerSocket notAccepting = new ServerSocket(ApiServer.portFromAppProperties(), 1, InetAddress.getByName("127.0.0.1"))) {
            // Connects until a connect times out after 500 ms, the sign that the queue is full;
            // each connected socket stays open in queued to keep it full.
            while (true) {
                Socket socket = new Socket();
                try {
                    socket.connect(notAccepting.getLocalSocketAddress(), 500);
                    queued.add(socket);
                } catch (SocketTimeoutException full) {
                    socket.close();
                    break;
                }
            }

            search(typed("herz"));

            // After the connect times out the app is expected to fall back to the offline search
            // and show its 2 local results.
            awaitText(R.id.searchResultCounterText, app.getString(R.string.search_offline_result_counter_text, 2, "herz"));
            assertEquals(View.VISIBLE, main.findViewById(R.id.overlay_search_online).getVisibility());
        } finally {
            // The queued client sockets are closed here; the listening socket closes through
            // try-with-resources.
            for (Socket socket : queued) {
                socket.close();
            }
        }
    }

    @Test
    public void searchBeforeAnyContentIsInstalledShowsTheFirstRunNotice() {
        // No content is installed, so the search is expected to show the first-run alert in the
        // main overlay and send no search request.
        startMain();

        search(typed("Herz"));

        awaitText(R.id.alert_dialog_text, app.getString(R.string.update_download_learning_cards_after_install));
        assertNotNull(main.findViewById(R.id.main_notification_overlay).findViewById(R.id.alert_dialog_text));
        assertFalse(server.calledPaths().contains("search.json"));
    }

    @Test
    public void suggestionsComeFromTheCardAutolinksAndAPickedOneIsSearched() {
        AppTestSupport.installContent();
        // An empty query argument yields a null cursor, not an empty one.
        assertNull(app.getContentResolver().query(SUGGEST_URI, null, " ?", new String[] {""}, null));

        Cursor suggestions = app.getContentResolver().query(SUGGEST_URI, null, " ?", new String[] {"herz"}, null);
        assertNotNull(suggestions);
        assertArrayEquals(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA, SearchManager.SUGGEST_COLUMN_ICON_1}, suggestions.getColumnNames());
        List<String> rows = new ArrayList<>();
        String icon = null;
        while (suggestions.moveToNext()) {
            // Joins the display text, the hint and the extra data of each row; the icon is kept
            // from the last row.
            rows.add(suggestions.getString(1) + " " + suggestions.getString(2) + " " + suggestions.getString(3));
            icon = suggestions.getString(4);
        }
        suggestions.close();
        // Each term found in the card autolinks gives a row with the term, an arrow hint naming
        // its card, and the term again as the extra data that is searched when picked.
        assertEquals(List.of("Herzinsuffizienz (-> Herzinsuffizienz) Herzinsuffizienz",
                "Herzschwäche (-> Herzinsuffizienz) Herzschwäche",
                "Herzklappen (-> Anatomie des Herzens) Herzklappen"), rows);
        assertEquals("android.resource://de.selbevia.amboss.android/2130837699", icon);
        // The icon URI ends in a resource id, which must resolve to a drawable.
        assertEquals("drawable", app.getResources().getResourceTypeName(Integer.parseInt(Uri.parse(icon).getLastPathSegment())));

        startMain();
        // A picked suggestion arrives with this action and its term in EXTRA_DATA_KEY, and is
        // searched online like a typed query.
        Intent picked = new Intent("amboss.intent.action.SUGGEST");
        picked.putExtra(SearchManager.EXTRA_DATA_KEY, "Herzklappen");
        search(picked);

        awaitText(R.id.topSearchResultText, app.getString(R.string.search_top_result_text, "Herzklappen"));
        assertEquals("Herzklappen", server.lastParams().get("query"));
        assertEquals(List.of("lc-anatomie-herz"), xids((ListView) main.findViewById(R.id.topSearchResultList)));
    }

    /** Opens the main screen and waits for its automatic update check to be answered. */
    private void startMain() {
        // Created before the activity is built so it catches event 84 or 85 posted during
        // start-up.
        final EventRecorder recorder = new EventRecorder();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.find(84) != null || recorder.find(85) != null;
            }
        });
        // One more idle runs whatever the answer posted, so later searches start from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search intent as the platform delivers it to the running (singleTop) main screen. */
    private void search(Intent intent) {
        // newIntent hands the intent to the already resumed activity, not to a new instance.
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent typed(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        return intent;
    }

    /** Waits until the view is visible with the text. */
    private void awaitText(final int id, final String text) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = (TextView) main.findViewById(id);
                return view != null && view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
            }
        });
    }

    private static List<String> xids(ListView list) {
        List<String> xids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each list row is a cursor whose column 0 holds the card xid.
            xids.add(((Cursor) list.getAdapter().getItem(i)).getString(0));
        }
        return xids;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setNetwork(boolean on) {
        // A null active network makes the app see no connection.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }
}
