/*
 * Drives a usage report screen: it finds the room and device spinners, the swipe refresh layout
 * and the list inside the given view, fills the spinners from repositories, and on OK builds a
 * home, room or device report from local usage data. Each report request is saved as a runnable,
 * so a refresh or a server restore can run the same query again through
 * populateCurrentUsageReport. A report run stores its rows in usageDataObjects, sets the title,
 * sums kWh and cost for the summary, and gives the rows to a new list adapter. Pulling to refresh
 * asks each active smart switch for power consumption when the bridge or MQTT link is up. It also
 * uploads all usage data of the default home with its distinct devices, and can pull usage data
 * from the server into the database.
 */
package com.solleria.greenhouse.fragments.usagereport;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.CustomSpinnerAdapter;
import com.solleria.greenhouse.adapters.adapterHelpers.CustomSpinnerHelper;
import com.solleria.greenhouse.adapters.usagereport.UsageReportRecyclerViewAdapter;
import com.solleria.greenhouse.adapters.usagereport.UsageReportRvAdapterDataObject;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Home;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.UsageData;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.PopulateUsageReport;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.SwipeRefreshResponder;
import com.solleria.greenhouse.interfaces.VolleyApiRequest;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.RestoreOperation;
import com.solleria.greenhouse.utils.TimeUtils;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;
import com.solleria.greenhouse.volley.GenericVolleyResponseActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageReportHelper implements PopulateUsageReport, SwipeRefreshResponder {

    public static final String COST_UNIT = "BDT";
    public static final String KW_UNIT = "kWh";
    /**
     * The room choice decides what the device spinner lists, and both selections are read together
     * when OK is pressed.
     */
    private Spinner roomSpinner;
    private Spinner deviceSpinner;

    private View view;
    private Context context;

    private RecyclerView usageRv;

    /**
     * Last report request; null until a home, room or device report is first shown, so
     * populateCurrentUsageReport does nothing before that.
     */
    private Runnable onRefreshRunnable = null;
    // Number of usage data pulls requested from the server
    private int getUsageReportFromServerCount = 0;

    private SwipeRefreshLayout swipeContainer;
    /**
     * Filled lazily by getDevices; an empty list counts as not loaded yet.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Rows of the report shown last; the summary totals are summed from this field, not from
     * loadData's argument.
     */
    private List<UsageReportRvAdapterDataObject> usageDataObjects = new ArrayList<>();

    private UsageDataRepository usageDataRepository = new UsageDataRepository();

    private final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * The view must hold the spinners, the swipe layout, the recycler view and the report text
     * views looked up here and later. Spinner adapters and listeners are not set here, so callers
     * call setRoomSpinner, setDeviceSpinner and the listener setters afterwards.
     */
    public UsageReportHelper(View view) {
        this.view = view;
        this.context = view.getContext();
        initViewControls(view);
    }

    private void initViewControls(View view) {
        roomSpinner = (Spinner) view.findViewById(R.id.sp_bill_room);
        deviceSpinner = (Spinner) view.findViewById(R.id.sp_bill_device);
        setupSwipeListener();

        setupRecyclerView();

    }

    private void setupSwipeListener() {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_usage_report);
        swipeContainer.setOnRefreshListener(getOnRefreshListener());
    }

    private SwipeRefreshLayout.OnRefreshListener getOnRefreshListener() {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // With a bridge or MQTT link, a power consumption command goes to each active
                // smart switch and the refresh indicator is left running. With neither link,
                // nothing is sent and the indicator is switched off at once.
                if (BridgeConnector.isBridgeConnected || ConnectivityManager.isMqttConnected)
                    for (Device device : getDevices()) {
                        CommonTask.sendPowerConsumptionCommand(device);
                    }
                else
                    startStopSwipeRefresh(false);
            }
        };
    }

    private List<Device> getDevices() {
        // An empty result is not remembered, so with no active devices the repository is queried
        // again on every call.
        if (devices.size() == 0) {
            devices = new DeviceRepository().getActiveDevicesbyDeviceTypeOfDefaultHome(DeviceType.SMART_SWITCH_6G.getDeviceType());
        }

        return devices;
    }

    public SimpleDateFormat getFormatter() {
        return formatter;
    }

    @Override
    public void setActivationPull(boolean isActive) {
        // Turns the pull gesture itself on or off, which is separate from the spinning indicator
        // set below.
        swipeContainer.setEnabled(isActive);
    }

    @Override
    public void startStopSwipeRefresh(boolean startStop) {
        swipeContainer.setRefreshing(startStop);
    }

    private void setupRecyclerView() {
        usageRv = (RecyclerView) view.findViewById(R.id.usage_data_recyclerView);
        usageRv.setLayoutManager(new LinearLayoutManager(context));
    }


    public void setRoomSpinner() {
        roomSpinner.setAdapter(new CustomSpinnerAdapter(context, R.id.sp_bill_room, R.id.spinner_text, getRoomSpinnerData()));
    }

    public void setDeviceSpinner() {
        deviceSpinner.setAdapter(new CustomSpinnerAdapter(context, R.id.sp_bill_device,
                R.id.spinner_text, getDeviceSpinnerData()));
    }

    public void setRoomSpinnerItemSelectListener() {
        roomSpinner.setOnItemSelectedListener(getRoomItemSelectedListener());
    }

    public void setSpinnerOkBtnClickListener() {
        Button okButton = (Button) view.findViewById(R.id.bt_DeviceOk);
        okButton.setOnClickListener(getOkBtnOnclickListener());
    }

    public void setUsageReportDate() {
        TextView reportType = (TextView) view.findViewById(R.id.usage_report_date_tv);
        // Reads the field from the last report run, so call it after a report has loaded to date
        // it by its first row.
        long l = usageDataObjects.size() > 0 ? usageDataObjects.get(0).getTimestamp() : TimeUtils.getCurrentTimeInMinutes();
        reportType.setText(formatter.format(l));
    }

    private void setUsageReportTitle(String title) {
        TextView reportType = (TextView) view.findViewById(R.id.usage_report_type_tv);
        reportType.setText(title);
    }

    private List<CustomSpinnerObject> getRoomSpinnerData() {
        List<CustomSpinnerObject> roomData = new CustomSpinnerHelper(true, context.getResources().getString(R.string.all_rooms)).getRoomSpinnerObject();
        return roomData;
    }

    private List<CustomSpinnerObject> getDeviceSpinnerData() {
        List<CustomSpinnerObject> deviceData = new CustomSpinnerHelper(true, context.getResources().getString(R.string.all_devices)).getDevicesSpinnerObject(getDevices());
        return deviceData;
    }

    private AdapterView.OnItemSelectedListener getRoomItemSelectedListener() {
        AdapterView.OnItemSelectedListener roomItemSelectionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CustomSpinnerObject selectedSpinnerItem = (CustomSpinnerObject) parent.getSelectedItem();
                // An id of -1 is handled as the all-rooms choice and restores the full active
                // device list. Any other id narrows the device spinner to that room's devices.
                if (selectedSpinnerItem.getId() != -1) {
                    Room selectedRoom = (Room) selectedSpinnerItem.getObject();
                    List<CustomSpinnerObject> selectedDevicesOfRoom =
                            new CustomSpinnerHelper(true, context.getResources().getString(R.string.all_devices))
                                    .getDevicesOfRoomSpinnerObject(selectedRoom);

                    CustomSpinnerAdapter deviceAdapter = new CustomSpinnerAdapter(context, R.id.sp_device, R.id.spinner_text, selectedDevicesOfRoom);

                    deviceSpinner.setAdapter(deviceAdapter);
                } else {
                    setDeviceSpinner();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        return roomItemSelectionListener;
    }

    private View.OnClickListener getOkBtnOnclickListener() {
        View.OnClickListener okBtnOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The report is chosen by id, with -1 as the all entry. Both -1 gives the
                // logged-in user's home report. A room with all devices gives that room's report.
                // A chosen device wins over the room, e.g. room 3 with device 9 shows device 9's
                // report.
                CustomSpinnerObject selectedRoom = (CustomSpinnerObject) roomSpinner.getSelectedItem();
                CustomSpinnerObject selectedDevice = (CustomSpinnerObject) deviceSpinner.getSelectedItem();

                if (selectedRoom.getId() == -1 && selectedDevice.getId() == -1) {
                    populateUsageReportForHome(LoggedInUser.userHomeLink.getHome());
                } else if (selectedRoom.getId() != -1 && selectedDevice.getId() == -1) {
                    Room room = (Room) selectedRoom.getObject();
                    populateUsageReportForRoom(room);
                } else if (selectedDevice.getId() != -1) {
                    Device device = (Device) selectedDevice.getObject();
                    populateUsageReportForDevice(device);
                }
            }
        };

        return okBtnOnclickListener;
    }

    @Override
    public Runnable getOnRefreshRunnable() {
        return onRefreshRunnable;
    }

    @Override
    public void populateCurrentUsageReport() {
        // Re-runs the last report query so the screen picks up new rows, e.g. after server data
        // has been restored.
        if (onRefreshRunnable != null)
            onRefreshRunnable.run();
    }

    @Override
    public void populateUsageReportForHome(final Home home) {
        // Saved before it runs, so a later refresh repeats this same home query.
        onRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                usageDataObjects = usageDataRepository.getAllRoomsUsageDataOfHome(home);
                // Shows the list when rows exist or once a server pull has been requested.
                // Otherwise only the title changes, and the previous list and totals stay on
                // screen.
                if (usageDataObjects.size() != 0 || getUsageReportFromServerCount != 0) {
                    loadData(home.getName(), usageDataObjects);
                } else {
                    setUsageReportTitle(home.getName());

                    List<Device> allDevice = new DeviceRepository().getAllDevice();
                    if (allDevice.size() > 0) {
                    }
                }
            }
        };
        onRefreshRunnable.run();
    }

    @Override
    public void populateUsageReportForRoom(final Room room) {
        onRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Rows go into the field before loadData so the summary totals match the list.
                usageDataObjects = usageDataRepository.getAllDevicesUsageDataOfRoom(room);
                loadData(room.getName(), usageDataObjects);
            }
        };
        onRefreshRunnable.run();
    }

    @Override
    public void populateUsageReportForDevice(final Device device) {
        onRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                usageDataObjects = usageDataRepository.getAllChannelUsageDataOfDevice(device);
                loadData(device.getDeviceTitle(), usageDataObjects);
            }
        };
        onRefreshRunnable.run();
    }

    /**
     * The summary sums the usageDataObjects field rather than this argument, so callers pass that
     * same list. A different list would show totals that do not match its rows.
     */
    public void loadData(String name, List<UsageReportRvAdapterDataObject> usageDataObjects) {
        setUsageReportTitle(name);
        setUsageReportSummary();
        populateRecyclerViewWithData(usageDataObjects);
    }

    @Override
    public void populateUsageReportForChannel(Channel channel) {

    }

    private void setUsageReportSummary() {
        setTotalUsageSummary();
        setTotalCostSummary();
    }

    private void setTotalUsageSummary() {
        TextView totalUsageTv = (TextView) view.findViewById(R.id.usage_report_total_usage);
        double totalUsage = getTotalUsage(usageDataObjects);
        // Plain double concatenation with no rounding, e.g. rows of 1.5 and 2.25 print "3.75 kWh".
        totalUsageTv.setText(totalUsage + " " + KW_UNIT);
    }

    private void setTotalCostSummary() {
        TextView totalCostTv = (TextView) view.findViewById(R.id.usage_report_total_bill);
        double totalCost = getTotalCost(usageDataObjects);
        totalCostTv.setText(totalCost + " " + COST_UNIT);
    }

    /**
     * Adds up each row's cost, e.g. rows costing 1.5 and 2.25 give 3.75. An empty list gives 0.
     */
    public static double getTotalCost(List<UsageReportRvAdapterDataObject> usageDataObjects) {
        double totalCost = 0;
        for (UsageReportRvAdapterDataObject dataObject : usageDataObjects) {
            totalCost += dataObject.getTotalCost();
        }
        return totalCost;
    }

    /**
     * Same summation over each row's kWh; an empty list gives 0, and a null list throws
     * NullPointerException at the loop.
     */
    public static double getTotalUsage(List<UsageReportRvAdapterDataObject> usageDataObjects) {
        double totalUsage = 0;
        for (UsageReportRvAdapterDataObject dataObject : usageDataObjects) {
            totalUsage += dataObject.getTotalKwh();
        }
        return totalUsage;
    }

    private void populateRecyclerViewWithData(List<UsageReportRvAdapterDataObject> usageDatas) {
        // A new adapter is built for every report instead of updating the old one, and this helper
        // is passed to it.
        RecyclerView.Adapter adapter = new
                UsageReportRecyclerViewAdapter(context, usageDatas, this);
        usageRv.setAdapter(adapter);
    }

    /////////////////////// Data Sending Region ///////////////////////////////////////////////////
    public void sendDataToServer() {
        // Every usage row of the default home goes into one request, together with the distinct
        // devices those rows refer to.
        List<UsageData> usageDataList = usageDataRepository.getAllUsageDataOfDefaultHome();
        List<Device> deviceList = getDeviceListFromUsageDataList(usageDataList);

        SendToServer sendUsageDataToServer = DataSendingRequestGenerator.getUsageDataSendRequest(
                context,
                deviceList,
                usageDataList,
                new GenericVolleyResponseActions("usageData"),
                1
        );

        sendUsageDataToServer.sendToServer();

    }

    @NonNull
    private List<Device> getDeviceListFromUsageDataList(List<UsageData> usageDataList) {
        List<Long> devicePrimaryKeyist = new ArrayList<>();
        List<Device> deviceList = new ArrayList<>();
        for (UsageData usageData : usageDataList) {
            if (!devicePrimaryKeyist.contains(usageData.getDevice().getId())) {
                Device device = new DeviceRepository().getDeviceById(usageData.getDevice().getId());
                devicePrimaryKeyist.add(usageData.getDevice().getId());
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    private void getUsageDataFromServer() {
        VolleyApiRequest sendUsageDataToServer = DataSendingRequestGenerator.getUsageDataFromServerRequest(
                context,
                new VolleyResponseActions() {

                    @Override
                    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
                        // Expects a "data" object in the response; a missing key throws
                        // JSONException out of this callback. Rows are written to the database
                        // before the current report runs again, so the refreshed view includes
                        // them.
                        JSONObject usageDataJson = responseJson.getJSONObject("data");
                        ArrayList<UsageData> usageDataList = RestoreOperation.getJUsageDataArray(usageDataJson);
                        RestoreOperation.RestoreToDb.restoreUsageData(usageDataList);
                        populateCurrentUsageReport();
                    }

                    @Override
                    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                        new CustomToast(context).showToast("Failed", "Could not pull Usage Data from server", 0);
                    }

                    @Override
                    public void onApiCallError(int reqId, VolleyError error) {
                        new CustomToast(context).showToast("Failed", "Internal server error", 0);
                    }
                },
                1);

        // The progress dialog is attached before the request is sent so it covers the whole call.
        sendUsageDataToServer.setProgressDialog(CommonDialogs.getApiCallProgressDialog(context));
        sendUsageDataToServer.sendJsonRequest();
        // Counted once the request is sent, not when it succeeds; the home report relies on this
        // count to show its list even when empty.
        getUsageReportFromServerCount++;
    }

}
