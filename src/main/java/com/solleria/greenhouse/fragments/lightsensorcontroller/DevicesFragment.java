/*
 * Lists the devices a light sensor controller can drive and posts the stored selection to that
 * controller over HTTP. onCreateView decodes the parent controller from the "parent_device" JSON
 * argument. onStart then builds the candidate list from the repository (active switches with a
 * dimmable-bulb channel, active light sensors, active curtains), passes it to DeviceListAdapter
 * together with the parent, and wires the save button. On save, the payload is built from the
 * DevicesInLC rows stored for the parent, not from the adapter's list, and is sent to a host
 * derived from the parent's device UUID.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DevicesInLC;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.DevicesInLCRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Select the devices you want to control by this light sensor
 */
public class DevicesFragment extends Fragment {
    /**
     * Set in onCreateView. Its id keys every DevicesInLC lookup, and its UUID gives the host that
     * save posts to.
     */
    private Device parentDevice;
    private FrameLayout btnSave;

    DeviceRepository deviceRepository = new DeviceRepository();
    ChannelRepository channelRepository = new ChannelRepository();
    DevicesInLCRepository devicesInLCRepository = new DevicesInLCRepository();

    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_controller_device_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        btnSave = (FrameLayout) view.findViewById(R.id.button_save);

        // The fragment must be created with arguments holding a "parent_device" Gson JSON string.
        // Without arguments, getArguments() returns null and this line throws.
        String parentDeviceString = getArguments().getString("parent_device");
        parentDevice = new Gson().fromJson(parentDeviceString,Device.class);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt on every onStart, so a fragment that comes back shows the current repository
        // state rather than a cached list.
        ArrayList<Device> selectedDevices = new ArrayList<Device>();

        //Generate device list
        List<Device> devicesSW = deviceRepository.getActiveDevicesOfDeviceType(DeviceType.SMART_SWITCH_6G.getDeviceType());
        // Only switches with at least one dimmable-bulb channel qualify. Switches whose channels
        // carry other load types are left out.
        for (Device device: devicesSW) {
            List<Channel> channelList = device.getAllChannels();
            for (Channel channel: channelList) {
                if (channel.getLoadType() == ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad()) {
                    selectedDevices.add(device);
                    // Stops at the first matching channel, so a switch is added once. For channels
                    // [relay, dimmable, dimmable], the device is added at the second channel and
                    // the third is never checked.
                    break;
                }
            }
        }
        // Appending in this order fixes the display order: switches first, then light sensors,
        // then curtains.
        List<Device> devicesLS = deviceRepository.getActiveDevicesOfDeviceType(DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType());
        selectedDevices.addAll(devicesLS);

        List<Device> devicesCC = deviceRepository.getActiveDevicesOfDeviceType(DeviceType.BLIND_CURTAIN_H.getDeviceType());
        selectedDevices.addAll(devicesCC);

        //Populate devices
        DeviceListAdapter adapter = new DeviceListAdapter(getContext(),parentDevice,selectedDevices);
        recyclerView.setAdapter(adapter);

        // Called on each onStart. setOnClickListener replaces the previous listener, so repeated
        // starts leave one handler.
        initSave();
    }

    private void initSave() {
        btnSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The payload shape is {"dimmer_list":[{device_id, channel_no}...],
                            // "light_sensor_list":[{device_id}...],
                            // "curtain_list":[{device_id}...]}. Each list reads the DevicesInLC
                            // rows again, so a save makes three separate repository reads.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("dimmer_list",getDimmerList());
                            jsonObject.put("light_sensor_list",getLightSensorList());
                            jsonObject.put("curtain_list",getCurtainList());

                            CustomLog.print("---------------------------");
                            CustomLog.print(jsonObject.toString());

                            // The parent's device UUID goes through CommonTask.convertIntToIp, and
                            // the result becomes the host part of the request URL.
                            postDeviceList(CommonTask.convertIntToIp(parentDevice.getDeviceUuid()), jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * A new Volley queue is made per save; success is reported from parseNetworkResponse and
     * failures from the error listener.
     */
    private void postDeviceList(String lcUrl, JSONObject jsonObject) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        String url = "http://" + lcUrl + "/config?command=device_list";

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomLog.print("postDeviceList error: " + error.toString());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Post Device list failed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ){
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Only an exact 200 counts as success. Any other status that reaches this method
                // gets the "!= 200" toast instead.
                if(response.statusCode == 200){
                    CustomLog.print("postDeviceList success");

                    // Volley calls parseNetworkResponse on its worker thread, so each toast is
                    // posted to the UI thread through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "Post Device list success", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), "Post Device list response != 200", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The superclass parses the body into a JSONObject. A body that is not valid JSON
                // becomes a parse error, which goes to the error listener, so a 200 reply can show
                // both the success and the failure toast.
                return super.parseNetworkResponse(response);
            }
        };
        queue.add(postRequest);
    }

    /**
     * A row whose channel table id is not -1 is a switch channel. Each such row yields the
     * switch's UUID and that channel's number, and rows marked -1 are skipped here.
     */
    private JSONArray getDimmerList(){
        List<DevicesInLC> devicesInLCList = devicesInLCRepository.getDevicesInLCByParentId(parentDevice.getId());

        JSONArray jsonArray = new JSONArray();

        for (DevicesInLC devicesInLC: devicesInLCList) {
            //dimmer from switch
            if (devicesInLC.getChannelTableId() != -1){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("device_id", deviceRepository.getDeviceById(devicesInLC.getDeviceTableId()).getDeviceUuid());
                    // The stored channel table id is cast to int for the lookup.
                    jsonObject.put("channel_no",channelRepository.getChannelById((int) devicesInLC.getChannelTableId()).getChannelNo());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * A row whose channel table id is -1 names a whole device. It enters this list only when that
     * device's type is the light sensor type.
     */
    private JSONArray getLightSensorList(){
        List<DevicesInLC> devicesInLCList = devicesInLCRepository.getDevicesInLCByParentId(parentDevice.getId());

        JSONArray jsonArray = new JSONArray();

        for (DevicesInLC devicesInLC: devicesInLCList) {
            CustomLog.print(devicesInLC.toString());
            //LS device
            if (devicesInLC.getChannelTableId() == -1){
                Device device = deviceRepository.getDeviceById(devicesInLC.getDeviceTableId());
                if(device.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_id", device.getDeviceUuid());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * Uses the same -1 filter as getLightSensorList but keeps only curtain devices. A -1 row of
     * any other type ends up in neither list.
     */
    private JSONArray getCurtainList(){
        List<DevicesInLC> devicesInLCList = devicesInLCRepository.getDevicesInLCByParentId(parentDevice.getId());

        JSONArray jsonArray = new JSONArray();

        for (DevicesInLC devicesInLC: devicesInLCList) {
            CustomLog.print(devicesInLC.toString());
            //Curtain device
            if (devicesInLC.getChannelTableId() == -1){
                Device device = deviceRepository.getDeviceById(devicesInLC.getDeviceTableId());
                if(device.getDeviceType() == DeviceType.BLIND_CURTAIN_H.getDeviceType()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("device_id", device.getDeviceUuid());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return jsonArray;
    }
}
