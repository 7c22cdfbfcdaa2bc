/*
 * Search reply whose result ids are the list kept by BaseListResponse.
 */
package de.selbevia.amboss.android.conn.json;

public class OnlineSearchResponse extends BaseListResponse {

    protected OnlineSearchResponse() {
        super();
    }
}
