/*
 * Lists the default home's devices in a RecyclerView, narrows the list to one room picked in a
 * spinner, and starts adding a device to the picked room. onCreateView finds the views and
 * registers this fragment as the activity's deviceRemoved callback. It then fills the list with
 * every undeleted device of the default home, fills the spinner from LoggedInUser.rooms and
 * attaches the selection listener. Adding a device needs a real room and goes either to BLE
 * discovery or to Wi-Fi setup; both pass the room as JSON under "room". Removal callbacks delete
 * the device's channel bills and drop its row from the current adapter.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.AssociatedDeviceAdapter;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.enums.ConnectivityEnums;
import com.solleria.greenhouse.fragments.lightsensorcontroller.ControllerFragment;
import com.solleria.greenhouse.interfaces.DeviceRemoved;
import com.solleria.greenhouse.mesh.DeviceAppearanceManager;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.UsageDataRepository;
import com.solleria.greenhouse.smartconfig.activity.EspTouchFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for device list showing
 */
public class MyDevicesFragment extends Fragment implements DeviceRemoved{
    private Toolbar toolbar;
    /**
     * Created anew on each BLE add that succeeds; the getter and setter expose that latest
     * instance to other code.
     */
    private DiscoverdDeviceFragment discoverdDeviceFragment;

    private TextView tvDeviceList;

    private FrameLayout mAddDeviceButton;
    private RelativeLayout noDeviceFoundTextView;

    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Replaced on every full reload, so deviceRemoved only ever edits the rows of the list now
     * shown.
     */
    private AssociatedDeviceAdapter adapter;
    private HomeActivity homeActivity;


    /**
     * Drop down implementation variables
     */
    private Spinner roomDropdown;
    /**
     * Keyed by room name, so rooms sharing a name share one key and the later one in
     * LoggedInUser.rooms is what either spinner entry resolves to.
     */
    HashMap<String, Room> roomHashMap = new HashMap<String, Room>();
    /**
     * Placeholder at spinner index 0; the code detects "no room chosen" by comparing text, so a
     * room literally named this is treated as no room.
     */
    private final String SELECT_ROOM_TEXT = "Select Room";

    private DeviceAppearanceManager deviceAppearanceManager;
    private ConnectionObserverManager observer;

    public DiscoverdDeviceFragment getDiscoverdDeviceFragment() {
        return discoverdDeviceFragment;
    }

    public void setDiscoverdDeviceFragment(DiscoverdDeviceFragment discoverdDeviceFragment) {
        this.discoverdDeviceFragment = discoverdDeviceFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_devices, container, false);

        tvDeviceList = (TextView) view.findViewById(R.id.device_list_title);

        recyclerView = (RecyclerView) view.findViewById(R.id.associated_device_list);
        recyclerView.setVisibility(View.INVISIBLE);
        mAddDeviceButton = (FrameLayout) view.findViewById(R.id.button_add);
        noDeviceFoundTextView  = (RelativeLayout) view.findViewById(R.id.no_device_found);
        roomDropdown = (Spinner) view.findViewById(R.id.sp_room);

        homeActivity = (HomeActivity) getActivity();
        // Registering here lets the activity report removals back to this fragment so it can
        // update its list.
        homeActivity.deviceRemoved = this;
        deviceAppearanceManager = new DeviceAppearanceManager();
        // Filled before the spinner exists, so the first view shows every undeleted device of the
        // default home.
        populateRvWithAllRoomDevices();

        mAddDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Let the user choose how to add the device
                showChooseDeviceTypeDialog();
            }
        });

        CommonTask.setVisibilityIfRouterAndNotAdmin(mAddDeviceButton,8);


        populateSpinnerItems();
        setRoomDropdownItemSelectedListener();
        return view;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * This method opens the controller settings page.
     */
    private void fireControllerSettingsPage() {

        FragmentManager manager = homeActivity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        // The pop is queued before the new transaction, so the top back-stack entry is removed
        // before ControllerFragment replaces the list container under the "Controller" tag.
        manager.popBackStack();
        ft.replace(R.id.listcontainer, new ControllerFragment());
        ft.addToBackStack("Controller").commit();
        homeActivity.enableDisableHomeButtons(true);
    }


    private void showChooseDeviceTypeDialog() {
        // A room must be chosen first because both add paths hand the chosen Room to the next
        // fragment.
        if (roomDropdown.getSelectedItem().toString().equals(SELECT_ROOM_TEXT)) {
            Toast.makeText(homeActivity, "Please Select a Room", Toast.LENGTH_LONG).show();
        }
        else {

            // Without a default router only BLE is offered, so the dialog is skipped and BLE
            // discovery starts at once.
            if(!LoggedInUser.isDefaultRouterExist) {
                deviceTypeBleSelected();
            }else {
                View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_ble_wifi, null);
                Button btnBle = (Button) view.findViewById(R.id.button_ble);
                Button btnWiFi = (Button) view.findViewById(R.id.button_wifi);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(view);
                final AlertDialog alertDialog = builder.create();

                btnBle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        deviceTypeBleSelected();

                    }
                });
                btnWiFi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deviceTypeWifiSelected();
                        alertDialog.dismiss();
                    }
                });


                alertDialog.show();
            }
        }
    }

    private void deviceTypeWifiSelected() {

        ConnectivityEnums.CONNECTION_STATE state = ConnectivityManager.getInstance().getConnectivityStatus();
        // Only the SH_CONNECTED and SN_CONNECTED states count as being on the network; any other
        // state shows the Wi-Fi toast and stays on this page.
        if((state == ConnectivityEnums.CONNECTION_STATE.SH_CONNECTED || state == ConnectivityEnums.CONNECTION_STATE.SN_CONNECTED)){
            EspTouchFragment espTouchFragment = EspTouchFragment.newInstance();
            //pass the selected room object to the next page
            Room selectedRoom = roomHashMap.get(roomDropdown.getSelectedItem().toString());
            Bundle args = new Bundle();
            args.putString("room",new Gson().toJson(selectedRoom));
            espTouchFragment.setArguments(args);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.listcontainer, espTouchFragment);
            ft.addToBackStack("EspTouchFragment").commit();
        }else{
            Toast.makeText(homeActivity, "Network not found! Please connect to your WiFi network and try again", Toast.LENGTH_LONG).show();
        }

    }

    private void deviceTypeBleSelected() {
        // try adding device
        if (CommonTask.getMeshSharedPrefValue(getActivity()).equals("connected") && !(roomDropdown.getSelectedItem().toString().equals(SELECT_ROOM_TEXT))) {
            discoverdDeviceFragment = new DiscoverdDeviceFragment();
            //pass the selected room object to the next page
            Room selectedRoom = roomHashMap.get(roomDropdown.getSelectedItem().toString());
            Bundle args = new Bundle();
            args.putString("room",new Gson().toJson(selectedRoom));
            discoverdDeviceFragment.setArguments(args);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.listcontainer, discoverdDeviceFragment);
            ft.addToBackStack("disDevice").commit();
        } else if (CommonTask.getMeshSharedPrefValue(getActivity()).equals("connecting") || CommonTask.getMeshSharedPrefValue(getActivity()).equals("disconnected")) {
            Toast.makeText(homeActivity, homeActivity.getText(R.string.network_connection_toast_description), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to populate spinner items
     */
    private void populateSpinnerItems() {

        List<String> roomName = new ArrayList<String>();
        List<Room> rooms = LoggedInUser.rooms;

        roomName.add(SELECT_ROOM_TEXT);
        // Index 0 is already the placeholder, so room i appears at spinner position i + 1.
        for (int i = 0; i < rooms.size(); i++) {
            roomHashMap.put(rooms.get(i).getName(), rooms.get(i));
            roomName.add(rooms.get(i).getName());
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(homeActivity, R.layout.spinner_item, R.id.spinner_text, roomName);
        roomDropdown.setAdapter(dataAdapter);
    }
    /**
     * Listener for room drop down
     */
    private void setRoomDropdownItemSelectedListener(){
        roomDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real room loads its active devices, router included, from a new
                // DeviceRepository; choosing the placeholder again restores the full list for the
                // default home.
                if(!(roomDropdown.getSelectedItem().toString().equals(SELECT_ROOM_TEXT))) {
                    Room selectedRoom = roomHashMap.get(roomDropdown.getSelectedItem().toString());
                    List<Device> devices = new DeviceRepository().getActiveDevicesOfRoomIncludingRouter(selectedRoom);
                    updateRecyclerView(devices);
                }
                else{
                    populateRvWithAllRoomDevices();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void populateRvWithAllRoomDevices() {
        List<Device> activeDevices = homeActivity.deviceRepository.getUndeletedDevicesOfDefaultHome();
        updateRecyclerView(activeDevices);
    }

    private void updateRecyclerView(List<Device> activeDevices){
        int count = 0;
        // A null or empty list, or a detached fragment, leaves count at 0, shows the no-device
        // panel and titles the list "Device list (0)"; three devices show the rows and "Device
        // list (3)".
        if(activeDevices!=null && activeDevices.size()>0 && getActivity() != null){
            noDeviceFoundTextView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // A fresh adapter and layout manager are set on every call, replacing any earlier
            // rows.
            adapter = new AssociatedDeviceAdapter(getActivity(), activeDevices, getResources(), homeActivity);
            count = adapter.getItemCount();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        else{
            noDeviceFoundTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        tvDeviceList.setText("Device list (" + count + ")");
    }
    /**
     * Picks out the associated devices in the static DeviceAppearanceManager map whose device type
     * is 0.
     */
    private List<Device> getData() {
        List<Device> arList = new ArrayList<>();
        for (Map.Entry<Integer, Device> map : DeviceAppearanceManager.mapAssociatedDevice.entrySet()) {
            if (map.getValue().getDeviceType() == 0) {
                arList.add(map.getValue());
            }
        }
        return arList;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonTask.setTitleAndEnableElement(homeActivity, R.string.devices_title);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // consume the arrow click
        if (item.getItemId() == android.R.id.home) {
            // Returning true consumes the toolbar home arrow so the activity does not act on it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the keyboard and hands the back press to the activity
     */
    private void handleBackPress() {
        // hide keyboard if there is any
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isAcceptingText())
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        homeActivity.onBackPressed();

    }


    @Override
    public void deviceRemoved(boolean isRemoved, int position, Device device) {
        // Bills are deleted before the isRemoved check, so they go even when the row is kept.
        new UsageDataRepository().DeleteAllChannelsBillOfASwitch(device);

        if(isRemoved && adapter!=null){
            // A position of -1 means the caller did not know the row, so the adapter looks up
            // where the device sits.
            updateRecyclerView(position==-1 ? adapter.getDevicePosition(device) : position);
        }

    }

    private void updateRecyclerView(int position){
        try{
            // If removeAt throws IndexOutOfBoundsException, the exception is logged, and the title
            // and visibility are left as they were.
            adapter.removeAt(position);
            tvDeviceList.setText("Device list (" + adapter.getItemCount() + ")");
            // Removing the last row, e.g. going from 1 device to 0, swaps the empty list for the
            // no-device panel.
            if(adapter.getItemCount() == 0){
                noDeviceFoundTextView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }
        catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }
}
