/*
 * Collects the string items of a list reply, such as asset ids, on top of BaseResponse's error
 * state; AmbossListTypeAdapter fills it.
 */
package de.selbevia.amboss.android.conn.json;

import java.util.ArrayList;
import java.util.List;

public class BaseListResponse extends BaseResponse {

    private List<String> responseList = new ArrayList<>();

    public void add(String assetId) {
        responseList.add(assetId);

    }

    public List<String> getList() {
        return responseList;
    }
}
