/*
 * Base activity that holds one progress dialog, the action bar title and an options menu reference
 * for its subclasses. showProgress replaces any dialog still on screen, setProgressMessage updates
 * it, and hideProgress cancels it and forgets it, so message updates after hiding do nothing.
 */
package de.selbevia.amboss.android.activities;

import android.app.ProgressDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

abstract public class AmbossActivity extends SherlockFragmentActivity
{
    protected ProgressDialog progressDialog;
    protected Menu optionsMenu;
    protected String actionBarTitle;

    public void showProgress(String title, String text)
    {
        // The instanceof test is also false for null, so this cancels only a dialog that exists
        // and is still showing; the new dialog then replaces the old one in the field.
        if (this.progressDialog instanceof ProgressDialog && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }

        this.progressDialog = ProgressDialog.show(this, title, text);
    }

    public void setProgressMessage(String text)
    {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(text);
        }
    }

    public void hideProgress()
    {
        if (this.progressDialog instanceof ProgressDialog) {
            this.progressDialog.cancel();
        }

        this.progressDialog = null;
    }

    public void setActionBarTitle(String title)
    {
        this.actionBarTitle = title;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    public String getActionBarTitle()
    {
        return this.actionBarTitle;
    }

    public Menu getOptionsMenu()
    {
        return optionsMenu;
    }
}
