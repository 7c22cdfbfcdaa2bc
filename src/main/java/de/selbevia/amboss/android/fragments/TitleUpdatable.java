/*
 * SearchFragment implements this and calls it from onResume with the hosting activity.
 */
package de.selbevia.amboss.android.fragments;

import de.selbevia.amboss.android.activities.AmbossActivity;

/**
 * Interface for all fragments that need to update the action bar title
 */
public interface TitleUpdatable {
    public void updateTitle(AmbossActivity activity);
}
