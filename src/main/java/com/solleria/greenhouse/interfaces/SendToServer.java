/*
 * Sends to a server, with a progress dialog passed as an untyped Object.
 */
package com.solleria.greenhouse.interfaces;

public interface SendToServer {

    void sendToServer();
    void setProgressDialog(Object progressDialog);

}
