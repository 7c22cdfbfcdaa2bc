/*
 * Hosts the content area, the navigation drawer and the dialog overlay, and routes work between
 * them. Search intents from onCreate and onNewIntent, drawer choices from NavigationDrawerFragment
 * and EventBus events all end in showScreen, showContent or a fragment transaction on
 * content_frame. The screen is registered on the default EventBus from onCreate and from each
 * onResume until onPause, so events posted during start-up reach it. Service actions are not
 * carried out here but posted as ArgumentEvent codes for other listeners.
 */
package de.selbevia.amboss.android.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.events.ArgumentEvent;
import de.selbevia.amboss.android.events.AuthEvent;
import de.selbevia.amboss.android.events.EventDispatcher;
import de.selbevia.amboss.android.events.MessageCodeEvent;
import de.selbevia.amboss.android.fragments.CardListFragment;
import de.selbevia.amboss.android.fragments.ImageFragment;
import de.selbevia.amboss.android.fragments.LearningCardFragment;
import de.selbevia.amboss.android.fragments.LibraryFragment;
import de.selbevia.amboss.android.fragments.NavigationDrawerFragment;
import de.selbevia.amboss.android.fragments.SearchFragment;
import de.selbevia.amboss.android.fragments.WebViewFragment;

/**
 * Main screen: content area, navigation drawer and an overlay for the event dialogs. Search
 * intents, card events and drawer actions end up here.
 */
public class MainActivity extends AmbossActivity
{
    /**
     * Screen codes double as drawer action codes; any code showScreen does not match, including 1,
     * shows the search screen.
     */
    public static final int SCREEN_SEARCH = 1;
    public static final int SCREEN_CARD_LIST = 2;
    public static final int SCREEN_LIBRARY = 3;

    /**
     * Set in onCreate; getAppContext returns null until a MainActivity has been created in this
     * process.
     */
    private static Context appContext;

    private NavigationDrawerFragment navigationDrawerFragment;

    public static Context getAppContext()
    {
        return appContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);

        // A new drawer fragment replaces any earlier one in its container on every create,
        // including a re-create after rotation.
        navigationDrawerFragment = new NavigationDrawerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.navigation_drawer, navigationDrawerFragment)
                .commit();

        // A start intent that is a search shows its results directly; otherwise the search screen
        // is the default content.
        if (!handleSearchIntent(getIntent())) {
            showScreen(SCREEN_SEARCH);
        }

        // automatic update check: the "no update" answer is only shown when the user asked; the
        // screen listens from here on, so an early answer is not missed
        EventBus.getDefault().register(this);
        // false records that this check was not started by the user; see checkForUpdate.
        checkForUpdate(false);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent rather than the one that
        // launched the activity.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Guarded because onCreate has already registered on a first start.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // sticky notices posted while this screen was not listening
        MessageCodeEvent event = (MessageCodeEvent) EventBus.getDefault().getStickyEvent(MessageCodeEvent.class);
        if (event != null) {
            onEventMainThread(event);
        }
    }

    @Override
    protected void onPause()
    {
        // Unregistered before super.onPause, so no event reaches a paused screen; sticky notices
        // are picked up again in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        this.optionsMenu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The SearchView is built on the action bar's themed context and given this activity's
        // searchable configuration, so a submitted query is sent as a search intent.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchItem.setActionView(searchView);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home button toggles the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            navigationDrawerFragment.toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A shown learning card sees the Back key first; the key then still goes on to the
            // default handling below.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (shown instanceof LearningCardFragment) {
                ((LearningCardFragment) shown).handleBackKey(keyCode);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drawer actions: the screens, or the service actions check for update (34) and logout (33).
     */
    public void onNavigationItemSelected(int actionCode)
    {
        // Example: the drawer item with code 2 falls to default and shows the card list; 33 posts
        // an ArgumentEvent carrying this activity as its argument.
        switch (actionCode) {
            case 33:
                EventBus.getDefault().post(new ArgumentEvent(33, null, this));
                break;
            case 34:
                checkForUpdate(true);
                break;
            default:
                showScreen(actionCode);
        }
    }

    private void checkForUpdate(boolean buttonPressed)
    {
        // Written with commit, synchronously, before the event is posted, so whatever answers code
        // 34 can read whether the user pressed the button.
        getSharedPreferences("pref_ns_updates", Context.MODE_PRIVATE).edit()
                .putBoolean("update_button_press", buttonPressed).commit();
        EventBus.getDefault().post(new ArgumentEvent(34));
    }

    private void showScreen(int screen)
    {
        Fragment fragment;
        switch (screen) {
            case SCREEN_CARD_LIST:
                fragment = new CardListFragment();
                break;
            case SCREEN_LIBRARY:
                fragment = new LibraryFragment();
                break;
            default:
                fragment = SearchFragment.newInstance();
        }
        showContent(fragment);
    }

    private void showContent(Fragment fragment)
    {
        // Pops the whole back stack, including cards and images pushed by events, so the new
        // screen becomes the only content.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Search, picked suggestion and the retry link of the offline search go to the search screen.
     */
    private boolean handleSearchIntent(Intent intent)
    {
        String action = intent.getAction();
        Uri data = intent.getData();
        // A view link whose host is retrysearch is rewritten in place to the retry action and then
        // handled like a search.
        if (Intent.ACTION_VIEW.equals(action) && data != null && "retrysearch".equals(data.getHost())) {
            intent.setAction("amboss.intent.action.retry_search");
        } else if (!Intent.ACTION_SEARCH.equals(action) && !"amboss.intent.action.SUGGEST".equals(action)) {
            // Any other action is left alone and reported as unhandled, so onCreate falls back to
            // the search screen.
            return false;
        }

        SearchFragment fragment = SearchFragment.newInstance();
        showContent(fragment);
        // after the back stack is popped, so that a search screen brought back by it does not take the query
        fragment.handleIntent(intent);
        return true;
    }

    public void onEventMainThread(AuthEvent event)
    {
        // a sticky event is handled once
        EventBus.getDefault().removeStickyEvent(event);
        // args is null when the event was built without arguments.
        Object[] args = event.getArguments();

        switch (event.getCode()) {
            // Example: code 51 with args [xid] from the card list is not opened here but posted
            // again as code 32 with the same arguments.
            case 51:
                // open a card: ask for card access first
                EventBus.getDefault().post(new ArgumentEvent(32, null, args));
                break;
            // Cards go onto the back stack, so Back returns to the list or search screen;
            // showContent clears them again.
            case 43:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, LearningCardFragment.newInstance(args))
                        .addToBackStack(null)
                        .commit();
                break;
            case 53:
                // The first argument is parsed as a URI and handed to any app that handles
                // ACTION_VIEW; missing or null arguments do nothing.
                if (args != null && args.length > 0 && args[0] != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) args[0])));
                }
                break;
            case 54:
                // add rather than replace keeps the card view under the image, and its back stack
                // entry removes the image on Back.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, ImageFragment.newInstance(args))
                        .addToBackStack(null)
                        .commit();
                break;
            case 55:
                // TAG names both the fragment and its back stack entry, so the table can be found
                // or popped by it.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_frame, WebViewFragment.newInstance((String) args[0]), WebViewFragment.TAG)
                        .addToBackStack(WebViewFragment.TAG)
                        .commit();
                break;
            default:
                // All other codes go to EventDispatcher together with the overlay container in
                // which their dialogs are shown.
                EventDispatcher.handleEvent(event, this, R.id.main_notification_overlay);
        }
    }
}
