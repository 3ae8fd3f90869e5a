/*
 * Parses JSON text from sensor nodes into state held by this instance and reports which kind of
 * data was parsed. DataParser reads the top-level object. A "DeviceCfgInfo" object becomes a
 * DeviceCfg through Gson. A "MeshConfig" object together with the sibling "MeshserverIP" object
 * replaces the two parts of the shared MeshInfo. After storing a result it calls setInfoType,
 * which records the type and notifies the DataParsedListener given to the constructor. Callers
 * then read the stored objects through the getters; deviceCfg stays null until a device config has
 * been parsed.
 */
package com.solleria.greenhouse.Handlers;

import android.util.Log;

import com.google.gson.Gson;
import com.solleria.greenhouse.entities.DeviceCfg;
import com.solleria.greenhouse.enums.InfoType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operates with sensor info types, parse sensor info types and data comes from
 * sensor nodes
 */

public class DataHandler {
    /**
     * Last reported data kind; starts as InfoType.None and changes only through setInfoType.
     */
    private InfoType infoType;
    private DataParsedListener dataParsedListener;
    /**
     * Remains null until DataParser handles a "DeviceCfgInfo" message.
     */
    private DeviceCfg deviceCfg;
    /**
     * Created in the constructor; DataParser only tests it for null before storing a device config
     * and never writes its fields.
     */
    private MeterInfo meterInfo;

    /**
     * Created once; DataParser replaces its MeshConfig and MeshServerIP members rather than the
     * object, so a reference taken from getMeshInfo sees later updates.
     */
    private MeshInfo meshInfo;

    public MeshInfo getMeshInfo() {
        return meshInfo;
    }

    public DataHandler(DataParsedListener dataParsedListener) {

        this.dataParsedListener = dataParsedListener;
        this.infoType = InfoType.None;
        this.meterInfo = new MeterInfo();
        this.meshInfo = new MeshInfo();
    }

    /**
     * The listener is notified on every call, even when the type is unchanged; a null listener
     * just skips notification.
     */
    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;

        if (dataParsedListener != null) {
            dataParsedListener.onDataParsed(this.infoType);
        }
    }

    public MeterInfo getMeterInfo() {
        return meterInfo;
    }

    public DeviceCfg getDeviceCfg() {
        return deviceCfg;
    }

    public class MeterInfo {
        public String ch4 = "", ch3 = "", ch2 = "", ch1 = "";
        public String meter_com_mode = "";
        String test= "";

        public String relay = "";
        public String used_kwhr = "";
        public String alloc_kwhr = "";
        public String strId = "";

        public String local_ip = "";

        public void testFunc(){

        }

        public String toString()
        {
            return "MeterInfo{" +
                    "local_ip='" + local_ip + '\'' +
                    ", strId='" + strId + '\'' +
                    ", alloc_kwhr='" + alloc_kwhr + '\'' +
                    ", used_kwhr='" + used_kwhr + '\'' +
                    ", relay='" + relay + '\'' +
                    ", test='" + test + '\'' +
                    ", meter_com_mode='" + meter_com_mode + '\'' +
                    ", ch1='" + ch1 + '\'' +
                    ", ch2='" + ch2 + '\'' +
                    ", ch3='" + ch3 + '\'' +
                    ", ch4='" + ch4 + '\'' +
                    '}';
        }
    }


    /**
     * Gson fills these by field name, so the incoming JSON keys must match "MeshId", "MeshSSID",
     * "MeshPasswd" and "isMeshEnable" exactly, including case.
     */
    public class MeshConfigClass {
        public String MeshId = "";
        public String MeshSSID = "";
        public String MeshPasswd = "";
        public String isMeshEnable = "";

        public String toString()
        {
            return "{" +
                    "MeshId='" + MeshId + '\'' +
                    ", MeshSSID='" + MeshSSID + '\'' +
                    ", MeshPasswd='" + MeshPasswd + '\'' +
                    ", isMeshEnable='" + isMeshEnable + '\'' +
                    '}';
        }
    }

    public class MeshServerIPClass {
        public String server_host = "";
        public String server_port = "";

        public String toString() {
            return "{" +
                    "server_host='" + server_host + '\'' +
                    ", server_port='" + server_port + '\'' +
                    '}';
        }
    }

    /**
     * Members are package-private so DataParser can swap them out directly.
     */
    public class MeshInfo {

        MeshConfigClass MeshConfig= new MeshConfigClass();
        MeshServerIPClass MeshServerIP= new MeshServerIPClass();

        @Override
        public String toString() {
            return "MeshInfo{" +
                    "MeshConfig=" + MeshConfig.toString() +
                    ", MeshServerIP=" + MeshServerIP.toString() +
                    '}';
        }
    }


    public interface DataParsedListener {
        /**
         * Called when the sensor infomation is parsed
         * @param infoType The info type of the parsed data
         */
        void onDataParsed(InfoType infoType);
    }

    /**
     * Parses the sent sensor data
     *
     * @param JsonStr String-presentation of the sensor data
     * @return returns the type of parsed data
     */
    public InfoType DataParser(String JsonStr) {

        // Stays None for empty input, malformed JSON or an object with neither recognized key.
        InfoType dataType = InfoType.None;

        if (!JsonStr.equals("")) {
            JSONObject mainObject;
            JSONObject resultArray;
            Gson resposeParser = new Gson();

            try {
                mainObject = new JSONObject(JsonStr);

                // Keys are tested in order, so an object carrying both "DeviceCfgInfo" and
                // "MeshConfig" is handled only as a device config.
                if (mainObject.has("DeviceCfgInfo")) {

                    resultArray = mainObject.getJSONObject("DeviceCfgInfo");

                    if (resultArray != null) {

                        // The JSONObject is turned back into text because Gson maps from a string,
                        // not from org.json objects.
                        DeviceCfg cfg = resposeParser.fromJson(resultArray.toString(), DeviceCfg.class);
                        Log.e("added wifi device ip",cfg.local_ip);

                        if (meterInfo != null) {
                            deviceCfg = cfg;
                            /* Configuration */
                            dataType = InfoType.DeviceCfgInfoParsed;
                            setInfoType(dataType);
                        }
                    }
                }
                else if(mainObject.has("MeshConfig")){
                    // getJSONObject throws JSONException when the key's value is not an object;
                    // that is caught below and the method returns None.
                    resultArray = mainObject.getJSONObject("MeshConfig");
                    if (resultArray!=null)
                    {

                       MeshConfigClass mesh_cfg = resposeParser.fromJson(resultArray.toString(), MeshConfigClass.class);
                      Log.e("knk","MeshId=" + mesh_cfg.MeshId);
                        if (mesh_cfg!=null)
                        {
                            meshInfo.MeshConfig=mesh_cfg;
                        }

                        // Read only after MeshConfig has been stored, so if "MeshserverIP" is
                        // missing the mesh config is already updated while the JSONException
                        // leaves dataType at None and the listener is not called.
                        resultArray = mainObject.getJSONObject("MeshserverIP");
                        if (resultArray!=null)
                        {
                            MeshServerIPClass mesh_server_ip = resposeParser.fromJson(resultArray.toString(), MeshServerIPClass.class);
                            Log.e("knk",mesh_server_ip.toString());

                            if (mesh_server_ip!=null)
                            {
                                meshInfo.MeshServerIP=mesh_server_ip;
                                // MeshInfoParsed is reported only when both mesh parts were read.
                                dataType = InfoType.MeshInfoParsed;
                                setInfoType(dataType);
                            }

                        }
                    }


                }
            }
            catch (JSONException e) {
                // Parse errors are only printed; the returned type is whatever was set before the
                // exception.
                e.printStackTrace();
            }


        }
        return dataType;
    }
}
