/*
 * Variant of SendVolleyApiRequest whose success listener skips the MESSAGE.HTTP_STATUS check. Each
 * parsed reply hides the dialog, is logged and goes straight to onApiCallSuccess, so no resend or
 * onApiCallFailure follows a reply. Volley errors still use the inherited error listener and its
 * resends.
 */
package com.solleria.greenhouse.volley;

import android.content.Context;

import com.android.volley.Response;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVolleyApiRequestNoResponseValidation extends SendVolleyApiRequest {

    public SendVolleyApiRequestNoResponseValidation(Context c
            , String url, JSONObject jsonObject,
                                                    int requestMethod,
                                                    VolleyResponseActions volleyListenerAction, int reqId) {
        super(c, url, jsonObject, requestMethod, volleyListenerAction, reqId);
    }

    @Override
    protected Response.Listener<JSONObject> getVolleySuccessResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialogManager.hideProgress();
                CustomLog.print("response "+response.toString());
                try {
                    // A JSONException thrown by the caller's handler is only printed; the dialog
                    // is already hidden and no resend is made.
                    volleyListenerAction.onApiCallSuccess(reqId,response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
