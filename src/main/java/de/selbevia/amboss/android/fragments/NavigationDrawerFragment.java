/*
 * Builds the drawer list and connects it to the activity's DrawerLayout and action bar.
 * onCreateView creates the items, each with a label, an action code and an icon;
 * onActivityCreated, which runs once the activity's views exist, finds drawer_layout, attaches a
 * DrawerToggle and enables the home button. A tapped item is checked, the drawer closes and the
 * item's code goes to MainActivity.onNavigationItemSelected. toggleDrawer needs onActivityCreated
 * to have run first, as drawerLayout is null until then.
 */
package de.selbevia.amboss.android.fragments;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.adapters.NavigationDrawerAdapter;
import de.selbevia.amboss.android.adapters.NavigationDrawerAdapter.NavigationItem;

/**
 * Navigation drawer of the main screen: the screens and the service actions.
 */
public class NavigationDrawerFragment extends SherlockFragment {

    DrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Array order is list order; screen items reuse MainActivity's screen codes, while 34 and
        // 33 are the service actions MainActivity handles apart.
        NavigationItem[] items = new NavigationItem[] {
                new NavigationItem(getString(R.string.navigation_search), MainActivity.SCREEN_SEARCH, R.drawable.ic_nav_search),
                new NavigationItem(getString(R.string.navigation_card_list), MainActivity.SCREEN_CARD_LIST, R.drawable.ic_nav_cards),
                new NavigationItem(getString(R.string.navigation_library), MainActivity.SCREEN_LIBRARY, R.drawable.ic_nav_library),
                new NavigationItem(getString(R.string.navigation_update), 34, R.drawable.ic_nav_update),
                new NavigationItem(getString(R.string.navigation_logout), 33, R.drawable.ic_nav_logout)
        };
        listView.setAdapter(new NavigationDrawerAdapter(getActivity(), items));
        listView.setOnItemClickListener(new DrawerItemClickListener(this));
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        // Home shown as up and enabled, so its presses reach MainActivity as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The drawer layout belongs to the activity's layout, not to this fragment's list, so it
        // is looked up on the activity.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        drawerToggle = new DrawerToggle(this, getActivity(), drawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Posted to run later on the UI thread, once the current creation step has finished.
        drawerLayout.post(new SyncStateRunnable(this));
    }

    public void toggleDrawer() {
        // START follows layout direction, so it is the left drawer in left-to-right layouts.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Checks the row so the list shows the choice, closes the drawer, then dispatches; the cast
     * requires the host to be MainActivity.
     */
    void selectItem(int position, NavigationItem item) {
        listView.setItemChecked(position, true);
        drawerLayout.closeDrawer(GravityCompat.START);
        ((MainActivity) getActivity()).onNavigationItemSelected(item.getActionCode());
    }
}
