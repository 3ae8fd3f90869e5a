/*
 * Holds three embedded JSON documents for home appliances and turns them, or server replies of the
 * same shape, into repository records. A catalogue reply with request id 1 goes through the shared
 * callbacks into extractHomeApplianceInfoJson, which stores types, then brands, then appliance
 * infos. Each record is looked up first and passed to HomeApplianceRepository only when the lookup
 * finds nothing, and brands and infos take their type and brand from records stored in the earlier
 * steps. extractHomeApplianceCommandJson walks one command document parent-first, from mode to
 * element to command, then stores the power entries. The nested constants class supplies the JSON
 * keys and two helpers that build byte arrays.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.CreationType;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is one repository and one Context. Every extract and create method uses the
 * repository field, so each lookup sees whatever the earlier update calls in the same run passed
 * on. The stored Context is used only by the toast callbacks, while the two request methods take a
 * Context argument of their own.
 */
public class Test {

  JSONObject jsonObject;

  /**
   * Created with the instance, so each Test works through its own repository object. Every
   * lookup-then-update pair in this class goes through this one field, and each null check before
   * an update depends on the lookup reflecting what earlier update calls stored.
   */
  HomeApplianceRepository homeApplianceRepository = new HomeApplianceRepository();

  /**
   * Embedded command document for a single appliance, HomeApplianceId 1, in the layout
   * extractHomeApplianceCommandJson reads: HomeApplianceCommandList holds one object with
   * PowerCommand (On, Off) and ModeCommand. There are five modes (Auto, Cool, Dry, Fan,
   * Dehumidify), each with four elements: Temperature with 15 entries from 16C to 30C, Speed with
   * 4, Direction with 3 and Swing with 2. Walked by the extractor it yields 5 modes, 20 elements,
   * 5 × 24 = 120 mode commands and 2 power commands. Every Command array holds small non-negative
   * integers, so the byte helpers accept them unchanged.
   */
  String homeApplianceCommandString = "" +
          "{\n" +
          "  \"HomeApplianceCommandList\": [ \n" +
          "                    { \n" +
          "                      \n" +
          "                      \"HomeApplianceId\": 1,\n" +
          "                      \"HomeApplianceTypeName\":\"Ac\",\n" +
          "                      \"HomeApplianceBrandName\": \"LG\", \n" +
          "                      \"HomeApplianceModel\": \"LG879\", \n" +
          "                      \"PowerCommand\": [ \n" +
          "                        { \n" +
          "                          \"CommandName\": \"On\", \n" +
          "                          \"Command\": [1,2] \n" +
          "                        }, \n" +
          "                        { \n" +
          "                          \"CommandName\": \"Off\", \n" +
          "                          \"Command\": [1,0] \n" +
          "                        } \n" +
          "                      ], \n" +
          "                      \"ModeCommand\": [ \n" +
          "                        { \n" +
          "                          \"ModeName\": \"Auto\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Cool\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Dry\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Fan\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Dehumidify\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [1,2,3] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [1,2,3] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        }\n" +
          "                        ]\n" +
          "                    }]" +
          "}";

  /**
   * Embedded catalogue in the shape extractHomeApplianceInfoJson expects, since its three
   * top-level keys equal HOME_APPLIANCE_TYPE, HOME_APPLIANCE_BRAND and HOME_APPLIANCE_INFO. Types
   * carry Id and Name. Brands add HomeApplianceTypeId, and all three brands here point at type 1.
   * Each of the seven info entries names its type and brand by id. Key order inside an entry
   * varies, which JSONObject parsing ignores. The ids in an info entry are resolved through
   * repository lookups against records stored from the first two arrays.
   */
  String homeApplianceInfoString =
          "{\n" +
          "  \"HomeApplianceType\":[{\n" +
          "        \"Id\": 1,\n" +
          "        \"Name\": \"AC\"\n" +
          "      },{\n" +
          "        \"Id\": 2,\n" +
          "        \"Name\": \"TV\"\n" +
          "      },{\n" +
          "        \"Id\": 3,\n" +
          "        \"Name\": \"OVEN\"\n" +
          "      }],\n" +
          "      \n" +
          "      \"HomeApplianceBrand\":[{\n" +
          "        \"Id\": 1,\n" +
          "        \"Name\": \"Haiko\",\n" +
          "        \"HomeApplianceTypeId\": 1\n" +
          "      },{\n" +
          "        \"Id\": 11,\n" +
          "        \"Name\": \"GENERAL\",\n" +
          "        \"HomeApplianceTypeId\": 1\n" +
          "      },{\n" +
          "        \"Id\": 12,\n" +
          "        \"Name\": \"GREE\",\n" +
          "        \"HomeApplianceTypeId\": 1\n" +
          "      }],\n" +
          "  \n" +
          "  \"HomeApplianceInfo\": [\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 1,\n" +
          "      \"HomeApplianceModelId\": 456,\n" +
          "      \"HomeApplianceModel\": \"LG456\",\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "      \"HomeApplianceBrandId\": 1\n" +
          "    },\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 123456,\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "      \n" +
          "      \"HomeApplianceBrandId\": 10,\n" +
          "      \n" +
          "      \"HomeApplianceModelId\": 456,\n" +
          "      \"HomeApplianceModel\": \"LG456\"\n" +
          "    },\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 123678,\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "      \n" +
          "      \"HomeApplianceBrandId\": 10,\n" +
          "      \n" +
          "      \"HomeApplianceModelId\": 678,\n" +
          "      \"HomeApplianceModel\": \"LG678\"\n" +
          "    },\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 123990,\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "     \n" +
          "      \"HomeApplianceBrandId\": 11,\n" +
          "      \n" +
          "      \"HomeApplianceModelId\": 990,\n" +
          "      \"HomeApplianceModel\": \"GENERAL990\"\n" +
          "    },\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 123121,\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "      \n" +
          "      \"HomeApplianceBrandId\": 11,\n" +
          "     \n" +
          "      \"HomeApplianceModelId\": 121,\n" +
          "      \"HomeApplianceModel\": \"GENERAL121\"\n" +
          "    },\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 123222,\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "      \n" +
          "      \"HomeApplianceBrandId\": 11,\n" +
          "      \n" +
          "      \"HomeApplianceModelId\": 222,\n" +
          "      \"HomeApplianceModel\": \"GENERAL222\"\n" +
          "    },\n" +
          "    {\n" +
          "      \"HomeApplianceId\": 123234,\n" +
          "      \"HomeApplianceTypeId\": 1,\n" +
          "      \n" +
          "      \"HomeApplianceBrandId\": 12,\n" +
          "      \n" +
          "      \"HomeApplianceModelId\": 234,\n" +
          "      \"HomeApplianceModel\": \"GREE234\"\n" +
          "    }\n" +
          "  ]\n" +
          "}";

  /**
   * Used only by the failure and error callbacks to build toasts. It is fixed at construction, so
   * those toasts use this Context even when a request was sent with a different one.
   */
  Context context;

  /**
   * Only stores the Context. No JSON is parsed and no repository call is made until a getter,
   * request or extract method runs.
   */
  public Test(Context context) {
    this.context = context;
  }

  /**
   * Parses the command string anew on each call, so every caller receives its own JSONObject and
   * changes to one tree do not reach another. The result has the HomeApplianceCommandList layout
   * that extractHomeApplianceCommandJson reads, so it can be passed there directly.
   */
  public JSONObject getHomeApplianceCommandJsonObject() throws JSONException {
    return new JSONObject(homeApplianceCommandString);
  }

  /**
   * Default command document with the same five modes and the same power pair as the one above,
   * but with HomeApplianceId 0, brand and model set to Default, and every Command array empty.
   * Each mode also gets an extra first element named Self that holds one Self command. Walked by
   * extractHomeApplianceCommandJson it gives 5 modes, 25 elements (five per mode), 5 × 25 = 125
   * mode commands and 2 power commands, all without bytes. An empty Command array run through
   * convertCommandJsonArrayToIntArray becomes a zero-length byte array, not null.
   */
  String defaultString = "" +
          "{\n" +
          "  \"HomeApplianceCommandList\": [ \n" +
          "                    { \n" +
          "                      \"HomeApplianceId\": 0,\n" +
          "                      \"HomeApplianceTypeName\":\"Ac\",\n" +
          "                      \"HomeApplianceBrandName\": \"Default\", \n" +
          "                      \"HomeApplianceModel\": \"Default\", \n" +
          "                      \"PowerCommand\": [ \n" +
          "                        { \n" +
          "                          \"CommandName\": \"On\", \n" +
          "                          \"Command\": [] \n" +
          "                        }, \n" +
          "                        { \n" +
          "                          \"CommandName\": \"Off\", \n" +
          "                          \"Command\": [] \n" +
          "                        } \n" +
          "                      ], \n" +
          "                      \"ModeCommand\": [ \n" +
          "                        { \n" +
          "                          \"ModeName\": \"Auto\", \n" +
          "                          \"ModeElement\": [\n" +
          "                            { \n" +
          "                   \"ModeElementName\": \"Self\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Self\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 },\n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Cool\", \n" +
          "                          \"ModeElement\": [\n" +
          "                            { \n" +
          "                   \"ModeElementName\": \"Self\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Self\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 },\n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Dry\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                   \"ModeElementName\": \"Self\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Self\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 },\n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Fan\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                   \"ModeElementName\": \"Self\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Self\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 },\n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        },\n" +
          "                        { \n" +
          "                          \"ModeName\": \"Dehumidify\", \n" +
          "                          \"ModeElement\": [ \n" +
          "                            { \n" +
          "                   \"ModeElementName\": \"Self\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Self\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 },\n" +
          "                            { \n" +
          "                              \"ModeElementName\": \"Temperature\", \n" +
          "                              \"ModeElementDetail\": [ \n" +
          "                { \n" +
          "                  \"CommandName\": \"16C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"17C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"18C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"19C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"20C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"21C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"22C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"23C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"24C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"25C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"26C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"27C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"28C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"29C\", \n" +
          "                  \"Command\": [] \n" +
          "                }, \n" +
          "                { \n" +
          "                  \"CommandName\": \"30C\", \n" +
          "                  \"Command\": [] \n" +
          "                } \n" +
          "                   ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"ModeElementName\": \"Speed\", \n" +
          "                   \"ModeElementDetail\": [\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Auto\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"High\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Normal\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Low\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                    \"ModeElementName\": \"Direction\", \n" +
          "                \"ModeElementDetail\":[\n" +
          "                 { \n" +
          "                   \"CommandName\": \"Up\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Middle\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Down\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                          ] \n" +
          "                    \n" +
          "                 },{ \n" +
          "                   \"ModeElementName\": \"Swing\", \n" +
          "                \"ModeElementDetail\": [ \n" +
          "                 { \n" +
          "                   \"CommandName\": \"On\", \n" +
          "                   \"Command\": [] \n" +
          "                 }, \n" +
          "                 { \n" +
          "                   \"CommandName\": \"Off\", \n" +
          "                   \"Command\": [] \n" +
          "                 } \n" +
          "                         ] \n" +
          "                 }\n" +
          "                          ] \n" +
          "                        }\n" +
          "                        ]\n" +
          "                    }]" +
          "}";


  /**
   * Returns the default document as a new tree on each call, so filling the empty Command arrays
   * in one result leaves later calls unaffected.
   */
  public JSONObject getDefaultHomeApplianceCommandJsonObject() throws JSONException {
    return new JSONObject(defaultString);
  }

  /**
   * Parses the embedded catalogue. The result has the three arrays extractHomeApplianceInfoJson
   * reads, so passing it there stores these types, brands and infos without any server call.
   */
  private JSONObject getHomeApplianceInfoJsonObject() throws JSONException {
    return new JSONObject(homeApplianceInfoString);
  }

  /**
   * Starts the catalogue download. The request is built with request id 1 and the callbacks from
   * getVolleyResponseActions, and only a success carrying that id leads to extraction. The reply
   * reaches this class through those callbacks, not as a return value. Unlike the command request,
   * no progress dialog is attached.
   */
  public void sendGetHomeApplianceRequest(Context context) throws JSONException {
    VolleyResponseActions volleyResponseActions = getVolleyResponseActions();

    // The literal 1 has to stay equal to the id tested in onApiCallSuccess. If the two differ,
    // successful replies reach the callback but nothing is extracted or shown.
    SendToServer apiRequest = DataSendingRequestGenerator.getHomeApplianceListRequest(context, volleyResponseActions, 1);
    apiRequest.sendToServer();
  }

  /**
   * Starts a command download for one appliance, using id 2 and callbacks supplied by the caller.
   * The reply goes only to those callbacks; getVolleyResponseActions is not involved here, and its
   * reqId check would pass over id 2 in any case. Any JSONException from building the request
   * propagates to the caller.
   */
  public void sendGetHomeApplianceCommandRequest(Context context, HomeApplianceInfo homeApplianceInfo,VolleyResponseActions volleyResponseActions) throws JSONException {

    SendToServer apiRequest = DataSendingRequestGenerator.getHomeApplianceCommandRequest(context, homeApplianceInfo, volleyResponseActions, 2);
    // The progress dialog is handed to the request before sendToServer, so the request already
    // holds it when sending starts.
    apiRequest.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
    apiRequest.sendToServer();
  }

  /**
   * Builds the callbacks for the catalogue request. Success acts only when reqId is 1, and any
   * other id is dropped without a message. Failure and error show the same toast for every reqId,
   * built from the Context stored at construction.
   */
  @NonNull
  private VolleyResponseActions getVolleyResponseActions() {
    return new VolleyResponseActions() {
      @Override
      public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // Only the catalogue request id is handled. For any other id the reply is accepted and
        // nothing happens.
        if (reqId == 1){
          // The catalogue sits under the data key of the reply. If data is missing or is not an
          // object, getJSONObject throws JSONException out of onApiCallSuccess before any
          // extraction, so nothing is stored.
          JSONObject jsonObject = responseJson.getJSONObject("data");

          // From here on JSON errors are swallowed inside extractHomeApplianceInfoJson, so a
          // malformed catalogue produces neither a toast nor an exception.
          extractHomeApplianceInfoJson(jsonObject);
        }
      }

      @Override
      public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // Shown when the server answered but the call counts as failed. Neither responseJson nor
        // reqId is inspected, so the user sees the same generic text whatever the server returned.
        new CustomToast(context).showToast("Error Occurred",
                "Something wrong happened", 0);
      }

      @Override
      public void onApiCallError(int reqId, VolleyError error) {
        // Network or Volley-level errors get the same toast, and the VolleyError is neither logged
        // nor shown.
        new CustomToast(context).showToast("Error Occurred",
                "Something wrong happened", 0);
      }
    };
  }

  /**
   * Stores a catalogue in the fixed order types, brands, infos. The order matters:
   * createHomeApplianceBrand looks up its type in the repository, and createHomeApplianceInfo
   * looks up both type and brand, so those records have to be stored first. A JSONException in any
   * step ends the remaining steps and is ignored, and records already passed to the repository
   * stay. For example, with no HomeApplianceBrand key, the types are stored, the brand step
   * throws, no infos are stored, and the caller gets no signal.
   */
  public void extractHomeApplianceInfoJson(JSONObject jsonObject) {
    try {
      extractHomeApplianceType(jsonObject);
      extractHomeApplianceBrand(jsonObject);
      extractHomeApplianceInfo(jsonObject);
    } catch (JSONException ignored) {}
  }

  /**
   * Reads every entry of the HomeApplianceInfo array and builds an info with its type and brand
   * resolved. The info is passed to updateHomeApplianceInfo only when no info with that
   * HomeApplianceId is found. A missing array key throws JSONException at once. A non-object entry
   * throws partway through, which leaves the earlier entries stored and skips the later ones.
   */
  private void extractHomeApplianceInfo(JSONObject jsonObject) throws JSONException {
    JSONArray jsonArray = jsonObject.getJSONArray(HomeApplianceJsonConstraints.HOME_APPLIANCE_INFO);

    for (int i = 0; i < jsonArray.length(); i++) {

      JSONObject json = jsonArray.getJSONObject(i);

      // Built before the existence check, so its type and brand lookups run even for entries that
      // are then skipped.
      HomeApplianceInfo homeApplianceInfo = createHomeApplianceInfo(json);

      // A non-null result means an info with this id is already stored, and the new one is dropped
      // without comparison. Differing fields in the catalogue therefore do not replace stored
      // values.
      if (homeApplianceRepository.getHomeApplianceInfoById(homeApplianceInfo.getHomeApplianceId()) == null) {
        homeApplianceRepository.updateHomeApplianceInfo(homeApplianceInfo);
      }

    }
  }

  /**
   * Same insert-if-absent loop for brands. The lookup key is the brand id together with the
   * resolved type object, so the same id under a different type counts as a different brand. With
   * the embedded catalogue, ids 1, 11 and 12 are each checked against type 1.
   */
  private void extractHomeApplianceBrand(JSONObject jsonObject) throws JSONException {
    JSONArray jsonArray = jsonObject.getJSONArray(HomeApplianceJsonConstraints.HOME_APPLIANCE_BRAND);

    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject brandJsonObject = jsonArray.getJSONObject(i);
      HomeApplianceBrand homeApplianceBrand = createHomeApplianceBrand(brandJsonObject);

      if (homeApplianceRepository.getHomeApplianceBrandById(homeApplianceBrand.getBrandId(), homeApplianceBrand.getHomeApplianceType()) == null) {
        homeApplianceRepository.updateHomeApplianceBrand(homeApplianceBrand);
      }

    }
  }

  /**
   * fromJson reads the entry, and the type link is set separately here from a repository lookup.
   * optInt gives 0 when HomeApplianceTypeId is missing or cannot be read as a number, so such a
   * brand is linked to whatever the repository returns for type id 0. Example: {"Id": 11, "Name":
   * "GENERAL", "HomeApplianceTypeId": 1} is linked to the type stored under id 1.
   */
  @NonNull
  private HomeApplianceBrand createHomeApplianceBrand(JSONObject brandJsonObject) throws JSONException {
    HomeApplianceBrand homeApplianceBrand = new HomeApplianceBrand();
    homeApplianceBrand.fromJson(brandJsonObject);

    int typeId = brandJsonObject.optInt("HomeApplianceTypeId");
    // This lookup reads a type that extractHomeApplianceType stored earlier in the same
    // extraction, which is why the type step has to run first.
    HomeApplianceType homeApplianceType = homeApplianceRepository.getHomeApplianceTypeById(typeId);
    homeApplianceBrand.setHomeApplianceType(homeApplianceType);
    return homeApplianceBrand;
  }

  /**
   * First catalogue step. Every HomeApplianceType entry is turned into a type and stored only when
   * getHomeApplianceTypeById finds no type with its id. It depends on no brand or info, so it can
   * run before them. The embedded catalogue supplies three type entries.
   */
  private void extractHomeApplianceType(JSONObject jsonObject) throws JSONException {
    JSONArray jsonArray = jsonObject.getJSONArray(HomeApplianceJsonConstraints.HOME_APPLIANCE_TYPE);

    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject typeJsonObject = jsonArray.getJSONObject(i);
      HomeApplianceType homeApplianceType = createHomeApplianceType(typeJsonObject);

      // A type already stored under the same id is kept as stored, and the incoming entry is
      // dropped.
      if (homeApplianceRepository.getHomeApplianceTypeById(homeApplianceType.getTypeId()) == null) {
        homeApplianceRepository.updateHomeApplianceType(homeApplianceType);
      }

    }
  }

  /**
   * Types need no cross-reference, so construction is just fromJson on a fresh object. The result
   * is not stored here; the caller decides.
   */
  @NonNull
  private HomeApplianceType createHomeApplianceType(JSONObject typeJsonObject) throws JSONException {
    HomeApplianceType homeApplianceType = new HomeApplianceType();
    homeApplianceType.fromJson(typeJsonObject);
    return homeApplianceType;
  }

  /**
   * Stores one command document for the given appliance and returns false only when a
   * JSONException occurs while reading it. First, an info still carrying the DEFAULT creation type
   * is switched to CUSTOM and saved. This happens before any parsing, so the switch stays even if
   * parsing then fails. Only the first entry of HomeApplianceCommandList is read. Modes, their
   * elements and their commands are stored parent-first, then the power commands. A null
   * homeApplianceInfo throws NullPointerException, which is not caught here.
   */
  public boolean extractHomeApplianceCommandJson(
          JSONObject jsonObject,
          HomeApplianceInfo homeApplianceInfo
  ) {
    // Starts as true, so the case where power commands already exist and nothing is stored also
    // reports success.
    boolean result = true;
    try {
      // Only DEFAULT is rewritten. An info with any other creation type is left as it is and is
      // not saved again here.
      if (homeApplianceInfo.getCreationType() == CreationType.DEFAULT.getCreationType()) {
        homeApplianceInfo.setCreationType(CreationType.CUSTOM.getCreationType());
        // The changed info is written through the repository at once, whatever happens to the
        // commands below.
        homeApplianceRepository.updateHomeApplianceInfo(homeApplianceInfo);
      }

      // A missing list key throws JSONException and the method returns false, after the creation
      // type change above has already been saved.
      JSONArray jsonArray = jsonObject.getJSONArray(HomeApplianceJsonConstraints.HOME_APPLIANCE_COMMAND_LIST);

      // Index 0 only. In both embedded command documents that is the single appliance entry, and
      // any further entries in a list are not read. An empty list makes getJSONObject throw
      // JSONException, so the method returns false.
      JSONObject json = jsonArray.getJSONObject(0);
      // commands are only stored when no power commands exist yet for this appliance
      if (homeApplianceRepository.getHomeAppliancePowerByHomeApplianceInfo(homeApplianceInfo) == null) {

        // ModeCommand is read only inside the guard, so a document without it fails only when the
        // appliance has no stored power commands yet.
        JSONArray modeCommandJsonArray = json.getJSONArray(HomeApplianceJsonConstraints.MODE_COMMAND);

        // Outer loop over modes. With the embedded command documents it runs five times (Auto,
        // Cool, Dry, Fan, Dehumidify). Each pass stores the mode first and sets the returned
        // object as the parent of every element below it.
        for (int i = 0; i < modeCommandJsonArray.length(); i++) {
          JSONObject modeCommandJson = modeCommandJsonArray.getJSONObject(i);
          // createHomeApplianceMode passes the mode to the repository and returns it, and that
          // same object becomes the parent of each element. The repository therefore receives each
          // parent before any child that refers to it.
          HomeApplianceMode homeApplianceMode = createHomeApplianceMode(homeApplianceInfo, modeCommandJson);

          JSONArray modeElementJsonArray = modeCommandJson.getJSONArray(HomeApplianceJsonConstraints.MODE_ELEMENT);
          // Four elements per mode in the first command document, and five in the default one
          // because of the extra Self element.
          for (int j = 0; j < modeElementJsonArray.length(); j++) {
            JSONObject modeElementJson = modeElementJsonArray.getJSONObject(j);
            HomeApplianceModeElement homeApplianceModeElement = createHomeApplianceModeElement(homeApplianceMode, modeElementJson);

            // Reads the element at index j again, which is the same object as modeElementJson.
            // ModeElementDetail has to be present; otherwise the exception ends the whole walk
            // with false, and everything stored so far stays in place.
            JSONArray commandJsonArray = modeElementJsonArray.getJSONObject(j)
                    .getJSONArray(HomeApplianceJsonConstraints.MODE_ELEMENT_DETAIL);
            // One command per detail entry, linked to its element. Totals per mode are 15 + 4 + 3
            // + 2 = 24 commands in the first document, and 25 in the default one with the Self
            // command.
            for (int k = 0; k < commandJsonArray.length(); k++) {
              JSONObject commandJson = commandJsonArray.getJSONObject(k);
              createHomeApplianceCommand(homeApplianceModeElement, commandJson);
            }
          }

        }

        // Power commands are stored only after every mode, element and command. If PowerCommand is
        // missing, the exception comes after all the mode data has been stored and the method
        // returns false. The array is looked up again on each pass, and in both embedded documents
        // it has two entries, On and Off.
        for (int i = 0; i < json.getJSONArray(HomeApplianceJsonConstraints.POWER_COMMAND).length(); i++) {
          JSONObject powerCommandJson = json.getJSONArray(HomeApplianceJsonConstraints.POWER_COMMAND).getJSONObject(i);
          createHomeAppliancePower(homeApplianceInfo, powerCommandJson);
        }

      }
    } catch (JSONException e) {
      // A JSON error becomes a false result plus a stack trace. Records already passed to the
      // repository, and the creation type change, are kept.
      result = false;
      e.printStackTrace();
    }

    // Runs on both the normal and the exception path, just before the result is returned.
    homeApplianceRepository.getAllCommands();

    return result;
  }

  /**
   * Builds a power command from one PowerCommand entry, such as {"CommandName": "On", "Command":
   * [1,2]}, links it to the appliance info, logs it and passes it to updateHomeAppliancePower.
   * Nothing is returned because nothing below it needs a parent reference. A JSONException from
   * fromJson propagates to extractHomeApplianceCommandJson and ends its walk.
   */
  private void createHomeAppliancePower(
          HomeApplianceInfo homeApplianceInfo,
          JSONObject json
  ) throws JSONException {
    HomeAppliancePower homeAppliancePower = new HomeAppliancePower();

    homeAppliancePower.fromJson(json);
    // The owner is the same info object passed to extractHomeApplianceCommandJson, after its
    // creation type may already have been switched to CUSTOM.
    homeAppliancePower.setHomeApplianceInfo(homeApplianceInfo);

    // All five create methods log with the same prefix, followed by the object's string form, so
    // their entries can be found together in the log.
    CustomLog.print("smtest " + homeAppliancePower);
    homeApplianceRepository.updateHomeAppliancePower(homeAppliancePower);
  }

  /**
   * Leaf of the command tree. It is built from one ModeElementDetail entry, for example
   * {"CommandName": "16C", "Command": [1,2,3]}, attached to its element and stored. Nothing is
   * returned because there is no deeper level.
   */
  private void createHomeApplianceCommand(
          HomeApplianceModeElement homeApplianceModeElement,
          JSONObject json
  ) throws JSONException {
    HomeApplianceCommand homeApplianceCommand = new HomeApplianceCommand();
    homeApplianceCommand.fromJson(json);
    homeApplianceCommand.setHomeApplianceModeElement(homeApplianceModeElement);

    CustomLog.print("smtest " + homeApplianceCommand);
    // Each command goes to the repository on its own. For the first embedded document that is 120
    // separate update calls, plus 2 for power.
    homeApplianceRepository.updateHomeApplianceCommand(homeApplianceCommand);
  }

  /**
   * Middle level of the tree. It is built from one ModeElement entry, attached to its mode,
   * stored, and returned so the commands from its ModeElementDetail array can point at the same
   * object. fromJson receives the whole element object, nested detail array included.
   */
  @NonNull
  private HomeApplianceModeElement createHomeApplianceModeElement(
          HomeApplianceMode homeApplianceMode,
          JSONObject json
  ) throws JSONException {
    HomeApplianceModeElement homeApplianceModeElement = new HomeApplianceModeElement();
    homeApplianceModeElement.fromJson(json);
    homeApplianceModeElement.setHomeApplianceMode(homeApplianceMode);

    CustomLog.print("smtest " + homeApplianceModeElement);
    // Passed to the repository before it is returned, so its commands are created against an
    // element the repository has already received.
    homeApplianceRepository.updateHomeApplianceModeElement(homeApplianceModeElement);
    return homeApplianceModeElement;
  }

  /**
   * Top level of the mode tree. The entry goes to fromJson, the appliance info is set as owner,
   * and the mode is stored and then returned to serve as parent of its elements.
   */
  private HomeApplianceMode createHomeApplianceMode(
          HomeApplianceInfo homeApplianceInfo,
          JSONObject json
  ) throws JSONException {
    HomeApplianceMode homeApplianceMode = new HomeApplianceMode();
    homeApplianceMode.fromJson(json);
    // Same owner object as the power commands, so modes and power entries of one document share
    // one info.
    homeApplianceMode.setHomeApplianceInfo(homeApplianceInfo);

    CustomLog.print("smtest " + homeApplianceMode);
    homeApplianceRepository.updateHomeApplianceMode(homeApplianceMode);
    return homeApplianceMode;
  }

  /**
   * Builds, but does not store, an info from one catalogue entry. The type is resolved first
   * because brands are looked up by id together with a type. Example: the entry with
   * HomeApplianceId 123990, HomeApplianceTypeId 1 and HomeApplianceBrandId 11 gets the type with
   * id 1, then the brand with id 11 under that type, which is the GENERAL entry of the embedded
   * catalogue. A missing id key reads as 0 through optInt.
   */
  private HomeApplianceInfo createHomeApplianceInfo(JSONObject json) throws JSONException {
    HomeApplianceInfo homeApplianceInfo = new HomeApplianceInfo();
    homeApplianceInfo.fromJson(json);

    int typeId = json.optInt("HomeApplianceTypeId");
    HomeApplianceType homeApplianceType = homeApplianceRepository.getHomeApplianceTypeById(typeId);
    homeApplianceInfo.setHomeApplianceType(homeApplianceType);

    // Uses the type found just above. With HomeApplianceBrandId 12 and type 1 this selects the
    // GREE entry of the embedded catalogue.
    int brandId = json.optInt("HomeApplianceBrandId");
    HomeApplianceBrand homeApplianceBrand = homeApplianceRepository.getHomeApplianceBrandById(brandId, homeApplianceType);
    homeApplianceInfo.setHomeApplianceBrand(homeApplianceBrand);

    CustomLog.print("smtest " + homeApplianceInfo);
    return homeApplianceInfo;
  }


  /**
   * Key names shared by the embedded documents and the extract methods, plus two helpers that turn
   * a command's number list into a byte array, one from a JSON object and one from a bracketed
   * string. The extract methods read arrays by these names with getJSONArray, so a renamed
   * constant makes documents that use the old key fail with JSONException.
   */
  public static class HomeApplianceJsonConstraints {
    /**
     * Top-level key of a command document. extractHomeApplianceCommandJson reads only element 0 of
     * the array under it.
     */
    public static final String HOME_APPLIANCE_COMMAND_LIST = "HomeApplianceCommandList";
    /**
     * These three keys name the arrays of a catalogue reply that extractHomeApplianceInfoJson
     * reads.
     */
    public static final String HOME_APPLIANCE_INFO = "HomeApplianceInfo";
    public static final String HOME_APPLIANCE_TYPE = "HomeApplianceType";
    public static final String HOME_APPLIANCE_BRAND = "HomeApplianceBrand";

    /**
     * Both keys are read from the first HomeApplianceCommandList entry.
     */
    public static final String POWER_COMMAND = "PowerCommand";
    public static final String MODE_COMMAND = "ModeCommand";

    /**
     * Equal to the literal read in convertCommandJsonArrayToIntArray, so the two have to stay the
     * same.
     */
    public static final String COMMAND = "Command";
    public static final String COMMAND_NAME = "CommandName";

    /**
     * Key names inside a mode tree. A ModeCommand entry holds ModeName and a ModeElement array,
     * and each element holds ModeElementName and a ModeElementDetail array of CommandName and
     * Command pairs.
     */
    public static final String MODE_NAME = "ModeName";
    public static final String MODE_ELEMENT = "ModeElement";
    public static final String MODE_ELEMENT_NAME = "ModeElementName";
    public static final String MODE_ELEMENT_DETAIL = "ModeElementDetail";

    /**
     * Turns the Command array of one entry into bytes. [1,2,3] gives {1,2,3}, and an empty array
     * gives a zero-length result. The key is read with optJSONArray, which returns null when it is
     * missing or not an array, so length() then throws NullPointerException rather than
     * JSONException. A non-numeric element makes getInt throw JSONException.
     */
    public static byte[] convertCommandJsonArrayToIntArray(JSONObject json) throws JSONException {
      JSONArray cmdJsonArray = json.optJSONArray("Command");
      // Sized from the JSON array, so the result has exactly one byte per element.
      byte[] commandArray = new byte[cmdJsonArray.length()];
      for (int i = 0; i < cmdJsonArray.length(); i++) {
        // The mask and the cast together keep the low eight bits. Values from 128 to 255 come out
        // negative (200 becomes -56, 255 becomes -1), and 257 ends up the same as 1.
        commandArray[i] = (byte) (cmdJsonArray.getInt(i) & 0xFF);
      }
      return commandArray;
    }

    /**
     * Parses a command held as text, such as "[1, 2, 3]", the form Arrays.toString gives for a
     * byte array, back into bytes. Brackets and spaces are removed everywhere, then the rest is
     * split on commas. Text that is empty after stripping, like "[]", yields null rather than the
     * zero-length array the JSON helper returns. A null argument throws NullPointerException.
     */
    public static byte[] convertStringToByteArray(String command) {
      // Only '[', ']' and ' ' are removed. Tabs or newlines stay in and make parseByte fail.
      String trimmed = command.replace("[","").replace("]","").replace(" ","");
      byte[] commandArray = null;
      if (!trimmed.equals("")) {
        // String.split drops trailing empty strings, so "1,2," gives two values. A leading or
        // doubled comma leaves an empty piece, which parseByte rejects with NumberFormatException.
        String[] commandStringArray = trimmed.split(",");
        commandArray = new byte[commandStringArray.length];
        for (int i = 0; i < commandStringArray.length; i++) {
          // Byte.parseByte accepts only -128 to 127. "-1" gives -1, but "255" throws
          // NumberFormatException, whereas the JSON helper turns 255 into -1.
          commandArray[i] = Byte.parseByte(commandStringArray[i]);
        }
      }
      // Either a filled array or null, so callers have to check for null when the input may be
      // "[]" or blank.
      return commandArray;
    }
  }
}
