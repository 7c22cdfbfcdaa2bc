/*
 * Exercises MainActivity with a stored user, licence and installed card content, all set up again
 * before every test, against a local ApiServer stub. Tests act through three routes: posting
 * events on EventBus (openCard posts an ArgumentsEvent with code 51 and a card xid), clicking the
 * drawer and the options menu, and calling the JavascriptBridge that the card's WebView registers
 * as "android". Fragment transactions and bus deliveries run as posted tasks, so every action is
 * followed by idling the main looper, either once or by polling with idleUntil. Helpers find the
 * shown fragment in content_frame, the card WebView as the first child of main_content, and the
 * static card stack by reflection.
 */
package de.selbevia.amboss.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.data.Favorite;
import de.selbevia.amboss.android.data.FavoritesTable;
import de.selbevia.amboss.android.data.LearningCardsTable;
import de.selbevia.amboss.android.data.Licence;
import de.selbevia.amboss.android.data.LicenceTable;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.fragments.CardListFragment;
import de.selbevia.amboss.android.fragments.ImageFragment;
import de.selbevia.amboss.android.fragments.LearningCardFragment;
import de.selbevia.amboss.android.fragments.LibraryFragment;
import de.selbevia.amboss.android.fragments.SearchFragment;
import de.selbevia.amboss.android.fragments.WebViewFragment;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.webview.FullscreenWebView;
import de.selbevia.amboss.android.webview.JavascriptBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;

/**
 * The main screen with a logged-in user, a valid licence and installed content: the drawer,
 * opening and reading a card, its toolbar, the back key and the calls from the card page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // the card stack is static and outlives the screens of earlier tests
        cardStack().clear();

        // The order matters: storeLicensedUser needs the running server, and content must be
        // installed before MainActivity is built so the screen starts with cards present.
        server = AppTestSupport.startServer();
        AppTestSupport.storeLicensedUser(RuntimeEnvironment.getApplication(), server);
        AppTestSupport.installContent();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerOpensFromActionBarAndItsItemsDoTheirActions() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The action bar home item is what toggles the drawer here.
        shadowOf(main).clickMenuItem(android.R.id.home);
        drawFrames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ListView list = (ListView) main.findViewById(R.id.navigation_drawer_list);
        String[] titles = {"Suche", "Lernkarten", "Bibliothek", "Nach Updates suchen", "Abmelden"};
        // getChildCount counts only rows that were laid out, so all five items must fit on screen
        // for this to hold.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rowTitle(list, i).getText().toString());
        }
        int white = main.getResources().getColor(R.color.amboss_white);
        int blue = main.getResources().getColor(R.color.amboss_blue_1);
        // The first row, the one shown on start, is drawn selected with white text on blue; the
        // other rows keep a different text color and no background.
        assertEquals(white, rowTitle(list, 0).getCurrentTextColor());
        assertEquals(blue, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertTrue(rowTitle(list, 1).getCurrentTextColor() != white);
        assertNull(list.getChildAt(1).getBackground());

        // Each item click replaces the content fragment and closes the drawer; the closed state is
        // only visible after more frames are drawn.
        clickDrawerItem(list, 1);
        assertTrue(shownFragment() instanceof CardListFragment);
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        clickDrawerItem(list, 2);
        assertTrue(shownFragment() instanceof LibraryFragment);
        clickDrawerItem(list, 0);
        assertTrue(shownFragment() instanceof SearchFragment);

        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();
        // Items 3 and 4 post codes on the bus instead of changing the fragment; the recorder was
        // created before the clicks so it catches them.
        clickDrawerItem(list, 3);
        recorder.awaitCode(34);
        clickDrawerItem(list, 4);
        recorder.awaitCode(33);
        // let the logout finish before the server stops
        recorder.awaitCode(28);
    }

    @Test
    public void openingACardAsksForAccessAndShowsItsPageInTheSavedFontSize() {
        // The size is saved before the card opens, so the page is rendered with an 18px body.
        prefs().edit().putInt("font_size", 18).commit();
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();

        LearningCardFragment card = openCard("lc-herz", "Herzinsuffizienz");

        // Opening a card is expected to post event 32 whose first argument is the card's xid.
        assertEquals("lc-herz", recorder.find(32).getArguments()[0]);
        // The card is loaded as an HTML string through loadDataWithBaseURL, not by URL; the shadow
        // keeps the last such call.
        String page = shadowOf(webView(card)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<body style=\"font-size:18px;\">"));
        assertTrue(page.contains("Leitsymptome sind Dyspnoe"));
        // the card file's line breaks are kept
        assertTrue(page.contains("Herzinsuffizienz</h1>\n<div class=\"section\" id=\"sec-1\">"));
        // The base URL under amboss_data/ lets relative references in the card resolve against the
        // installed content directory.
        assertTrue(shadowOf(webView(card)).getLastLoadDataWithBaseURL().baseUrl.endsWith("amboss_data/"));
    }

    @Test
    public void openingACardWithAnExpiredLicenceShowsTheDenialDialog() {
        LicenceTable licences = new LicenceTable(main);
        Licence licence = licences.findByUserXid(AppTestSupport.USER_XID);
        // Moves the licence end one day into the past and stores it.
        licence.setLicenceEnd(System.currentTimeMillis() - AppTestSupport.DAY);
        licences.saveLicence(licence);
        // the session reads the stored licence again
        AppSession.getInstance().setUser(null);

        // Posts the open event directly instead of using openCard, because openCard would wait for
        // a card title that never appears.
        EventBus.getDefault().post(new ArgumentsEvent(51, null, "lc-herz"));
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.alert_dialog_title) != null;
            }
        });

        assertEquals(main.getString(R.string.auth_access_learning_card_denied_header),
                ((TextView) main.findViewById(R.id.alert_dialog_title)).getText().toString());
        assertEquals(main.getString(R.string.auth_access_learning_card_denied_missing_licence),
                ((TextView) main.findViewById(R.id.alert_dialog_text)).getText().toString());
        // After the denial no card fragment replaces the content.
        assertFalse(shownFragment() instanceof LearningCardFragment);
    }

    @Test
    public void denialWithoutAReasonShowsTheGeneralNotice() {
        // A bare MessageCodeEvent 44 carries no reason, so the general denial text is expected;
        // one idle delivers it and shows the dialog.
        EventBus.getDefault().post(new MessageCodeEvent(44));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main.getString(R.string.auth_access_learning_card_denied),
                ((TextView) main.findViewById(R.id.alert_dialog_text)).getText().toString());
    }

    @Test
    public void cardScreenWithoutArgumentsShowsNoPageAndLeavesOnBack() {
        LearningCardFragment empty = LearningCardFragment.newInstance(null);
        // addToBackStack lets the back key pop this transaction again.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, empty).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() == empty);
        // Without arguments the fragment creates no view at all.
        assertNull(empty.getView());

        pressBack();
        // Popping the transaction returns to SearchFragment, the screen's starting content.
        assertTrue(shownFragment() instanceof SearchFragment);
    }

    @Test
    public void cardToolbarTogglesFavouriteSectionsHighlightingFontSizeAndOrientation() {
        openCard("lc-herz", "Herzinsuffizienz");
        FavoritesTable favorites = new FavoritesTable(main);
        User user = AppSession.getInstance().getUser();
        assertFavouriteItem(false);

        clickMenuItem(R.id.toggle_favorite);
        assertTrue(favorites.isFavorite(user, "lc-herz"));
        assertFavouriteItem(true);
        // opened again, the card still shows that it is a favourite
        WebView webView = webView(reopenCard());
        assertFavouriteItem(true);
        clickMenuItem(R.id.toggle_favorite);
        assertFalse(favorites.isFavorite(user, "lc-herz"));
        assertFavouriteItem(false);

        // Each toggle alternates and is seen only through the javascript: URL last loaded into the
        // page: the first click closes all sections, the second opens them.
        clickMenuItem(R.id.toggle_sections);
        assertEquals("javascript:Amboss.LearningCard.closeAllSections();", shadowOf(webView).getLastLoadedUrl());
        clickMenuItem(R.id.toggle_sections);
        assertEquals("javascript:Amboss.LearningCard.openAllSections();", shadowOf(webView).getLastLoadedUrl());

        clickMenuItem(R.id.toggle_highlighting);
        assertEquals("javascript:Amboss.LearningCard.highlight(true);", shadowOf(webView).getLastLoadedUrl());
        clickMenuItem(R.id.toggle_highlighting);
        assertEquals("javascript:Amboss.LearningCard.highlight(false);", shadowOf(webView).getLastLoadedUrl());

        // Three clicks are expected to end at 12, saved in the preferences, sent to the page and
        // with the item title switched to its minimal text.
        for (int i = 0; i < 3; i++) {
            clickMenuItem(R.id.font_size_smaller);
        }
        assertEquals(12, prefs().getInt("font_size", 0));
        assertEquals("javascript:Amboss.LearningCard.setFontSize(12);", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Schrift ist minimal", menuItem(R.id.font_size_smaller).getTitle());
        // Five bigger clicks from 12 are expected to end at 20, the maximum, with the title
        // switched to its maximal text.
        for (int i = 0; i < 5; i++) {
            clickMenuItem(R.id.font_size_bigger);
        }
        assertEquals(20, prefs().getInt("font_size", 0));
        assertEquals("javascript:Amboss.LearningCard.setFontSize(20);", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Schrift ist maximal", menuItem(R.id.font_size_bigger).getTitle());

        clickMenuItem(R.id.toggle_orientation_sensor);
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails the assert; the same holds below.
        assertFalse(prefs().getBoolean("orientation_sensor", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());
        clickMenuItem(R.id.toggle_orientation_sensor);
        assertTrue(prefs().getBoolean("orientation_sensor", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
    }

    @Test
    public void backKeyGoesFromALinkedCardBackToTheFirstOne() {
        LearningCardFragment card = openCard("lc-herz", "Herzinsuffizienz");
        // Simulates a link in the page to another card; the second card opens on top, so the
        // static stack holds two entries.
        bridge(card).openLearningCard("lc-anatomie-herz", "Anatomie des Herzens", "sec-2", "sec-2", "");
        waitForTitle("Anatomie des Herzens");
        assertEquals(2, cardStack().size());

        // Back returns to the first card, which is rendered again, as its page content shows.
        pressBack();
        waitForTitle("Herzinsuffizienz");
        assertEquals(1, cardStack().size());
        card = (LearningCardFragment) shownFragment();
        assertTrue(shadowOf(webView(card)).getLastLoadDataWithBaseURL().data.contains("Leitsymptome sind Dyspnoe"));

        // A second back empties the stack and leaves the card screen for the search screen.
        pressBack();
        assertTrue(cardStack().isEmpty());
        assertTrue(shownFragment() instanceof SearchFragment);
    }

    @Test
    public void linkToTheShownCardScrollsInsteadOfOpeningIt() {
        LearningCardFragment card = openCard("lc-herz", "Herzinsuffizienz");
        final WebView webView = webView(card);
        AppTestSupport.EventRecorder recorder = new AppTestSupport.EventRecorder();

        // A link to the card that is already shown is expected to scroll the page to sec-2 instead
        // of opening anything.
        bridge(card).openLearningCard("lc-herz", "Herzinsuffizienz", "sec-2", "sec-2", "");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "javascript:Amboss.LearningCard.scrollToElement('sec-2');".equals(shadowOf(webView).getLastLoadedUrl());
            }
        });
        // No open event was posted and the back stack still has just the first card's entry.
        assertNull(recorder.find(51));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void videoLinkOpensTheProvidersPage() {
        LearningCardFragment card = openCard("lc-herz", "Herzinsuffizienz");

        // Expected to start an ACTION_VIEW intent whose watch URL is built from the video id.
        bridge(card).showVideo("youtube", "abc123");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below still returns it.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123", intent.getDataString());
    }

    @Test
    public void leavingFullscreenVideoKeepsTheCardPage() {
        FullscreenWebView webView = (FullscreenWebView) webView(openCard("lc-herz", "Herzinsuffizienz"));
        // The chrome client the card page installed, whose fullscreen callbacks are called
        // directly.
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // the web view has history, as after a link within the page
        shadowOf(webView).setCanGoBack(true);

        // An empty view and a no-op callback, as when a video enters fullscreen.
        chrome.onShowCustomView(new View(main), () -> { });
        assertTrue(webView.isCustomViewShown());
        chrome.onHideCustomView();
        assertFalse(webView.isCustomViewShown());
        // Leaving fullscreen must not call goBack, even though the WebView reports history.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
    }

    /** Drawn as the platform draws, where BitmapFactory decodes the file itself. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageLinkShowsTheImageWithItsCopyright() {
        LearningCardFragment card = openCard("lc-herz", "Herzinsuffizienz");

        bridge(card).showImage("img-herz-roentgen", "Röntgen-Thorax", "", "", "", "© Bildquelle");
        // Polls because the image view gets its drawable only after posted work has run.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = main.findViewById(R.id.image_view);
                return view != null && ((ImageView) view).getDrawable() != null;
            }
        });
        assertTrue(shownFragment() instanceof ImageFragment);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) main.findViewById(R.id.image_view)).getDrawable();
        // the stand-in image is 64 x 48 pixels
        assertEquals(64, image.getBitmap().getWidth());
        assertEquals(48, image.getBitmap().getHeight());
        assertEquals("© Bildquelle", ((TextView) main.findViewById(R.id.image_footer_text)).getText().toString());
        // The latest dialog the app created must be closed once the image is shown; if none had
        // been created this call would throw NullPointerException.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tableLinkShowsTheTableAndItsBackButtonReturnsToTheCard() {
        LearningCardFragment card = openCard("lc-herz", "Herzinsuffizienz");

        // Expected to show WebViewFragment loading a file URL built from the table id under
        // amboss_data/tables/.
        bridge(card).showTable("tab-nyha");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownFragment() instanceof WebViewFragment;
            }
        });
        String url = shadowOf((WebView) main.findViewById(R.id.table_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("amboss_data/tables/tab-nyha.html"));
        // Strips the scheme to get the file path and checks that the table file really exists on
        // disk.
        assertTrue(new File(url.substring("file://".length())).isFile());

        main.findViewById(R.id.table_back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof LearningCardFragment);
        // The table fragment is removed, not only hidden, so its tag no longer finds it.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG));
    }

    @Test
    public void favouritesAreReadWithUserAndCardInTheirFields() {
        FavoritesTable favorites = new FavoritesTable(main);
        User user = AppSession.getInstance().getUser();
        // add takes the card object as read from LearningCardsTable, not just its xid.
        favorites.add(user, new LearningCardsTable(main).getCardByXid("lc-lunge"));

        // Reading back checks that user and card xids land in their own fields and that a new
        // favourite is not marked deleted.
        List<Favorite> list = favorites.getFavorites(user);
        assertEquals(1, list.size());
        assertEquals(AppTestSupport.USER_XID, list.get(0).getUserXid());
        assertEquals("lc-lunge", list.get(0).getLearningcardXid());
        assertFalse(list.get(0).isDeleted());
    }

    // --- helpers

    private LearningCardFragment openCard(String xid, String title) {
        // Posts the open event and waits until the card fragment shows the given title in the
        // action bar.
        EventBus.getDefault().post(new ArgumentsEvent(51, null, xid));
        waitForTitle(title);
        return (LearningCardFragment) shownFragment();
    }

    /** Leaves the card with the back key and opens it again. */
    private LearningCardFragment reopenCard() {
        pressBack();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the old card to leave first; otherwise waitForTitle could match the
                // old fragment at once and return it.
                return !(shownFragment() instanceof LearningCardFragment);
            }
        });
        return openCard("lc-herz", "Herzinsuffizienz");
    }

    private void waitForTitle(final String title) {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: the title alone could still belong to the screen that is
                // being replaced.
                return shownFragment() instanceof LearningCardFragment && title.equals(main.getActionBarTitle());
            }
        });
    }

    private static Stack<?> cardStack() {
        try {
            // The stack is a private static field, so it is read by reflection with a null
            // receiver; any reflection failure fails the test as an AssertionError.
            Field field = LearningCardFragment.class.getDeclaredField("cardStack");
            field.setAccessible(true);
            return (Stack<?>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Fragment shownFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static WebView webView(LearningCardFragment card) {
        // Needs the card's view to exist and the WebView to be the first child of main_content,
        // otherwise the cast or the null view fails.
        return (WebView) ((ViewGroup) card.getView().findViewById(R.id.main_content)).getChildAt(0);
    }

    private static JavascriptBridge bridge(LearningCardFragment card) {
        // The shadow returns the object registered under the name "android".
        return (JavascriptBridge) shadowOf(webView(card)).getJavascriptInterface("android");
    }

    private void assertFavouriteItem(boolean favourite) {
        MenuItem item = menuItem(R.id.toggle_favorite);
        // The title names what a click would do, so a favourite shows the off text and a filled
        // star, checked by the icon's source resource id.
        assertEquals(main.getString(favourite ? R.string.lc_toolbar_toggle_favorite_off : R.string.lc_toolbar_toggle_favorite_on),
                item.getTitle());
        assertEquals(favourite ? R.drawable.ic_star_filled : R.drawable.ic_star, shadowOf(item.getIcon()).getCreatedFromResId());
    }

    private MenuItem menuItem(int id) {
        return main.getOptionsMenu().findItem(id);
    }

    private void clickMenuItem(int id) {
        // performIdentifierAction returns false for an id the current menu does not handle, so the
        // assert catches menu items missing from the card toolbar.
        assertTrue(main.getOptionsMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // Both down and up are sent because back is handled at key-up after the down was seen; one
        // idle then runs the resulting fragment pop.
        long now = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickDrawerItem(ListView list, int position) {
        // The position doubles as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView rowTitle(ListView list, int position) {
        return (TextView) list.getChildAt(position).findViewById(R.id.navigation_drawer_item_title);
    }

    /** The drawer only moves while it is drawn. */
    private void drawFrames() {
        View decor = main.getWindow().getDecorView();
        // Sixty frames of 16 ms move the animation forward about one simulated second; drawing
        // into a 1 x 1 bitmap is enough to run it.
        for (int i = 0; i < 60; i++) {
            decor.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static SharedPreferences prefs() {
        // The preferences file the card screen reads and writes its font size and orientation
        // setting in, as the asserts above show.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref_ns_lc", Context.MODE_PRIVATE);
    }
}
