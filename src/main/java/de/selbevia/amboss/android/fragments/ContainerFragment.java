/*
 * Fragment with no behaviour besides childFragment, which is package-visible so classes of this
 * package can set and read it.
 */
package de.selbevia.amboss.android.fragments;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Holds a child fragment for its click listeners.
 */
public class ContainerFragment extends SherlockFragment {

    Fragment childFragment;
}
