/*
 * Implements VolleyResponseActions by only logging the request label given to the constructor,
 * followed by a success, failure or error note. The reqId, the response JSON and the VolleyError
 * are ignored, and nothing is thrown, so it fits where the outcome of a call only needs to be
 * logged.
 */
package com.solleria.greenhouse.volley;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericVolleyResponseActions implements VolleyResponseActions {
    private String requestObject = "";
    public GenericVolleyResponseActions(String requestObject) {
        this.requestObject =requestObject;
    }

    @Override
    public void onApiCallSuccess(int reqId,JSONObject responseJson) throws JSONException {
        CustomLog.print(requestObject+" sending success");
    }

    @Override
    public void onApiCallFailure(int reqId,JSONObject responseJson) throws JSONException {
        CustomLog.print(requestObject+" sending failure");
    }

    @Override
    public void onApiCallError(int reqId,VolleyError error) {
        CustomLog.print(requestObject+" sending error");
    }
}
