/*
 * Robolectric tests of MainActivity's card list and library screens, each run on installed content
 * with a licensed user. Drawer clicks switch the content frame. Helpers lay out a ListView at a
 * fixed 480 × 4000 size so its rows exist as child views, then click those rows and read their
 * texts, indentation and background colours. Opening a card is checked in two ways: a recorded 51
 * event carrying the card xid, and a LearningCardFragment with the card title in the action bar.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.data.LearningCard;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.fragments.LearningCardFragment;
import de.selbevia.amboss.android.fragments.LibraryFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/** Card list with its filter, and the library tree, both opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class CardListAndLibraryTest {

    private ApiServer server;
    private MainActivity main;
    private AppTestSupport.EventRecorder recorder;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        // The order matters. User and licence come before installContent, and MainActivity is
        // built once content exists. The recorder comes last, so only events from the test body
        // are recorded.
        AppTestSupport.storeLicensedUser(RuntimeEnvironment.getApplication(), server);
        AppTestSupport.installContent();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        recorder = new AppTestSupport.EventRecorder();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardListLoadsFiltersAndOpensTheClickedCard() {
        // Drawer position 1 opens the card list, which holds 5 rows of installed content.
        clickDrawerItem(1);
        final ListView list = (ListView) main.findViewById(R.id.card_list);
        awaitRows(list, 5);

        ((EditText) main.findViewById(R.id.card_list_filter)).setText("HERZ");
        awaitRows(list, 2);
        assertEquals("Herzinsuffizienz", title(row(list, 0), R.id.learning_card_title));
        assertEquals("Anatomie des Herzens", title(row(list, 1), R.id.learning_card_title));

        click(list, 1);
        // Row 1 of the filtered list is the second match; its xid arrives as the first argument of
        // the 51 event.
        assertEquals("lc-anatomie-herz", recorder.awaitCode(51).getArguments()[0]);
        awaitCardShown("Anatomie des Herzens");
    }

    @Test
    public void backFromACardToTheLibraryShowsTheLibraryTitle() {
        // Drawer position 2 opens the library, which sets its own action bar title.
        clickDrawerItem(2);
        assertEquals("Bibliothek", main.getActionBarTitle());
        ListView tree = (ListView) main.findViewById(R.id.library_tree_list);
        click(tree, 0);
        // Row 0 expands the first folder, and row 1 is then that folder's first child, a card
        // leaf.
        click(tree, 1);
        awaitCardShown("Herzinsuffizienz");

        long now = SystemClock.uptimeMillis();
        // The back press is sent as a down and an up key event with the same times; the idle
        // afterwards lets the fragment change run.
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LibraryFragment);
        assertEquals("Bibliothek", main.getActionBarTitle());
    }

    @Test
    public void libraryFoldersExpandCollapseAndALeafOpensItsCard() {
        clickDrawerItem(2);
        ListView tree = (ListView) main.findViewById(R.id.library_tree_list);
        // Collapsed, the tree shows only the two top folders.
        assertEquals(2, tree.getAdapter().getCount());
        assertEquals("Klinik", title(row(tree, 0), R.id.tree_list_item_description));
        assertEquals("Vorklinik", title(row(tree, 1), R.id.tree_list_item_description));
        assertEquals("+", title(row(tree, 0), R.id.treeview_list_item_expander));

        click(tree, 0);
        // Expanding the first folder adds its three children, so 2 + 3 = 5 rows.
        assertEquals(5, tree.getAdapter().getCount());
        assertEquals("-", title(row(tree, 0), R.id.treeview_list_item_expander));
        assertEquals("Herzinsuffizienz", title(row(tree, 1), R.id.tree_list_item_description));
        // Child rows are indented further; indentation is read as the width of the row's image
        // layout.
        assertTrue(indentation(row(tree, 1)) > indentation(row(tree, 0)));
        // An expanded folder, a leaf and a collapsed folder each get a different background
        // colour.
        assertEquals(color(R.color.amboss_blue_1), background(row(tree, 0)));
        assertEquals(color(R.color.amboss_white), background(row(tree, 1)));
        assertEquals(color(R.color.amboss_grey_4), background(row(tree, 4)));

        // Clicking an open folder closes it, and clicking it again reopens it.
        click(tree, 0);
        assertEquals(2, tree.getAdapter().getCount());
        click(tree, 0);
        assertEquals(5, tree.getAdapter().getCount());

        // opening "Vorklinik" closes "Klinik"
        click(tree, 4);
        // Only one folder is open at a time. Klinik's three children go away, Vorklinik moves up
        // to row 1 and adds its two children, giving 2 + 2 = 4 rows, and the closed Klinik row
        // takes the collapsed colour.
        assertEquals(4, tree.getAdapter().getCount());
        assertEquals("Vorklinik", title(row(tree, 1), R.id.tree_list_item_description));
        assertEquals(color(R.color.amboss_grey_4), background(row(tree, 0)));
        assertEquals("Physiologie der Atmung", title(row(tree, 3), R.id.tree_list_item_description));

        // Row 3 is Vorklinik's second child, a leaf.
        click(tree, 3);
        assertEquals("lc-physio-atmung", recorder.awaitCode(51).getArguments()[0]);
        awaitCardShown("Physiologie der Atmung");
    }

    @Test
    public void libraryLeafOfAMissingCardShowsNoticeAndReportsIt() {
        // Reports may be delivered on another thread, so this list is guarded.
        final List<CrashReportData> reports = new ArrayList<>();
        ACRA.getErrorReporter().setReportSender(new ReportSender() {
            @Override
            public void send(CrashReportData report) {
                synchronized (reports) {
                    reports.add(report);
                }
            }
        });
        // Reporting is switched on explicitly, with a sender that keeps reports in memory.
        ACRA.getErrorReporter().setEnabled(true);

        clickDrawerItem(2);
        ListView tree = (ListView) main.findViewById(R.id.library_tree_list);
        click(tree, 0);
        // the card disappears from the table after the tree was built
        LearningCardsTable table = new LearningCardsTable(main);
        // The first stored card is dropped and the table is rewritten without it; the trace
        // assertion below shows this card is lc-herz.
        List<LearningCard> rest = table.getAllCards();
        rest.remove(0);
        table.replaceCards(rest.toArray(new LearningCard[rest.size()]));

        assertEquals("Herzinsuffizienz", title(row(tree, 1), R.id.tree_list_item_description));
        click(tree, 1);
        // The click shows a toast and posts no 51, so no card opens.
        assertEquals(main.getString(R.string.library_card_is_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(recorder.find(51));
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (reports) {
                    return !reports.isEmpty();
                }
            }
        });
        String trace = reports.get(0).getProperty(ReportField.STACK_TRACE);
        // The report's stack trace must name the missing xid.
        assertTrue(trace, trace.contains("LearningCardXidException: Xid: lc-herz is missing"));
    }

    private void clickDrawerItem(int position) {
        click((ListView) main.findViewById(R.id.navigation_drawer_list), position);
        // Idling lets the drawer's fragment change complete before the content views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitRows(final ListView list, final int count) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until an adapter is set and it holds exactly count rows.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private void awaitCardShown(String title) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LearningCardFragment;
            }
        });
        // Waits only for the fragment swap, then checks the action bar title once.
        assertEquals(title, main.getActionBarTitle());
    }

    /** Lays the list out and returns the child view showing position. */
    private static View row(ListView list, int position) {
        // Measuring with exact 480 × 4000 px and laying out creates child views even though the
        // list never had a real layout; the tall height leaves room for every row the tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The child index is the position minus the first visible position, which equals the
        // position while the list is scrolled to the top.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void click(ListView list, int position) {
        // Goes through performItemClick with the row's view and the adapter's item id, so the
        // list's item click listener receives the same arguments a tap would give it.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    private static String title(View row, int textViewId) {
        return ((TextView) row.findViewById(textViewId)).getText().toString();
    }

    private static int indentation(View row) {
        return row.findViewById(R.id.treeview_list_item_image_layout).getLayoutParams().width;
    }

    private static int background(View row) {
        // Assumes the row background is a ColorDrawable; any other drawable makes the cast fail
        // the test.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private int color(int id) {
        // Resolves the colour resource through the activity's resources so it can be compared with
        // the row background.
        return main.getResources().getColor(id);
    }
}
