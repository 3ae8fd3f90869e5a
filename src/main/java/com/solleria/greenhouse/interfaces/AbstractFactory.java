/*
 * Builds an Object from a feedback string and a JSON payload; callers must cast the result.
 */
package com.solleria.greenhouse.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface AbstractFactory {

  Object getNewObject(String feedback, JSONObject payloadJson) throws JSONException;

}
