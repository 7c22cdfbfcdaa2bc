/*
 * Exercises the content update against the ApiServer: the check made when MainActivity starts, the
 * check chosen from the navigation drawer, an install, a failing install and a user without
 * licence, plus ZipExtractor and UpdateHandler called directly. Each test stores a user through
 * AppTestSupport and builds MainActivity. It then idles the main looper until an expected dialog
 * text shows or the recorded AuthEvent codes reach a count. Installs are started by posting a
 * code-35 ArgumentEvent that names an asset. Results are read back from the database, the data
 * folder and the server's recorded requests.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.adapters.NavigationDrawerAdapter.NavigationItem;
import de.selbevia.amboss.android.data.ApplicationState;
import de.selbevia.amboss.android.data.ApplicationStateTable;
import de.selbevia.amboss.android.data.DatabaseHelper;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.service.UpdateHandler;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.ZipExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private ApiServer server;
    private Context context;
    private AppTestSupport.EventRecorder recorder;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // Created before any activity, so it also records AuthEvents sent while MainActivity
        // starts.
        recorder = new AppTestSupport.EventRecorder();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void automaticCheckOffersNecessaryUpdateWhoseButtonInstallsIt() {
        AppTestSupport.storeLicensedUser(context, server);
        // With the major strategy, the start-up check must report a necessary update and store
        // forceLcUpdate before anything is clicked.
        server.setUpdateStrategy("major");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        awaitDialogText(main, R.string.update_necessary_available);
        assertTrue(storedState().isForceLcUpdate());
        TextView update = (TextView) main.findViewById(R.id.alert_dialog_first_button);
        assertEquals(main.getString(R.string.button_update), update.getText().toString());

        // The click alone must install: the server then sees asset content-3, and the stored
        // content version becomes 3.
        update.performClick();
        awaitDialogText(main, R.string.app_restart);
        assertEquals("content-3", server.lastParams().get("asset"));
        assertEquals(3, storedState().getLcVersion());
    }

    @Test
    public void noNewerContentIsReportedOnlyWhenTheUserAsked() {
        AppTestSupport.storeLicensedUser(context, server);
        AppTestSupport.installContent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for code 85 and then idling lets the start-up check, and any UI it posts,
        // finish, so a missing dialog view shows that the check stayed silent.
        recorder.awaitCode(85);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.alert_dialog_text));

        clickDrawerItem(main, 34);
        awaitDialogText(main, R.string.update_not_available);
        // The paths are compared in full and in order: the second update.json is the drawer's
        // check, and any extra request fails the test.
        assertEquals(Arrays.asList("loadAsset.json", "update.json", "update.json"), server.calledPaths());
        assertEquals(1, count(60));
    }

    @Test
    public void installReplacesContentTablesAndAsksForRestart() throws IOException {
        AppTestSupport.storeLicensedUser(context, server);
        AppTestSupport.installContent();
        // Content version 4 on the server makes the start-up check offer an optional update rather
        // than a necessary one.
        server.setContentVersion(4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitDialogText(main, R.string.update_available);
        ApplicationState state = AppSession.getInstance().getApplicationState();
        // Set and saved before installing, so the checks below prove that the install cleared the
        // flag and wrote a new time, not that these were already so.
        state.setForceLcUpdate(true);
        state.setLcLastUpdate(0);
        AppSession.getInstance().saveApplicationState();

        // Posted directly instead of clicking; it carries the asset name and its version.
        EventBus.getDefault().post(new ArgumentEvent(35, null, "content-4", "4", "minor"));
        awaitDialogText(main, R.string.app_restart);
        assertEquals(main.getString(R.string.update_success), text(main, R.id.alert_dialog_title));
        assertEquals(main.getString(R.string.button_restart), text(main, R.id.alert_dialog_first_button));

        File data = context.getDir("amboss_data", Context.MODE_PRIVATE);
        assertTrue(new File(data, "lcmeta.json").isFile());
        assertTrue(new File(data, "cards/lc-herz.html").isFile());
        // LIKE '%herz' matches xids ending in herz; rows joins each row's columns with a bar.
        assertEquals(Arrays.asList("lc-anatomie-herz|Anatomie des Herzens", "lc-herz|Herzinsuffizienz"),
                rows("SELECT xid, title FROM learningcards WHERE xid LIKE '%herz' ORDER BY xid"));
        assertEquals(Arrays.asList("5"), rows("SELECT count(*) FROM learningcards"));
        assertEquals(Arrays.asList("2014-03-12 10:15:00"), rows("SELECT updated_at FROM learningcards WHERE xid = 'lc-herz'"));
        assertEquals(Arrays.asList("9"), rows("SELECT count(*) FROM autolinks"));
        assertEquals(Arrays.asList("lc-lunge|Asthma|card"),
                rows("SELECT xid, phrase, link_type FROM autolinks WHERE phrase = 'Asthma'"));
        assertEquals(Arrays.asList("dict-dyspnoe|Dyspnoe|Atemnot", "dict-oedem|Ödem|Flüssigkeitsansammlung im Gewebe",
                "dict-tachykardie|Tachykardie|Herzfrequenz über 100/min"),
                rows("SELECT xid, title, translation FROM dictionary ORDER BY xid"));

        ApplicationState stored = storedState();
        assertEquals(4, stored.getLcVersion());
        assertTrue(stored.getLcLastUpdate() > 0);
        assertFalse(stored.isForceLcUpdate());
        // The restart button posts 36: AmbossService schedules MainActivity and calls System.exit,
        // so it is not clicked here.
    }

    @Test
    public void installOfUnknownAssetFailsAndKeepsTheInstalledContent() {
        AppTestSupport.storeLicensedUser(context, server);
        AppTestSupport.installContent();
        // Waiting for code 81 first makes lastUpdate the value in place before MainActivity starts
        // and the install is tried.
        recorder.awaitCode(81);
        long lastUpdate = storedState().getLcLastUpdate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        EventBus.getDefault().post(new ArgumentEvent(35, null, "content-99", "99", "minor"));
        // An unknown asset must end in the download-failed dialog and leave the version, time,
        // flag, lcmeta.json and all five cards as they were.
        awaitDialogText(main, R.string.update_download_assets_failed);
        assertEquals("content-99", server.lastParams().get("asset"));
        ApplicationState stored = storedState();
        assertEquals(3, stored.getLcVersion());
        assertEquals(lastUpdate, stored.getLcLastUpdate());
        assertFalse(stored.isForceLcUpdate());
        assertTrue(new File(context.getDir("amboss_data", Context.MODE_PRIVATE), "lcmeta.json").isFile());
        assertEquals(Arrays.asList("5"), rows("SELECT count(*) FROM learningcards"));
    }

    @Test
    public void withoutLicenceNothingIsCheckedOrDownloaded() {
        // A stored user without licence; an install is requested at once anyway.
        AppTestSupport.storeUser(context, server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new ArgumentEvent(35, null, "content-3", "3", "minor"));

        // Two code-42 events and the denial dialog must appear, and neither the update check nor
        // the asset download may ever have been requested.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(42) == 2;
            }
        });
        awaitDialogText(main, R.string.auth_usage_denied_text_1);
        assertFalse(server.calledPaths().contains("update.json"));
        assertFalse(server.calledPaths().contains("loadAsset.json"));
    }

    /** Rules of the extraction that no update run reaches: entries outside the folder, old data kept. */
    @Test
    public void zipEntriesOutsideTheDataFolderAreRefusedAndOldDataKept() throws IOException {
        File data = context.getDir("amboss_data", Context.MODE_PRIVATE);
        write(new File(data, "lcmeta.json"), "old".getBytes(StandardCharsets.UTF_8));
        File tmp = context.getDir("tmp_amboss_data", Context.MODE_PRIVATE);
        // getDir names the folder app_tmp_amboss_data, so this is ../app_tmp_amboss_data2/: a
        // sibling folder whose path, as a string, begins with the tmp folder's path.
        String sibling = "../" + tmp.getName() + "2/";

        for (String[] entries : new String[][] {{"lcmeta.json", "../outside.json"}, {"lcmeta.json", sibling, sibling + "x.json"}}) {
            // unzip must return false for both archives, whether the bad entry is a file or a
            // folder holding a file.
            assertFalse(ZipExtractor.unzip(new ByteArrayInputStream(zip(entries)), context));
            assertEquals("old", new String(Files.readAllBytes(new File(data, "lcmeta.json").toPath()), StandardCharsets.UTF_8));
        }
        // Neither the escaping file nor the sibling folder may have been created beside the tmp
        // folder.
        assertFalse(new File(tmp.getParentFile(), "outside.json").exists());
        assertFalse(new File(tmp.getParentFile(), tmp.getName() + "2").exists());
    }

    /** A table whose import fails is left empty; the other tables are written, and none stays locked. */
    @Test
    public void failedTableImportLeavesNoTransactionOpen() throws IOException {
        File data = context.getDir("amboss_data", Context.MODE_PRIVATE);
        String card = "[{\"xid\": \"lc-a\", \"type\": \"Klinik\", \"title\": \"A\"}]";
        String link = "[{\"xid\": \"lc-a\", \"phrase\": \"A\", \"type\": \"card\"}]";
        String entry = "[{\"xid\": \"d-1\", \"title\": \"D\", \"translation\": \"T\"}]";
        // each install has one file that fails: an empty one, or an autolink of a type the app does not know
        String[][] installs = {{"", link, entry}, {card, link.replace("card", "video"), entry}, {card, link, ""}};
        // Install i makes file i fail, so after it table i must be empty and the other two hold
        // one row each.
        String[] files = {"lcmeta.json", "autolinks.json", "dictionary.json"};
        String[] tables = {"learningcards", "autolinks", "dictionary"};
        // Used directly on the main looper; updateDatabaseTables must return true even when one
        // table's import fails.
        UpdateHandler handler = new UpdateHandler(Looper.getMainLooper(), context);
        for (int i = 0; i < installs.length; i++) {
            for (int f = 0; f < files.length; f++) {
                write(new File(data, files[f]), installs[i][f].getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(handler.updateDatabaseTables(null));
            for (int t = 0; t < tables.length; t++) {
                // For i = 1 the autolink file fails, giving learningcards 1, autolinks 0 and
                // dictionary 1; a count of 1 rather than 2 in later rounds shows that each import
                // replaces its table.
                assertEquals(Arrays.asList(t == i ? "0" : "1"), rows("SELECT count(*) FROM " + tables[t]));
            }
        }
    }

    private static void awaitDialogText(final MainActivity main, int stringId) {
        // Resolved once; each poll compares the dialog's text with it, and a missing text view
        // reads as null, so the wait goes on.
        final String expected = main.getString(stringId);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(main, R.id.alert_dialog_text));
            }
        });
    }

    private static String text(MainActivity main, int id) {
        TextView view = (TextView) main.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void clickDrawerItem(MainActivity main, int actionCode) {
        ListView list = (ListView) main.findViewById(R.id.navigation_drawer_list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Finds the item by its action code, not its position; the click passes no view and
            // uses the position as id.
            if (((NavigationItem) list.getAdapter().getItem(position)).getActionCode() == actionCode) {
                list.performItemClick(null, position, position);
                return;
            }
        }
        throw new AssertionError("no drawer item " + actionCode);
    }

    private int count(int code) {
        int n = 0;
        // Locks the recorder's list while reading it; the count covers every event since setUp.
        synchronized (recorder.events) {
            for (AuthEvent event : recorder.events) {
                n += event.getCode() == code ? 1 : 0;
            }
        }
        return n;
    }

    private ApplicationState storedState() {
        // A new table object reads the saved state from the database, not AppSession's copy in
        // memory.
        return new ApplicationStateTable(context).loadState();
    }

    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // A new helper per query, closed together with the cursor even when reading fails part
        // way.
        DatabaseHelper helper = new DatabaseHelper(context);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Columns are joined with a bar, e.g. lc-lunge|Asthma|card; a null column is
                    // appended as the text null.
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return rows;
    }

    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        for (String name : names) {
            zos.putNextEntry(new ZipEntry(name));
            // Names ending in / become folder entries with no data; every file entry holds new, so
            // an extracted file would no longer read old.
            if (!name.endsWith("/")) {
                zos.write("new".getBytes(StandardCharsets.UTF_8));
            }
            zos.closeEntry();
        }
        zos.close();
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }
}
