/*
 * JSONObject whose put stores JSONObject.NULL for a null value, so the key is kept instead of
 * removed.
 */
package com.solleria.greenhouse.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObject extends JSONObject {
    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        return super.put(name, value == null ? JSONObject.NULL : value);
    }
}
