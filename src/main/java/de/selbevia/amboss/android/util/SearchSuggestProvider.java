/*
 * Content provider that answers only search-suggestion queries, returning matches from the
 * autolinks table. The search and details URIs are recognised but yield a null cursor, and all
 * write operations do nothing.
 */
package de.selbevia.amboss.android.util;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import de.selbevia.amboss.android.data.AutolinksTable;

public class SearchSuggestProvider extends ContentProvider {

    /**
     * Content URI for search requests.
     */
    public static final Uri SEARCH_URI = Uri.parse("content://de.selbevia.amboss.android.util.SearchSuggestProvider/search");

    /**
     * Content URI for detail requests.
     */
    public static final Uri DETAILS_URI = Uri.parse("content://de.selbevia.amboss.android.util.SearchSuggestProvider/details");

    private static final int SEARCH = 1;

    private static final int SUGGEST = 2;

    private static final int DETAILS = 3;

    private static final UriMatcher uriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the class's full name, the same string used by the two public URIs
        // above, so those URIs match SEARCH and DETAILS.
        matcher.addURI(SearchSuggestProvider.class.getName(), "search", SEARCH);
        // Only the bare suggestion path matches, so the query text must arrive in selectionArgs
        // rather than as an extra path segment.
        matcher.addURI(SearchSuggestProvider.class.getName(), SearchManager.SUGGEST_URI_PATH_QUERY, SUGGEST);
        matcher.addURI(SearchSuggestProvider.class.getName(), "details", DETAILS);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        switch (uriMatcher.match(uri)) {
            case SEARCH:
                break;
            case DETAILS:
                break;
            case SUGGEST:
                // query text is at selectionArgs[0]
                if (selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0].length() > 0) {
                    AutolinksTable autolinksDao = new AutolinksTable(getContext());
                    cursor = autolinksDao.search(selectionArgs[0]);
                }
                break;
            default:
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
