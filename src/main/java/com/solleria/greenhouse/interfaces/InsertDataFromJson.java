/*
 * Builds data from a JSON payload, then clears or inserts it; an Observer and a
 * ProgressDialogManager are supplied through setters.
 */
package com.solleria.greenhouse.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface InsertDataFromJson {

    void constructData(JSONObject payloadJson) throws JSONException;
    void clearData();
    void insertData ();
    void setObserver(Observer observer);
    void setProgressDialog(ProgressDialogManager dialog);

}
