/*
 * Provisions Wi-Fi devices by EspTouch smart config and then registers them locally. On confirm,
 * the current SSID, BSSID and typed password go to an AsyncTask that runs EsptouchTask after a 2 s
 * delay. Each address that answers gets an HTTP GET for its device_cfg, and the shared
 * getHttpReqCnt counter shows the list of not-yet-stored devices once every request has finished.
 * Choosing a row POSTs device_cfg, then on status 200 POSTs MQTT broker settings, then on a second
 * 200 stores the device and subscribes to its topics, with mProgressDialog shared and dismissed
 * across these steps.
 */
package com.solleria.greenhouse.smartconfig.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.DiscoveredWifiDeviceAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.DeviceCfg;
import com.solleria.greenhouse.entities.DiscoveredWifiDeviceInfo;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.NextDevice;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.entities.database.WebBrokerInfo;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.mesh.DeviceAppearanceManager;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;
import com.solleria.greenhouse.smartconfig.EsptouchTask;
import com.solleria.greenhouse.smartconfig.IEsptouchResult;
import com.solleria.greenhouse.smartconfig.IEsptouchTask;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's DeviceWifi callback so a tapped list row comes back through
 * onDeviceWifiSelected with its position.
 */
public class EspTouchFragment extends Fragment implements View.OnClickListener,
        DiscoveredWifiDeviceAdapter.DeviceWifi {
    private static final String TAG = "EspTouchFragment";



    private Button mBtnConfirm;
    private TextView mTvApSsid;
    private EditText mEdtApPassword;

    /**
     * Supplies the connected SSID and BSSID, both read when the form is filled and again on
     * confirm.
     */
    private EspWifiAdminSimple mWifiAdmin;

    /**
     * A single dialog reference serves both the scan and the add flows; the network callbacks, not
     * the user, end it.
     */
    private ProgressDialog mProgressDialog;

    private LinearLayout credentialContainer;
    private RecyclerView recyclerView;

    private TextView lightController;
    private Button testButton;

    private BrokerRepository brokerRepository;
    private DeviceAppearanceManager deviceAppearanceManager;

    /**
     * These five values are kept as strings because they travel to EsptouchAsyncTask3 as its
     * String varargs, in the order ssid, bssid, password, hidden flag, result count.
     */
    private String apSsid;
    private String apPassword;
    private String apBssid;
    private String isSsidHiddenStr;
    private String taskResultCountStr;


    /**
     * Counts finished discovery GETs, whether they succeeded, failed to parse or failed on the
     * network; the list is built when it equals the number of IPs. It is reset to 0 before each
     * scan.
     */
    private int getHttpReqCnt = 0;

    /**
     * Parsed from the fragment arguments and given to every device created in associateWifiDevice.
     */
    private Room room;

    private DiscoveredWifiDeviceAdapter adapter;
    private HomeActivity homeActivity;
    private RouterInfo routerInfo;

    /**
     * No arguments are set here, yet onCreateView reads getArguments().getString("room"), so the
     * caller has to attach a Bundle holding the room as JSON before the view is created.
     */
    public static EspTouchFragment newInstance() {
        EspTouchFragment fragment = new EspTouchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.esptouch_fragment, container, false);

        // The room arrives as a Gson-serialised JSON string under the key "room".
        String roomString = getArguments().getString("room");
        room = new Gson().fromJson(roomString, Room.class);

        mWifiAdmin = new EspWifiAdminSimple(getContext());
        mTvApSsid = (TextView) view.findViewById(R.id.tvApSssidConnected);
        mEdtApPassword = (EditText) view.findViewById(R.id.edtApPassword);
        mBtnConfirm = (Button) view.findViewById(R.id.btnConfirm);

        credentialContainer = (LinearLayout) view.findViewById(R.id.credential_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.discovered_device_list);

        lightController = (TextView) view.findViewById(R.id.lightController);
        testButton = (Button) view.findViewById(R.id.test_button);

        mBtnConfirm.setOnClickListener(this);

        homeActivity = (HomeActivity) getActivity();
        deviceAppearanceManager = new DeviceAppearanceManager();

        brokerRepository = new BrokerRepository();
        // Must be loaded before checkWifiState, which compares the connected SSID with this
        // record.
        routerInfo = brokerRepository.getRouterInfoOfDefaultHome();

        checkWifiState();

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes a fixed three-byte payload to a fixed topic through the shared
                // ConnectivityManager instance.
                ConnectivityManager.getInstance().publish("sh/command/18:fe:34:df:06:e3/sensors/wifi/esp/14616291/command_ac",
                        new byte[]{0x01, 0x02, 0x03}, 2, false);
            }
        });
        return view;
    }

    /**
     * Shows the connected SSID and fills the password only when that SSID equals the default
     * home's stored router SSID. With no connected SSID the label is cleared and the confirm
     * button is disabled, so no scan can start.
     */
    private void checkWifiState() {
        String apSsid = mWifiAdmin.getWifiConnectedSsid();

        if (apSsid != null) {
            mTvApSsid.setText(apSsid);

            if(apSsid.equals(routerInfo.getRouterSsid())){
                mEdtApPassword.setText(routerInfo.getRouterPassword());
            }
        } else {
            mTvApSsid.setText("");
            mBtnConfirm.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The SSID is taken from the label, not queried again, while the BSSID below is read fresh
        // from the Wi-Fi admin.
        if (v == mBtnConfirm) {
            apSsid = mTvApSsid.getText().toString();
            Log.d("ssid", apSsid);
            apPassword = mEdtApPassword.getText().toString();
            apBssid = mWifiAdmin.getWifiConnectedBssid();


            // The network is always treated as visible, and "0" is handed on as the result count
            // that doInBackground parses for executeForResults.
            isSsidHiddenStr = "NO";
            taskResultCountStr = "0";

            CustomLog.print("wifi device info " + apSsid + " " + apBssid);

            // An empty password stops the flow with a toast; equalsIgnoreCase("") matches only the
            // empty string.
            if (apPassword.equalsIgnoreCase("")) {
                new CustomToast(getContext()).showToast("Wait!", "Please connect to a wifi network and provide password", Toast.LENGTH_SHORT);
            } else {

                // Dismisses any earlier dialog so only one progress dialog is on screen.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed by the user; it closes only when a later callback
                // calls dismiss.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                mProgressDialog.setMessage("Searching Wifi device. This may take minutes. Please wait...");
                mProgressDialog.show();

                // The task is posted to a main-thread Handler and starts 2000 ms later. The
                // keyboard-hiding step below runs at once, before the task starts.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                new EsptouchAsyncTask3().execute(apSsid, apBssid, apPassword,
                                        isSsidHiddenStr, taskResultCountStr);
                            }
                        },
                        2000);

                //Hide keyboard
                InputMethodManager inputManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only while it accepts text, using the window token of the
                // currently focused view.
                if (inputManager.isAcceptingText()) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                            getWindowToken(), 0);
                }
            }

        }

    }

    /**
     * An empty list ends the scan with a toast and closes the dialog. Otherwise it clears stale
     * discoveries and the counter, then sends one GET per IP, each told the total. For example,
     * three IPs give totalRequest 3, and the third finished callback of any kind makes the counter
     * 3 and shows the list.
     */
    private void makeHttpRequestGet(ArrayList<String> ipList) {
        if (ipList.size() == 0) {
            Toast.makeText(getActivity(), "No wifi device found!", Toast.LENGTH_LONG).show();
            mProgressDialog.dismiss();
        } else {
            // Drops entries from a previous scan so the list holds only devices found now.
            deviceAppearanceManager.mapDiscoveredWifiDevice.clear();
            getHttpReqCnt = 0;

            for (int i = 0; i < ipList.size(); i++) {
                String url = "http://" + ipList.get(i) + "/config?command=device_cfg";
                sendHttpRequestGet(ipList.size(), url);
            }

        }

    }

    /**
     * Each request gets its own Volley queue. All three outcomes (a parsed reply, a JSONException
     * or a network error) increment getHttpReqCnt, so one failing device cannot keep the dialog
     * open.
     */
    private void sendHttpRequestGet(final int totalRequest, final String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        CustomLog.print(response.toString());
                        try {
                            // The reply must hold a "DeviceCfgInfo" object. It is mapped to
                            // DeviceCfg with Gson and handed to processDeviceAppearanceMessage,
                            // and showDiscoveredDeviceList later reads mapDiscoveredWifiDevice.
                            JSONObject data = response.getJSONObject("DeviceCfgInfo");
                            DeviceCfg deviceCfg = new Gson().fromJson(data.toString(), DeviceCfg.class);
                            deviceAppearanceManager.processDeviceAppearanceMessage(deviceCfg);

                            getHttpReqCnt++;
                            if (getHttpReqCnt == totalRequest) {
                                mProgressDialog.dismiss();
                                showDiscoveredDeviceList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            getHttpReqCnt++;
                            if (getHttpReqCnt == totalRequest) {
                                mProgressDialog.dismiss();
                                showDiscoveredDeviceList();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors count too; the device simply does not appear in
                        // the list.
                        getHttpReqCnt++;
                        if (getHttpReqCnt == totalRequest) {
                            mProgressDialog.dismiss();
                            showDiscoveredDeviceList();
                        }
                    }
                }
        );

        queue.add(getRequest);
    }


    /**
     * Runs the EsptouchTask off the main thread and turns its results into a list of device IPs
     * for makeHttpRequestGet.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
        /**
         * The lock guards reading the parameters and creating mEsptouchTask; the blocking
         * executeForResults call runs outside it.
         */
        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            synchronized (mLock) {
                // The SSID text from the label is converted through getWifiConnectedSsidAscii
                // before being given to EsptouchTask.
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];

                boolean isSsidHidden = false;
                // Only "YES", in any case, marks the SSID hidden; the "NO" sent from onClick
                // leaves it false.
                if (isSsidHiddenStr.equalsIgnoreCase("YES")) {
                    isSsidHidden = true;
                }

                // Parses the count string, so the "0" from onClick becomes 0.
                taskResultCount = Integer.parseInt(taskResultCountStr);

                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, getContext());
            }

            List<IEsptouchResult> resultList = null;
            try {
                // A RuntimeException from the task is turned into a null result, which
                // onPostExecute reports as "No wifi device found!".
                resultList = mEsptouchTask.executeForResults(taskResultCount);
            } catch (RuntimeException e) {
                resultList = null;
            }


            return resultList;

        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {

            // Null means the task failed, so the user is told and the dialog is dismissed.
            if (result != null) {

                // Only the first result is checked for cancellation and success. If it is
                // cancelled nothing further happens here. If it is not successful ipList stays
                // empty, and makeHttpRequestGet shows "No wifi device found!".
                IEsptouchResult firstResult = result.get(0);
                if (!firstResult.isCancelled()) {
                    ArrayList<String> ipList = new ArrayList<>();
                    if (firstResult.isSuc()) {
                        for (IEsptouchResult resultInList : result) {
                            // Every result in the list contributes its address as a dotted host
                            // string.
                            ipList.add(resultInList.getInetAddress().getHostAddress());
                        }
                    }

                    makeHttpRequestGet(ipList);
                }
            } else {
                Toast.makeText(getContext(), "No wifi device found!", Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Replaces the credential form with the device list. Each discovered strId is parsed as hex
     * into the UUID hash, for example "1a" gives 26, and only devices with no stored match by that
     * hash are listed.
     */
    private void showDiscoveredDeviceList() {
        credentialContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        DeviceRepository deviceRepository = new DeviceRepository();

        ArrayList<DiscoveredWifiDeviceInfo> data = new ArrayList<DiscoveredWifiDeviceInfo>();


        for (Map.Entry<Integer, DiscoveredWifiDeviceInfo> entry : deviceAppearanceManager.mapDiscoveredWifiDevice
                .entrySet()) {

            DiscoveredWifiDeviceInfo deviceInfo = entry.getValue();
            int servicUuidHash = Integer.valueOf(deviceInfo.strId, 16);

            Device device = deviceRepository.getDeviceByUUIDhash(servicUuidHash);
            if (device == null) {
                data.add(deviceInfo);
            }
        }

        adapter = new DiscoveredWifiDeviceAdapter(getContext(), EspTouchFragment.this, data);
        recyclerView.setAdapter(adapter);


        // Clears the shared map after the adapter has its own copy, so the next scan starts empty.
        deviceAppearanceManager.mapDiscoveredWifiDevice.clear();
    }

    /**
     * Copies the discovered fields into a fresh DeviceCfg and serialises it with Gson. shMac is
     * replaced by the form CommonTask.getMacForPubSubTopic returns; the other fields are copied as
     * found.
     */
    private String getPostData(DiscoveredWifiDeviceInfo discoveredWifiDeviceInfo) {

        DeviceCfg deviceCfg = new DeviceCfg();
        String mac = CommonTask.getMacForPubSubTopic(discoveredWifiDeviceInfo.shMac);
        deviceCfg.type_device = discoveredWifiDeviceInfo.type_device;
        deviceCfg.local_ip = discoveredWifiDeviceInfo.local_ip;
        deviceCfg.strId = discoveredWifiDeviceInfo.strId;
        deviceCfg.shMac = mac;
        deviceCfg.name_device = discoveredWifiDeviceInfo.name_device;
        deviceCfg.com_mode_device = discoveredWifiDeviceInfo.com_mode_device;
        String postData = new Gson().toJson(deviceCfg);
        return postData;

    }

    /**
     * First of two chained POSTs. Its status code is checked in parseNetworkResponse, and on 200
     * postAgain sends the broker settings.
     */
    @Override
    public void onDeviceWifiSelected(final DiscoveredWifiDeviceInfo discoveredWifiDeviceInfo, final int position) {

        mProgressDialog = null;
        // A new dialog is made for the add flow; it ignores outside touches, and setCancelable is
        // not called here.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Adding Wifi device. Please wait...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        RequestQueue queue = Volley.newRequestQueue(getContext());

        // Uses the same device_cfg path as discovery, but with POST and the config body.
        String url = "http://" + discoveredWifiDeviceInfo.local_ip + "/config?command=device_cfg";

        CustomLog.print(url);

        try {
            JSONObject jsonObject = new JSONObject(getPostData(discoveredWifiDeviceInfo));
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                // The status check lives here instead of in the empty listeners. This method runs
                // on a Volley worker thread, which is why the toast is posted through
                // runOnUiThread.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                    if(response.statusCode == 200){
                        postAgain(discoveredWifiDeviceInfo, position);
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Post response != 200",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // The parent parse still builds the Response that Volley hands to the
                    // listeners.
                    return super.parseNetworkResponse(response);
                }
            };

            queue.add(postRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the MQTT settings body from the stored WebBrokerInfo: broker IP, user and password,
     * port fixed at 1883, and ssl_mqtt as the string "0". A JSONException while filling it returns
     * null instead of a partial object.
     */
    private JSONObject getPostAgainData() {
        BrokerRepository brokerRepository = new BrokerRepository();


        JSONObject jsonObject = new JSONObject();

        try {
            WebBrokerInfo webBrokerInfo = brokerRepository.getWebBrokerInfo();
            jsonObject.put("host_mqtt", webBrokerInfo.getBrokerIp());
            jsonObject.put("port_mqtt", 1883);
            jsonObject.put("user_mqtt", webBrokerInfo.getBrokerUsername());
            jsonObject.put("pass_mqtt", webBrokerInfo.getBrokerPassword());
            jsonObject.put("ssl_mqtt", "0");

        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;

    }

    /**
     * Second POST, to command=mqtt. On 200 it stores the device, then on the UI thread dismisses
     * the dialog, removes the row, shows a toast and subscribes to the device's topics. Any other
     * status only shows a toast.
     */
    private void postAgain(final DiscoveredWifiDeviceInfo discoveredWifiDeviceInfo, final int position) {
        RequestQueue queue = Volley.newRequestQueue(getContext());

        String url = "http://" + discoveredWifiDeviceInfo.local_ip + "/config?command=mqtt";
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url,
                getPostAgainData(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                if(response.statusCode == 200){

                    // Stores the device on the worker thread before posting the UI work, so the
                    // runnable has the saved Device to pass to subscribeToEspTopics.
                    final Device device = associateWifiDevice(discoveredWifiDeviceInfo);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mProgressDialog.dismiss();
                            // position is the row index reported at selection, so this removes the
                            // row that was just added.
                            adapter.removeAt(position);
                            new CustomToast(getContext()).showToast(discoveredWifiDeviceInfo.name_device, "Added Successfully",
                                    Toast.LENGTH_SHORT);
                            CommonTask.subscribeToEspTopics(device, getContext());
                        }
                    });


                    // Reads the device back by its hex id to check its type. Only a smart Wi-Fi
                    // light sensor gets the extra subscriptions, to topics of the form sh/<router
                    // MAC>/sensors/wifi/<strId>/lightSensor/indoor/data and the matching outdoor
                    // one.
                    DeviceRepository deviceRepository = new DeviceRepository();
                    Device device2 = deviceRepository.getDevice(Integer.valueOf(discoveredWifiDeviceInfo.strId, 16));

                    if(device2.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType()){
                        String indoorTopic, outdoorTopic;
                        indoorTopic = "sh/"+brokerRepository.getRouterInfoOfDefaultHome().getRouterMacAddress()+
                                "/sensors/wifi/"+discoveredWifiDeviceInfo.strId+"/lightSensor/indoor/data";
                        outdoorTopic = "sh/"+brokerRepository.getRouterInfoOfDefaultHome().getRouterMacAddress()+
                                "/sensors/wifi/"+discoveredWifiDeviceInfo.strId+"/lightSensor/outdoor/data";

                        ConnectivityManager.getInstance().subscribe(getContext(), indoorTopic);
                        ConnectivityManager.getInstance().subscribe(getContext(), outdoorTopic);

                    }

                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Post Again response != 200",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return super.parseNetworkResponse(response);
            }
        };

        queue.add(postRequest);
    }

    /**
     * Builds the status topic using the same sh/<router MAC>/sensors/wifi/<strId> prefix as the
     * light sensor topics and subscribes to it.
     */
    private void subscribeToMqtt(DiscoveredWifiDeviceInfo discoveredWifiDeviceInfo) {
        String topicStatus = "sh/" + brokerRepository.getRouterInfoOfDefaultHome().getRouterMacAddress() + "/sensors/wifi/" +
                discoveredWifiDeviceInfo.strId + "/status";
        ConnectivityManager.getInstance().subscribe(getContext(), topicStatus);
    }

    /**
     * Advances the stored NextDevice counter by one and marks it unsynced; the new device's own id
     * comes from strId parsed as hex, not from that counter. type_device is split on "-": the
     * first part is looked up as a DeviceType short name and the second is passed on to
     * insertDevice. A type_device with no dash makes split("-")[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private Device associateWifiDevice(DiscoveredWifiDeviceInfo discoveredWifiDeviceInfo) {

        NextDeviceRepository ndRepo = new NextDeviceRepository();
        NextDevice nd = ndRepo.getNextDevice();
        int id = nd.getNextDeviceId();
        nd.setNextDeviceId(id + 1);
        nd.setIsSynced(false);
        ndRepo.updateNextDeviceId(nd);

        DeviceRepository dr = new DeviceRepository();

        int deviceId = Integer.valueOf(discoveredWifiDeviceInfo.strId, 16);
        // Removing any record with the same id first means a re-added device replaces the old row
        // instead of colliding with it.
        deleteDeviceOfSameDeviceId(deviceId);
        Device device = dr.insertDevice(deviceId, CommonTask.convertIpToInt(discoveredWifiDeviceInfo.local_ip),
                DeviceType.getDeviceIdByShortName(discoveredWifiDeviceInfo.type_device.split("-")[0]), discoveredWifiDeviceInfo.name_device
                , discoveredWifiDeviceInfo.type_device.split("-")[1], false, 0, room);

        // The raw shMac is stored here, unlike the topic-formatted MAC sent in the device_cfg
        // POST.
        device.setMacAddress(discoveredWifiDeviceInfo.shMac);
        device.setIsSynced(false);
        dr.updateDevice(device);

        // A newly added device starts with an active status whose state is ON.
        dr.insertOrUpdateDeviceStatus(device, StatusType.DEVICE_ACTIVE.getStatusId(), State.ON.getState());

        return device;
    }

    /**
     * Deletes child records first (Wi-Fi sub-devices, then statuses) and the device last; an id
     * with no stored device does nothing.
     */
    private void deleteDeviceOfSameDeviceId(int deviceId) {

        DeviceRepository deviceRepository = new DeviceRepository();
        Device deviceTemp = deviceRepository.getDevice(deviceId);

        if (deviceTemp != null) {
            WifiSubDeviceRepository wsdr = new WifiSubDeviceRepository();
            wsdr.deleteAllWifiSubDeviceOfADevice(deviceTemp);

            deviceRepository.deleteAllDeviceStatus(deviceTemp);

            deviceRepository.deleteDevice(deviceTemp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title and related elements each time the fragment returns to the
        // foreground.
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.wifi_device_add);
    }

    /**
     * Appends each JSON reply to the lightController text after a blank line, so earlier replies
     * stay visible; errors are ignored.
     */
    private void httpGetRequest(String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String strResponse = lightController.getText() + "\n\n" + response.toString();
                        CustomLog.print(strResponse);
                        lightController.setText(strResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        queue.add(getRequest);
    }
}
