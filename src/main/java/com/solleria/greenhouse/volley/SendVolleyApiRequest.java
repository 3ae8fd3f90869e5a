/*
 * Sends Volley requests to the url, method and JSON payload given to the constructor, showing a
 * progress dialog while a request is in flight and reporting the outcome to the
 * VolleyResponseActions passed in. Each send method first checks connectivity. JSON replies go
 * through the success listener, which treats MESSAGE.HTTP_STATUS 200 as success. Other statuses
 * and Volley errors call resendRequest, which replays the last kind of send using the shared
 * retryCounter until onApiCallFailure or onApiCallError is reported. setTimeout, setRetryCount and
 * setProgressDialog must be called before a send, since the retry policy is built at send time.
 */
package com.solleria.greenhouse.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteApplication;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVolleyApiRequest implements VolleyApiRequest {

    /**
     * Socket timeout in milliseconds, 20000 by default; it is read only when getJsonRequestPolicy
     * runs.
     */
    private int timeout = (int) TimeUnit.SECONDS.toMillis(20);
    /**
     * Volley's own retries inside DefaultRetryPolicy, 0 by default, so Volley makes one attempt
     * per queued request; this is separate from retryCounter.
     */
    private int retryCount = 0;
    private int requestMethod;
    private String url;
    private Context context;
    protected VolleyResponseActions volleyListenerAction;
    private JSONObject jsonObject;
    protected ProgressDialogManager progressDialogManager;
    //by default send json
    private boolean isRequestJson = true;
    private Map headerMap;
    private String body;
    protected int reqId;
    /**
     * Counts resends made by resendRequest from both listeners. It starts at 1 and is checked with
     * retryCounter <= 3, so counts 1, 2 and 3 allow three resends and the fourth unsuccessful
     * reply is reported. It is never reset, so an instance has this budget only once.
     */
    int retryCounter=1;

    public SendVolleyApiRequest(Context c,
                          String url, JSONObject jsonObject,
                          int requestMethod,
                          VolleyResponseActions volleyListenerAction, int reqid) {
        this.context = c;
        this.url = url;
        this.jsonObject = jsonObject;
        this.requestMethod = requestMethod;
        this.volleyListenerAction = volleyListenerAction;
        this.reqId=reqid;
        progressDialogManager=GetNewObject.getNewProgressDialogManager();
    }

    @Override
    public void setProgressDialog(Object d) {
        progressDialogManager.setProgressDialog(d);
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void setTimeout(int timoutValue)
    {
        this.timeout =timoutValue;
    }

    @Override
    public void sendJsonRequest() {
        // With no connection nothing is queued, no dialog is shown and no callback runs.
        if (CommonTask.isConnectedToInternet(context)) {
            progressDialogManager.showProgress();
            JsonObjectRequest jsonrequest = new JsonObjectRequest(requestMethod, url, jsonObject,
                    getVolleySuccessResponseListener(), getVolleyErrorResponseListener());
            jsonrequest.setRetryPolicy(getJsonRequestPolicy());
            SmartHomeLiteApplication.getInstance().addToRequestQueue(jsonrequest);
        }

    }

    @Override
    public void sendStringRequest() {
        if (CommonTask.isConnectedToInternet(context)) {
            progressDialogManager.showProgress();
           // The reply text is only logged: no VolleyResponseActions callback runs on success, and
           // no retry policy is set, so Volley's default policy applies.
           StringRequest stringRequest =new StringRequest(requestMethod, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            CustomLog.print("response " + response);
                        }
                    },
                    getVolleyErrorResponseListener());
            SmartHomeLiteApplication.getInstance().addToRequestQueue(stringRequest);
        }
    }

    @Override
    public void sendRequestWithHeaderAndBody(final Map map, final String bodyData) {
        headerMap=map;
        body=bodyData;
        if (CommonTask.isConnectedToInternet(context)) {
            progressDialogManager.showProgress();
            JsonObjectRequest jsonrequest = new JsonObjectRequest(requestMethod, url, jsonObject,
                    getVolleySuccessResponseListener(), getVolleyErrorResponseListener()) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A null map falls back to Volley's default headers; a non-null map replaces
                    // them entirely.
                    return (map==null)?super.getHeaders():map;
                }

                @Override
                public byte[] getBody() {
                    // A non-null bodyData is sent as its bytes in the platform default charset, in
                    // place of the serialized jsonObject.
                    return (bodyData==null)?super.getBody():bodyData.getBytes();
                }
            };
            jsonrequest.setRetryPolicy(getJsonRequestPolicy());
            // isRequestJson is cleared only once a request has been queued, so later resends come
            // back through this method with the stored headerMap and body.
            SmartHomeLiteApplication.getInstance().addToRequestQueue(jsonrequest);
            //request not in Json format
            isRequestJson = false;
        }
    }


    /**
     * A new policy is built for each send from the current timeout and retryCount.
     */
    protected RetryPolicy getJsonRequestPolicy() {
        return new DefaultRetryPolicy(
                timeout,
                retryCount,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        );
    }

    protected Response.Listener<JSONObject> getVolleySuccessResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialogManager.hideProgress();
                CustomLog.print("response " + response.toString());
                try {
                        // The status is compared with the Integer 200, so a status sent as the
                        // string "200" counts as failure. A missing MESSAGE or HTTP_STATUS throws
                        // JSONException, which is only printed below, so neither callback runs.
                        if (response.getJSONObject("MESSAGE").get("HTTP_STATUS").equals(200)) {
                            volleyListenerAction.onApiCallSuccess(reqId, response);
                        }else if (retryCounter <= 3 && CommonTask.isConnectedToInternet(context)) {
                        //retry send request
                        resendRequest();
                        }
                        else
                        {
                        volleyListenerAction.onApiCallFailure(reqId, response);
                        }
                    } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replays the plain JSON request unless sendRequestWithHeaderAndBody has queued one; after
     * that, it replays that call. Each replay shows the dialog again and queues a new request.
     */
    private void resendRequest(){
        if (isRequestJson) {
            CustomLog.print("on Api call failed retry ");
            sendJsonRequest();
        } else {
            sendRequestWithHeaderAndBody(headerMap,body);
        }
        // Volley delivers replies on the main thread after this listener returns, so the count is
        // already raised when the reply to the replay is checked.
        retryCounter++;
    }

    protected Response.ErrorListener getVolleyErrorResponseListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before any resend; resendRequest shows it again. A lost
                // connection is reported at once, as no resend could go out.
                progressDialogManager.hideProgress();
                error.printStackTrace();
                // This listener shares retryCounter with the success listener, so HTTP_STATUS
                // failures and transport errors draw on the same three resends.
                if (retryCounter <= 3 && CommonTask.isConnectedToInternet(context)) {
                    //retry send request
                    resendRequest();
                }
                else {
                    volleyListenerAction.onApiCallError(reqId, error);
                }
            }
        };
    }

    @Override
    public VolleyResponseActions getVolleyResponseActions() {
        return  volleyListenerAction;
    }

    @Override
    public int getRequestId() {
        return reqId;
    }


}
