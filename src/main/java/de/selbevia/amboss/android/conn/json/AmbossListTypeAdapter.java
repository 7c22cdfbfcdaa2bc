/*
 * Gson deserializer that builds a list response from either a JSON array of strings or an error
 * object. It creates the requested class by reflection, then either appends each array element as
 * a String or copies the exception parsed from the object. Failures are logged instead of thrown,
 * so the caller gets null or a partly filled result.
 */
package de.selbevia.amboss.android.conn.json;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AmbossListTypeAdapter<T extends BaseListResponse> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        BaseListResponse result = null;
        try {
            // typeOfT must be a plain Class with a reachable no-arg constructor; a parameterized
            // type fails the cast, and the catch below turns that into a null result.
            result = (BaseListResponse) ((Class) typeOfT).newInstance();
            if (json.isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray()) {
                    result.add(context.deserialize(element, String.class));
                }
            } else if (json.isJsonObject()) {
                // a JSON object instead of a list carries the error response
                result.setException(((BaseListResponse)context.deserialize(json, BaseListResponse.class)).getException());
            } else {
                // Caught just below, so a JSON primitive or null only gets logged and the empty
                // instance is returned.
                throw new RuntimeException("Unexpected JSON type: " + json.getClass());
            }
        } catch (Exception e) {
            Log.e("AmbossListTypeAdapter", e.getMessage(), e);
        }
        // Null when instantiation failed, so callers must check before use.
        return (T) result;
    }


}
