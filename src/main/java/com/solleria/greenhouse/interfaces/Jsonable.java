package com.solleria.greenhouse.interfaces;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonable {

  // from JSONObject to a concrete class
  Object fromJson(JSONObject jsonObject) throws JSONException;

  // from that concrete class to JSONObject
  JSONObject toJson() throws JSONException;

  /**
   * Builds JSON that leaves out the named properties.
   */
  JSONObject getWithoutProperty(ArrayList<String > propertyName) throws JSONException;

  /**
   * Builds JSON that holds only the named properties.
   */
  JSONObject getWithProperty(ArrayList<String > propertyName) throws JSONException;
}
