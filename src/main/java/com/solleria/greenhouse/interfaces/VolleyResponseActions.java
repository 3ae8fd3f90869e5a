/*
 * Volley request outcomes keyed by request id: success with JSON data, failure with a JSON error
 * message, or an error carrying a VolleyError.
 */
package com.solleria.greenhouse.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public interface VolleyResponseActions {

    void onApiCallSuccess(int requestId, JSONObject responseData) throws JSONException;

    void onApiCallFailure(int requestId, JSONObject errorMessage) throws JSONException;

    void onApiCallError(int requestId, VolleyError volleyError);

}
