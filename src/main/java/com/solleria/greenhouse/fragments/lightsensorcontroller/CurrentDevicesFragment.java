/*
 * Shows the raw JSON that the parent device returns for three config queries sent over plain HTTP
 * to its local address. onCreateView binds three text views and decodes the parent device from the
 * "parent_device" argument. onStart, which runs after it, builds one URL per query and sends three
 * GET requests. Each reply is routed to its text view by comparing the request URL with the stored
 * URL fields.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteApplication;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;

import org.json.JSONObject;

public class CurrentDevicesFragment extends Fragment
{

    private TextView txtDeviceCfg, txtMqtt, txtDeviceList;
    /**
     * These are kept as fields so the response callback can tell which query a reply belongs to.
     */
    private String urlDCfg, urlMqtt, urlDList;
    private Device parentDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;
        v = inflater.inflate(R.layout.fragment_current_devices, container, false);
        txtDeviceCfg = (TextView) v.findViewById(R.id.device_cfg_response);
        txtMqtt = (TextView) v.findViewById(R.id.mqtt_response);
        txtDeviceList = (TextView) v.findViewById(R.id.device_list_response);

        String parentDeviceString = getArguments().getString("parent_device");
        parentDevice = new Gson().fromJson(parentDeviceString, Device.class);

        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // convertIntToIp turns the device UUID into a dotted IP address, and the URLs are rebuilt
        // on every start.
        String localIp = CommonTask.convertIntToIp(parentDevice.getDeviceUuid());
        urlDCfg = "http://" + localIp + "/config?command=device_cfg";
        urlMqtt = "http://" + localIp + "/config?command=mqtt";
        urlDList = "http://" + localIp + "/config?command=device_list";

        // The three requests run asynchronously and may complete in any order; routing by URL does
        // not depend on that order.
        httpGetRequest(urlDCfg);
        httpGetRequest(urlMqtt);
        httpGetRequest(urlDList);
    }

    private void httpGetRequest(final String url)
    {
        // The requests go through the application's one Volley queue.
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        CustomLog.print(response.toString());
                        // Routing uses string equality against the fields, so any URL that matches
                        // neither of the first two goes to the device list view.
                        if (url.equals(urlDCfg))
                            txtDeviceCfg.setText(response.toString());
                        else if (url.equals(urlMqtt))
                            txtMqtt.setText(response.toString());
                        else
                            txtDeviceList.setText(response.toString());
                    }
                },
                new Response.ErrorListener()
                {
                    // On failure nothing is logged or shown, so the text view keeps its previous
                    // text.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                    }
                });

        // add it to the RequestQueue
        SmartHomeLiteApplication.getInstance().addToRequestQueue(getRequest);
    }
}
