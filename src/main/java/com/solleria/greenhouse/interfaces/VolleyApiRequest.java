/*
 * One Volley API request with an int id; it is sent as a string, as JSON, or with a header map and
 * an encoded body, takes a timeout, a retry count and a progress dialog, and exposes its response
 * actions.
 */
package com.solleria.greenhouse.interfaces;

import java.util.Map;

public interface VolleyApiRequest {

    int getRequestId();

    // STRING REQUEST
    void sendStringRequest();

    // JSON REQUEST
    void sendJsonRequest();

    void sendRequestWithHeaderAndBody(final Map header,
                                      final String encodedBody);

    void setProgressDialog(Object object);

    void setTimeout(int timeout);

    void setRetryCount(int retryCount);

    VolleyResponseActions getVolleyResponseActions();
}
