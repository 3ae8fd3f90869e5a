package com.solleria.greenhouse.utils.dataSendingToServer;

import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;

/**
 * Sends an encrypted-envelope request to the web API over HTTP; the Volley request already
 * carries the {"encryptedString": ...} body that content holds as text.
 */
public class DataSendingRequest implements SendToServer {
    protected VolleyApiRequest volleyApiRequest;
    /**
     * Not used by the HTTP path, which sends the Volley request's own body; kept for subclasses
     * that publish it instead.
     */
    protected String content;

    public DataSendingRequest(VolleyApiRequest volleyApiRequest, String content) {
        this.volleyApiRequest = volleyApiRequest;
        this.content = content;
    }

    @Override
    public void sendToServer() {
        volleyApiRequest.sendJsonRequest();
    }

    @Override
    public void setProgressDialog(Object progressDialog) {
        volleyApiRequest.setProgressDialog(progressDialog);
    }
}
