/*
 * Runs the dashboard for the logged-in user's default home. It loads that home's undeleted devices
 * into a horizontal, one-card-per-page RecyclerView, with a room spinner and a device spinner for
 * jumping to a card. onCreate prepares repositories, login state, controls, the drawer and the
 * location permission, which gates the connection observers. onResume reloads the device data each
 * time. As UpdateHomeActivityViews it is called back to show or hide progress dialogs, set the
 * BLE/IOT status labels, refresh cards and route MQTT payloads. Public static fields hold state
 * visible outside the activity, such as the pending delete request and the closing flag. Back
 * presses close the drawer, pop fragments or offer to leave the app running.
 */
package com.solleria.greenhouse.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.CustomSpinnerAdapter;
import com.solleria.greenhouse.adapters.DashboardRecyclerViewAdapter;
import com.solleria.greenhouse.adapters.adapterHelpers.CustomSpinnerHelper;
import com.solleria.greenhouse.api.PingApi;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.CustomSpinnerObject;
import com.solleria.greenhouse.entities.HomeAppliance.Test;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.entities.database.Room;
import com.solleria.greenhouse.entities.database.UsageDataDetails;
import com.solleria.greenhouse.entities.database.User;
import com.solleria.greenhouse.entities.insertCompleteDataSet.InsertNewUserData;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.MeshMode;
import com.solleria.greenhouse.fragments.MangeUserFragment;
import com.solleria.greenhouse.interfaces.AssociationCompleted;
import com.solleria.greenhouse.interfaces.ConnectionObserver;
import com.solleria.greenhouse.interfaces.DeviceRemoved;
import com.solleria.greenhouse.interfaces.EspDataReceiver;
import com.solleria.greenhouse.interfaces.PowerConsumptionFeedbackReceived;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.UpdateLSData;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.mqttservice.MqttAndroidClient;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.CommandLogRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.HomeRepository;
import com.solleria.greenhouse.repositories.ModeRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.repositories.UserRepository;
import com.solleria.greenhouse.repositories.VersionRepository;
import com.solleria.greenhouse.utils.ConnectionIconTapListener;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;
import com.solleria.greenhouse.utils.ExpandCollapseAnimation;
import com.solleria.greenhouse.utils.InitLoginParams;
import com.solleria.greenhouse.viewhelpers.SidebarNavigationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Holds two device lists: one including routers and one without them. The list without routers
 * drives the cards, both spinners and the shared layout manager.
 */
public class HomeActivity extends SmartHomeLiteBase implements UpdateHomeActivityViews {

    //region variables
    public static boolean inDashBoard = true;
    /**
     * Set when the user leaves or closes from the dashboard root. While true,
     * showLoadRequestProgress registers its dialog but does not show it. onResume sets it back to
     * false.
     */
    public static boolean appIsClosing = false;
    /**
     * Created in initializeControls as the horizontal layout manager of the bottom list. It also
     * gets the device list and keeps the per-device load-status map that pull-to-refresh pings
     * through.
     */
    public static CustomScrollLayoutManager customScrollLayoutManager;
    public static MqttAndroidClient client;
    public static String clientHandle = "";
    public static int deletedDevicePosition = -1; // position in list of deleted device
    public static int reqIdForDeleteDevice = -1; // request id of delete rquest
    /**
     * Set by removeDevice together with reqIdForDeleteDevice, so a later reply can be matched to
     * the device being deleted.
     */
    public static Device deletingDevice = null;
    /**
     * Cleared when the activity result with request code 3 comes back.
     */
    public static boolean isBluetoothDialogShowing = false;
    public List<Device> associatedDeviceInfo; //list of all devices belongs to current home except routers and smart gateways
    /**
     * Besides each reload, deviceAssociated appends new devices to this list only, not to
     * associatedDeviceInfo.
     */
    public List<Device> associatedDeviceInfoWithRouter; //list of all devices belongs to current home including default router
    public DeviceRemoved deviceRemoved;
    public AssociationCompleted al;
    public PowerConsumptionFeedbackReceived powerConsumptionFeedbackReceived;
    public Spinner sp_device;
    public Spinner sp_room;
    /**
     * Index into associatedDeviceInfo and the card adapter. deviceSelect resets it to 0 when it
     * points past the end of the list.
     */
    public int SELECTED_DEVICE_POSITION = 0;
    public DashboardRecyclerViewAdapter recyclerViewAdapter;
    public ConnectivityManager connectivityManager;
    public DeviceRepository deviceRepository = new DeviceRepository();
    public MangeUserFragment userRemoved;
    RecyclerView recyclerViewBottom;
    User userInfo;
    public ImageView connectionIcon;
    /**
     * The x offset the list container was last moved to. It is the start of the next drawer-slide
     * animation, so consecutive slides continue from where the previous one stopped.
     */
    private float lastTranslate = 0.0f;
    /**
     * Holds one current progress dialog. Each show call hands it a new dialog, replacing the
     * previous one it managed.
     */
    private ProgressDialogManager mProgressManager = GetNewObject.getNewProgressDialogManager();
    private RelativeLayout topView;
    private Button btTopMostArrow;
    private Button sendDataButton;
    private RelativeLayout cardView;
    private FrameLayout globalOnOffFrame;
    private SidebarNavigationHelper navigationViewHelper;
    private UserRepository userRepository = new UserRepository();
    private Button topOkButton;
    private SwipeRefreshLayout swipeContainer;
    private HomeRepository homeRepository;
    private VersionRepository versionRepository;
    private ChannelRepository chRepository;
    private NextDeviceRepository nextDeviceRepository;
    /**
     * Makes onResume send the home-appliance request only on the first resume of this activity
     * instance.
     */
    private boolean firstTime = true;
    BrokerRepository brokerRepository = new BrokerRepository();
    private FrameLayout mAddDeviceButton;
    EspDataReceiver espDataReceiver = null;
    /**
     * Counts started expand and collapse animations of the top panel. Its parity is the only
     * record of whether the panel is down: even means down, and 0 at start means down.
     */
    int cnt = 0;

    private ImageView drawerIcon;
    private TextView tvActivityName;
    private TextView tvBle;
    private TextView tvMqtt;
    private ImageView logoReplacingBackButton;
    private Toolbar toolbar;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. createToolBar must find the drawer icon before initNavigationDrawer
        // attaches a listener to it. The permission check may start the connection observers right
        // away, so the controls they use must already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initDatabaseProperties();
        initializeControls();
        CheckLocationPermission();
        createToolBar();
        initNavigationDrawer();
        inDashBoard = true;
        // The command log is emptied on every creation of the dashboard.
        new CommandLogRepository().removeAll();
        deleteOldWebBrokerInfoAndInsertNewOne();
    }

    //region Initialization

    private void deleteOldWebBrokerInfoAndInsertNewOne() {
        // If no web broker record exists for this host, one is inserted. Otherwise the repository
        // deletes all web broker info except the one for that host.
        if (!brokerRepository.isWebBrokerInfoAvailable("broker.host.example")) {
            brokerRepository.insertWebBrokerInfo();
        } else {
            brokerRepository.deleteAllWebBrokerInfoExceptOne("broker.host.example");
        }
    }

    /**
     * Only fine location is checked. If granted, the observers start at once. If not, three
     * permissions are requested under code 2, and onRequestPermissionsResult starts the observers
     * once location is granted.
     */
    private void CheckLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initConnectionObservers();
        } else {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }

    }

    @Override
    public void showLoadRequestProgress() {
        // A fresh API-call dialog replaces whatever the progress manager held.
        ProgressDialog progressDialog = CommonDialogs.getApiCallProgressDialog(this);
        mProgressManager.setProgressDialog(progressDialog);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing the dialog, whether by the timer or by hideLoadRequestProgress,
                // cancels the pending timer and sets the shared command send delay back to 450.
                timer.cancel();
                CommonTask.COMMAND_SEND_DELAY = 450;
            }
        });
        // While closing, the dialog is registered but not shown. The 4000 ms timer is still
        // started.
        if (!appIsClosing)
            mProgressManager.showProgress();
        long delayInMillis = 4000;

        // A new Timer is made on each call and stored in the shared timer field. The dismiss
        // listener cancels whichever timer the field holds when the dismissal happens.
        timer = new Timer();

        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on a background thread, so hiding the dialog and the refresh
                // spinner is posted to the UI thread.
                HomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadRequestProgress();
                    }
                });
            }
        }, delayInMillis);

    }

    @Override
    public void setHomeActivitySpinner() {
        // Nothing to sync when no adapter exists yet or the selected index is beyond the current
        // card count.
        if (recyclerViewAdapter == null || SELECTED_DEVICE_POSITION >= recyclerViewAdapter.getItemCount()) {
            return;
        }
        Device device = recyclerViewAdapter.getItem(SELECTED_DEVICE_POSITION);
        // Both spinner positions are found by id, searching from index 1. The result is -1 when no
        // entry matches.
        sp_room.setSelection(getRoomPosition(device));
        sp_device.setSelection(getDevicePosition(device));

    }

    private void initNavigationDrawer() {

        navigationViewHelper = new SidebarNavigationHelper(this, (NavigationView) findViewById(R.id.nav_view), (DrawerLayout) findViewById(R.id.drawer_layout));
        // The toolbar drawer icon toggles the drawer open or closed.
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (navigationViewHelper.isDrawerOpen()) {
                    navigationViewHelper.closeDrawer();
                } else {
                    navigationViewHelper.openDrawer();

                }
            }
        });
        navigationViewHelper.closeDrawer();
        refreshSidebarMenus();
        // The drawer header shows the user's name and email only when the logged-in link has a
        // user.
        userInfo = LoggedInUser.userHomeLink.getUser();
        if (userInfo != null) {
            CustomLog.print("user main " + userInfo);
            navigationViewHelper.setNavigationViewText(userInfo.getUserName(), userInfo.getEmail());
        }
        // Item 0 is the dashboard entry, also checked again by setTitleAndDisableElement.
        navigationViewHelper.setNavigationItemChecked(0);
        navigationViewHelper.setNavigationViewLayoutDirection(0);

    }

    @Override
    public void refreshSidebarMenus() {
        // Runs every show and hide rule of the sidebar helper in a fixed order, one pair per
        // condition: router exists, router and not admin, router and admin, and no router.
        navigationViewHelper.showMenuIfRouterExists();

        navigationViewHelper.hideMenuIfRouterExists();

        navigationViewHelper.showMenuIfRouterExistsAndNotAdmin();

        navigationViewHelper.hideMenuIfRouterExistsAndNotAdmin();

        navigationViewHelper.showMenuIfRouterExistsAndAdmin();

        navigationViewHelper.hideMenuIfRouterExistsAndAdmin();

        navigationViewHelper.showMenuIfRouterDoesNotExist();

        navigationViewHelper.hideMenuIfRouterDoesNotExist();
    }


    private void initConnectionObservers() {

        connectionIcon = (ImageView) findViewById(R.id.mesh_connectionIcon);

        ConnectionIconTapListener ctl = new ConnectionIconTapListener(this);
        // The gesture detector goes only to the mesh observer, so taps on the shared connection
        // icon are handled through it.
        GestureDetector gesture = new GestureDetector(this, ctl);

        ConnectionObserver connectionObserverForMqtt = GetNewObject.getNewConnectionObserverMqtt(this, connectionIcon);
        ConnectionObserver connectionObserverForMesh = GetNewObject.getNewConnectionObserverMesh(this, connectionIcon);
        connectionObserverForMesh.setGestureDetector(gesture);
        connectionObserverForMesh.setImageTapListener();

        // Both observers are registered with the shared manager and draw on the same
        // connectionIcon. BLE is then made the active one.
        SmartHomeLiteBase.connectionObserverManager.addConnectionObserver(connectionObserverForMqtt);
        SmartHomeLiteBase.connectionObserverManager.addConnectionObserver(connectionObserverForMesh);
        // A ConnectivityManager is created, and Wi-Fi scanned, only when the default router
        // exists. Otherwise connectivityManager stays as it was.
        if (LoggedInUser.isDefaultRouterExist) {
            connectivityManager = ConnectivityManager.getInstance(this, this);
            connectivityManager.scanWifi();
        }
        SmartHomeLiteBase.connectionObserverManager.switchActiveConnectionObserver(MeshMode.BLE.getMode());
        super.initSharedPreferenceListener();
        // The mesh state preference always starts as disconnected. It moves to connecting only if
        // Bluetooth already reports connected.
        CommonTask.changeMeshState(this, "disconnected");
        if (SmartHomeLiteBase.isBluetoothConnected()) {
            CommonTask.changeMeshState(this, "connecting");
        }
        Device device = new DeviceRepository().getRouterOfDefaultHome();

        if (device != null) {
            // A router in the default home marks the configuration as already sent, stored as the
            // string "true".
            CommonTask.setIsConfigurationSentToRouter(this, Boolean.toString(true));
        }
        CustomLog.print("home_config " + CommonTask.getHomeConfigurationPrefValue(this));
    }


    //endregion

    //region permission

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2, the permission request from CheckLocationPermission, is handled.
        switch (requestCode) {
            case 2:
                // Empty arrays arrive when the permission interaction was interrupted. The request
                // is simply dropped in that case.
                if (permissions.length == 0) {
                    break;
                }
                // Only the first permission of the result is examined. If the rationale should be
                // shown (denied, but not permanently), that single permission is asked for again
                // under the same code.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    CustomLog.logE("denied", permissions[0]);
                    ActivityCompat.requestPermissions(this, new String[]{permissions[0]}, 2);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                        CustomLog.logE("allowed", permissions[0]);
                        // A grant of location starts the connection observers. A grant of storage
                        // write builds the shareable file through the sidebar helper.
                        if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION))
                            initConnectionObservers();
                        else if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            navigationViewHelper.createShareAbleFileAndShareIntent();
                    } else {
                        //set to never ask again
                        CustomLog.logE("set to never ask again", permissions[0]);
                        // If location is denied permanently, the app cannot ask again. The dialog
                        // sends the user to settings and closes the app.
                        if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showAlerDialog();
                        }
                    }
                }
                break;
        }
    }


    private void showAlerDialog() {
        DialogInterface.OnClickListener clicklistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Pressing Ok opens this app's settings page and then shuts the app down. Location
                // is treated as mandatory, so there is no path that keeps the app open.
                dialog.cancel();
                openPermissionSettings(HomeActivity.this);
                setAppClosingFlagAndFinishApp();
            }
        };
        CommonDialogs.showMessage(this, "Location permission is mandatory to operate this app. Please grant the location permission. App is Closing", "Ok", clicklistener);

    }

    /**
     * Static and taking any AppCompatActivity, so other screens can open this app's details page.
     * The package: URI targets this app, and FLAG_ACTIVITY_NEW_TASK starts settings in its own
     * task.
     */
    public static void openPermissionSettings(AppCompatActivity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void animateParentViewOnDrawerSlide(float slideOffset) {
        final FrameLayout frame = (FrameLayout) findViewById(R.id.listcontainer);
        // Moves the list container left in step with the drawer. Example: a 300 px drawer at
        // slideOffset 0.5 gives -150, so the frame animates from lastTranslate to x = -150.
        float moveFactor = -(navigationViewHelper.getNavigationViewWidth() * slideOffset);
        TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
        // A zero duration with fillAfter applies the offset instantly and keeps it after the
        // animation ends.
        anim.setDuration(0);
        anim.setFillAfter(true);
        frame.startAnimation(anim);

        lastTranslate = moveFactor;
    }


    //endregion

    //region activityManager


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 marks the Bluetooth dialog as closed. Code 1 warns when the location service was
        // not turned on. The drawer is closed for every result.
        if (requestCode == 3) {
            isBluetoothDialogShowing = false;
        } else if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                CommonDialogs.showMessage(this, "If Location service is not turned on, bridge will not be Connected.\nYou can turn it off after bridge is connected", "Ok", null);
            }
        }
        navigationViewHelper.closeDrawer();
    }


    //endregion


    //region navigationHelper

    private void initializeControls() {

        tvActivityName = (TextView) findViewById(R.id.activityNametv);
        // The title is forced to left-to-right layout, independent of the locale direction.
        tvActivityName.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        mAddDeviceButton = (FrameLayout) findViewById(R.id.button_add);
        tvBle = (TextView) findViewById(R.id.ble_tv);
        tvMqtt = (TextView) findViewById(R.id.mqtt_tv);

        logoReplacingBackButton = (ImageView) findViewById(R.id.backButton);
        logoReplacingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeActivity.this.onBackPressed();
            }
        });

        mAddDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discovering devices needs the mesh state preference to read exactly "connected".
                // Otherwise a toast is shown and nothing opens.
                if (CommonTask.getMeshSharedPrefValue(HomeActivity.this).equals("connected")) {
                    LaunchDiscoverDeviceFragment();
                    navigationViewHelper.setNavigationItemChecked(1);
                    // Resetting previousPosition to -1 clears the layout manager's remembered card
                    // position.
                    CustomScrollLayoutManager.previousPosition = -1;
                } else {
                    Toast.makeText(HomeActivity.this, getText(R.string.network_connection_toast_description), Toast.LENGTH_LONG).show();
                }
            }
        });

        cardView = (RelativeLayout) findViewById(R.id.include).findViewById(R.id.app_bar);
        cardView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        sendDataButton = (Button) findViewById(R.id.button2);
        // The send button is hidden, and its click listener below does nothing.
        sendDataButton.setVisibility(View.GONE);

        sp_device = (Spinner) findViewById(R.id.sp_device);
        sp_room = (Spinner) findViewById(R.id.sp_room_homeactivity);
        sp_device.setSelection(0);
        topOkButton = (Button) findViewById(R.id.bt_DeviceOk);


        sp_room.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the selected room entry; id -1 means no specific room is selected
                CustomSpinnerObject room = (CustomSpinnerObject) parent.getSelectedItem();
                // Picking a room rebuilds the device spinner from that room's devices. The -1
                // entry rebuilds it from all non-router devices. Both lists start with the
                // select-device hint.
                List<CustomSpinnerObject> spinnerDevices = new ArrayList<>();
                CustomSpinnerHelper customSpinnerHelper;
                if (room.getId() != -1) {
                    Room selectedRoom = (Room) room.getObject();
                    customSpinnerHelper = new CustomSpinnerHelper(true, getResources().getString(R.string.select_device));
                    spinnerDevices = customSpinnerHelper.getDevicesOfRoomSpinnerObject(selectedRoom);
                } else {
                    customSpinnerHelper = new CustomSpinnerHelper(true, getResources().getString(R.string.select_device));
                    spinnerDevices = customSpinnerHelper.getDevicesSpinnerObject(associatedDeviceInfo);
                }
                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(HomeActivity.this.getApplicationContext(), R.id.sp_device, R.id.spinner_text, spinnerDevices);
                sp_device.setAdapter(adapter);
                // Size 1 means only the hint entry exists, so there is no device to preselect.
                if (spinnerDevices.size() > 1) {
                    try {
                        // Selects the device of the card currently shown. The catch covers a
                        // selected index beyond the adapter's items.
                        Device device = recyclerViewAdapter.getItem(SELECTED_DEVICE_POSITION); // select the device currently shown in the bottom view
                        int devicePosition = getDevicePosition(device);
                        sp_device.setSelection(devicePosition);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        topOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomSpinnerObject room = (CustomSpinnerObject) sp_room.getSelectedItem();
                CustomSpinnerObject device = (CustomSpinnerObject) sp_device.getSelectedItem();
                // A chosen device scrolls straight to its card. With only a room chosen, it
                // scrolls to the room's first device and selects spinner entry 1, the first after
                // the hint, to match.
                if (device.getId() != -1) {
                    scrollToPositionFromSpinnerSelection(device.getId());
                } else if (room.getId() != -1) {
                    List<Device> deviceInfo = getDeviceListFromSpinner();
                    if (deviceInfo.size() > 0) {
                        scrollToPositionFromSpinnerSelection(deviceInfo.get(0).getId().intValue());
                        sp_device.setSelection(1);
                    }
                }
                // The top panel is collapsed only when it is currently up, that is, when cnt is
                // odd.
                if (!isViewMoveDown()) {
                    performCollapseAnimation();
                }
            }
        });

        recyclerViewBottom = (RecyclerView) findViewById(R.id.bottomView);
        customScrollLayoutManager = new CustomScrollLayoutManager(LinearLayoutManager.HORIZONTAL, false, this);
        recyclerViewBottom.setLayoutManager(customScrollLayoutManager);
        // PagerSnapHelper snaps the horizontal list to one whole card per swipe.
        SnapHelper mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(recyclerViewBottom);

        sendDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        topView = (RelativeLayout) findViewById(R.id.topView);
        btTopMostArrow = (Button) findViewById(R.id.btTopMostArrow);
        btTopMostArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both buttons stay disabled until the animation ends. A second tap cannot start
                // an overlapping animation, which would also flip cnt's parity twice.
                btTopMostArrow.setEnabled(false);
                topOkButton.setEnabled(false);
                if (isViewMoveDown())
                    performExpandAnimation();
                else
                    performCollapseAnimation();

            }
        });
        globalOnOffFrame = (FrameLayout) findViewById(R.id.button_frame);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(R.color.colorPrimary);
        // Setup refresh listener which triggers new data loading
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh needs at least one device and either the bridge or MQTT connected.
                // Otherwise the spinner is stopped at once, since nothing else would end it.
                if (associatedDeviceInfo.size() > 0 && (BridgeConnector.isBridgeConnected || ConnectivityManager.isMqttConnected)) {
                    CustomScrollLayoutManager.previousPosition = -1;
                    deviceSelect();
                    int deviceId = customScrollLayoutManager.getDeviceIdFromPosition(SELECTED_DEVICE_POSITION);
                    // Marks the selected device's load status as 0 with time -1 before the ping.
                    // Later feedback sets the real values through
                    // setValuesInMapForCurrentLoadStatus, and hideLoadRequestProgress stops the
                    // refresh spinner.
                    customScrollLayoutManager.setValuesForCurrentLoadStatusMapWithDeviceId(deviceId, 0, -1);
                    customScrollLayoutManager.ping(SELECTED_DEVICE_POSITION);
                } else {
                    swipeContainer.setRefreshing(false);
                }

            }
        };
        // Add the refresh listener to the pull container
        swipeContainer.setOnRefreshListener(listener);
    }
    /**
     * Builds one usage row from a channel number, load type, previous and post times, wattage and
     * duration, and saves it through the record's own save().
     */
    private void insertBillInDb(int no,int loadType,long preT,long postT,int w,int dur){
        UsageDataDetails usageDataDetails = new  UsageDataDetails();
        usageDataDetails.setChannelNo(no);
        usageDataDetails.setLoadType(loadType);
        usageDataDetails.setPreviousTime(preT);
        usageDataDetails.setPostTime(postT);
        usageDataDetails.setWatt(w);
        usageDataDetails.setDuration(dur);
        usageDataDetails.save();
    }

    public void getAllInfoFromBillDb(){
        // Logs every usage row first, then logs the rows of table bill grouped by load type, watt
        // and channel number. Groups are ordered by channel ascending and post_time descending.
        List<UsageDataDetails> usageDataDetailses = UsageDataDetails.listAll(UsageDataDetails.class);
        for(UsageDataDetails usageDataDetails : usageDataDetailses) {
            CustomLog.print("Bill "+usageDataDetails);
        }

        List<UsageDataDetails> groupedUsageDataDetailses = UsageDataDetails.findWithQuery(UsageDataDetails.class, "select * from bill group by load_type, watt , channel_no having max(post_time) order by channel_no asc , post_time desc");
        for(UsageDataDetails usageDataDetails : groupedUsageDataDetailses) {
            CustomLog.print("grouped Bill "+usageDataDetails);
        }
    }



    /**
     * Starts at 1 to skip the hint entry, so the result holds only the devices currently listed in
     * the device spinner.
     */
    private List<Device> getDeviceListFromSpinner() {
        List<Device> lstDevice = new ArrayList<>();
        for (int i = 1; i < sp_device.getCount(); i++) {
            CustomSpinnerObject customSpinnerObject = (CustomSpinnerObject) sp_device.getItemAtPosition(i);
            Device device = (Device) customSpinnerObject.getObject();
            lstDevice.add(device);
        }
        return lstDevice;
    }

    /**
     * Linear search by table id over the card list. getId() is unboxed for the comparison, so it
     * matches by value. It returns -1 when the id is not on any card.
     */
    private int getRecyclerviewDevicePosition(int id) {
        for (int i = 0; i < associatedDeviceInfo.size(); i++) {
            if (associatedDeviceInfo.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private int getRoomPosition(Device d) {
        Room r = d.getRoom();
        // Index 0 is the select-room hint and is skipped. -1 means the device's room is not in the
        // spinner.
        for (int i = 1; i < sp_room.getCount(); i++) {
            CustomSpinnerObject obj = (CustomSpinnerObject) sp_room.getItemAtPosition(i);
            if (obj.getId() == r.getId()) {
                return i;
            }
        }
        return -1;
    }

    private int getDevicePosition(Device d) {
        // Same search over the device spinner, matching the entry id against the device's table
        // id.
        for (int i = 1; i < sp_device.getCount(); i++) {
            CustomSpinnerObject obj = (CustomSpinnerObject) sp_device.getItemAtPosition(i);
            if (obj.getId() == d.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToPositionFromSpinnerSelection(int id) {
        int devicePosition = getRecyclerviewDevicePosition(id);
        // Ids not found among the cards are ignored rather than scrolling to -1.
        if (devicePosition != -1) {
            recyclerViewBottom.scrollToPosition(devicePosition);
        }
    }


    public void enableDisableHomeButtons(Boolean enableDisable) {
        // Only the add-device button and the top arrow are toggled. onBackPressed re-enables both
        // on every back press.
        mAddDeviceButton.setEnabled(enableDisable);
        btTopMostArrow.setEnabled(enableDisable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole dashboard is rebuilt on every resume: title, device lists, spinners and cards.
        // Then the saved card is scrolled back into view.
        setTitleAndDisableElement();
        loadTopAndBottomViewData();
        deviceSelect();
        appIsClosing = false;
        // Registers this activity as the view that MeshCommandSender reports back to.
        MeshCommandSender.setViewReference(this);
        if (firstTime) {
            Test test = new Test(this);
            try {
                // A JSONException is only logged. firstTime is still cleared, so the request is
                // not retried on later resumes.
                test.sendGetHomeApplianceRequest(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            firstTime = false;
        }
    }

    public void deviceSelect() {
        // Clamps a stale index. Example: with 3 devices and an index of 5, selection goes back to
        // card 0.
        if (SELECTED_DEVICE_POSITION >= associatedDeviceInfo.size()) {
            SELECTED_DEVICE_POSITION = 0;
        }
        if (associatedDeviceInfo != null && associatedDeviceInfo.size() > 0) {
            recyclerViewBottom.scrollToPosition(SELECTED_DEVICE_POSITION);
        }
    }

    @Override
    public void loadTopAndBottomViewData() {

        // Reads the default home's undeleted devices, including routers, then derives the card
        // list in a fresh ArrayList.
        associatedDeviceInfoWithRouter = deviceRepository.getUndeletedDevicesOfDefaultHome();
        associatedDeviceInfo = new ArrayList<>();
        removeRouterFromDeviceList();
        // The layout manager is given the same list object the cards use.
        customScrollLayoutManager.setDeviceList(associatedDeviceInfo);

        // The spinner sync inside loadRoomSpinner uses the adapter left from the previous load. On
        // the first load it is null and the sync is skipped.
        loadRoomSpinner();
        // With devices, the cards are built and the top arrow is enabled. With none, the empty
        // state is shown instead.
        if (associatedDeviceInfo.size() > 0) {
            loadAllBottomViewData();
            btTopMostArrow.setEnabled(true);
        } else
            loadRecyclerViewForNoData();
    }

    private void removeRouterFromDeviceList() {
        for (Device device : associatedDeviceInfoWithRouter) {
            // Routers and smart gateways are left out of the cards. This appends to
            // associatedDeviceInfo, so the caller must create that list fresh first.
            if (device.getDeviceType() != DeviceType.ROUTER.getDeviceType() && device.getDeviceType() != DeviceType.SMART_GATEWAY.getDeviceType()) {
                associatedDeviceInfo.add(device);
            }
        }
    }

    @Override
    public void refreshDataset() {
        // Runs only after a load that found devices. It builds a new adapter over the current list
        // and scrolls back to the selected card.
        if (recyclerViewAdapter != null) {
            loadAllBottomViewData();
            deviceSelect();
        }

    }


    @Override
    public void hideLoadRequestProgress() {
        // Ends both the managed dialog and the pull-to-refresh spinner, since either kind of
        // request may be in progress.
        mProgressManager.hideProgress();
        startStopSwipeRefresh(false);
    }


    @Override
    public void showAssociationProgress(String message, String title) {
        // Unlike showLoadRequestProgress, this dialog has no timer. It stays until
        // hideAssociationProgress, onPause or another hide call.
        ProgressDialog mProgress = CommonDialogs.getAssociationProgress(message, title, this);
        mProgressManager.setProgressDialog(mProgress);
        mProgressManager.showProgress();
    }


    @Override
    public void disableHomeActivityButtons() {
        // The add-device button is enabled in both this method and enableHomeActivityButtons. Only
        // the top view's enabled state differs.
        findViewById(R.id.topView).setEnabled(false);
        findViewById(R.id.button_add).setEnabled(true);
    }

    @Override
    public void enableHomeActivityButtons() {
        findViewById(R.id.topView).setEnabled(true);
        findViewById(R.id.button_add).setEnabled(true);
    }


    private void loadAllBottomViewData() {
        // A new adapter is made on each load, over the current card list.
        recyclerViewAdapter = new DashboardRecyclerViewAdapter(associatedDeviceInfo, this);
        mAddDeviceButton.setVisibility(View.INVISIBLE);
        globalOnOffFrame.setVisibility(View.GONE);
        recyclerViewBottom.setAdapter(recyclerViewAdapter);
    }

    private void loadRecyclerViewForNoData() {
        recyclerViewBottom.setAdapter(null);
        // CommonTask decides whether the add button takes GONE. The global on/off frame is shown,
        // and the arrow is disabled since there is no device to pick.
        CommonTask.setVisibilityIfRouterAndNotAdmin(mAddDeviceButton, View.GONE);
        globalOnOffFrame.setVisibility(View.VISIBLE);

        btTopMostArrow.setEnabled(false);
    }

    private void loadRoomSpinner() {

        // Both spinners start with a hint entry at index 0. The room list comes from the helper's
        // rooms, and the device list from its full device list.
        CustomSpinnerHelper customSpinnerHelper = new CustomSpinnerHelper(true, getResources().getString(R.string.select_room));
        List<CustomSpinnerObject> lstData = customSpinnerHelper.getRoomSpinnerObject();
        sp_room.setAdapter(new CustomSpinnerAdapter(this, R.id.sp_room_homeactivity, R.id.spinner_text, lstData));

        customSpinnerHelper = new CustomSpinnerHelper(true, getResources().getString(R.string.select_device));
        lstData = customSpinnerHelper.getCustomSpinnerObject();
        sp_device.setAdapter(new CustomSpinnerAdapter(this, R.id.sp_device, R.id.spinner_text, lstData));
        setHomeActivitySpinner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any managed dialog so none is left showing over the paused activity.
        mProgressManager.hideProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        hidekeyboard();
        enableDisableHomeButtons(true);
        CustomLog.print("fragment manager backstack count " + getSupportFragmentManager().getBackStackEntryCount());
        // Order of precedence: an open drawer closes first, then fragments are popped, and only at
        // the dashboard root is the exit dialog offered.
        if (navigationViewHelper.isDrawerOpen()) {
            navigationViewHelper.closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // With one entry left, this pop returns to the dashboard. Its title, data and
            // connection icon are restored before the fragment is removed.
            if (backStackCount == 1) {
                setTitleAndDisableElement();
                loadTopAndBottomViewData();
                SmartHomeLiteBase.connectionObserverManager.syncActiveConnectionObserver(connectionIcon);
            }
            getSupportFragmentManager().popBackStack();
            deviceSelect();
        } else {
            // At the root, progress is hidden and the closing flag is set before asking the user.
            // Choosing to run in the background leaves the flag set until the next onResume.
            mProgressManager.hideProgress();
            appIsClosing = true;
            showAlertDialogBeforExiting();
        }

    }

    public void hidekeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the input method is currently accepting text, using the
        // focused view's window token.
        if (inputManager.isAcceptingText()) {
            inputManager.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    public void setTitleAndDisableElement() {

        tvActivityName.setText("Dashboard");
        // The logo replaces the back button on the dashboard and is disabled, so tapping it does
        // nothing there.
        logoReplacingBackButton.setImageResource(R.mipmap.logo_dashboard);
        logoReplacingBackButton.setEnabled(false);
        HomeActivity.inDashBoard = true;
        navigationViewHelper.setNavigationItemChecked(0);
    }

    private void showAlertDialogBeforExiting() {
        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(R.layout.dialog_layout);
        alertDialog.setCancelable(true);

        TextView text = (TextView) alertDialog.findViewById(R.id.title_tv);
        text.setText("Do you want to run the app in background?");

        TextView retry = (TextView) alertDialog.findViewById(R.id.retry_tv);
        // The retry view serves as Yes, which sends the user to the launcher and keeps the app
        // running. The cancel view serves as No, which closes the app.
        retry.setText("Yes");

        TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel_tv);
        cancel.setText("No");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                setAppClosingFlagAndFinishApp();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // An ACTION_MAIN intent with CATEGORY_HOME brings up the launcher without
                // finishing this activity.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        });
        alertDialog.show();
    }

    private void setAppClosingFlagAndFinishApp() {
        // The flag is set before shutdown so progress dialogs are not shown during it.
        // finishApplication is inherited from the base activity.
        appIsClosing = true;
        stopBleAndMqtt();
        finishApplication();
    }

    @Override
    protected void onDestroy() {
        // MQTT is stopped and the mesh state reset before the base class tears down.
        stopBleAndMqtt();
        super.onDestroy();
    }

    private void stopBleAndMqtt() {
        // MQTT is stopped only if the ConnectivityManager singleton exists. The mesh state
        // preference is set to disconnected in every case.
        if (ConnectivityManager.getInstance() != null)
            ConnectivityManager.getInstance().stopMqtt();
        CommonTask.changeMeshState(this, "disconnected");
    }

    private void performCollapseAnimation() {
        ExpandCollapseAnimation expandCollapseAnimation = getCollapseAnimation();
        // Re-enables the arrow and OK buttons only when the animation ends, matching the disable
        // done on tap.
        expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btTopMostArrow.setEnabled(true);
                topOkButton.setEnabled(true);
            }
        });
        topView.startAnimation(expandCollapseAnimation);
        // cnt is incremented as the animation starts, so isViewMoveDown reflects the new state
        // immediately.
        cnt++;

    }

    private void performExpandAnimation() {
        ExpandCollapseAnimation expandCollapseAnimation = getExpandAnimation();
        expandCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                btTopMostArrow.setEnabled(true);
                topOkButton.setEnabled(true);
            }
        });
        topView.startAnimation(expandCollapseAnimation);
        // Same parity flip as the collapse. The expand result is an odd count, meaning the panel
        // is up.
        cnt++;
    }

    public void LaunchDiscoverDeviceFragment() {
        // The sidebar helper receives a new transaction and uses it to start the discovery
        // fragment.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        navigationViewHelper.startDiscoverDeviceFragment(ft);

    }


    //endregion

    private void initDatabaseProperties() {
        // Repositories are created, and login parameters are set from the stored logged-in user.
        versionRepository = new VersionRepository();
        homeRepository = new HomeRepository();
        chRepository = new ChannelRepository();
        nextDeviceRepository = new NextDeviceRepository();
        User userInfo = userRepository.getLoggedInUser();
        new InitLoginParams(this, userInfo).initialize();
        // Every device starts inactive with hardware version 0 until later updates set them.
        deviceRepository.updateAllDeviceInactive();
        deviceRepository.setHardwareVersionZero();
    }

    @NonNull
    private ExpandCollapseAnimation getCollapseAnimation() {
        // Before collapsing, the top view is hidden and the card frame, if present, is shown. The
        // 500 ms animation uses mode 1.
        topView.setVisibility(View.INVISIBLE);
        if (findViewById(R.id.frameLayout_recyclerview) != null) {

            findViewById(R.id.frameLayout_recyclerview).setVisibility(View.VISIBLE);
        }


        ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(topView, 500, 1);
        return expandCollapseAnimation;
    }

    @NonNull
    private ExpandCollapseAnimation getExpandAnimation() {
        // Expansion does the reverse: it shows the top view, hides the card frame when present,
        // and uses mode 0.
        topView.setVisibility(View.VISIBLE);
        if (findViewById(R.id.frameLayout_recyclerview) != null) {

            findViewById(R.id.frameLayout_recyclerview).setVisibility(View.INVISIBLE);
        }

        ExpandCollapseAnimation expandCollapseAnimation = new ExpandCollapseAnimation(topView, 500, 0);
        return expandCollapseAnimation;
    }

    private boolean isViewMoveDown() {
        // Even count means down. Example: after one expand cnt is 1 (up), and after the following
        // collapse it is 2 (down).
        return cnt % 2 == 0;
    }

    private void createToolBar() {
        // Only finds the drawer icon. It must run before initNavigationDrawer, which attaches the
        // icon's click listener.
        drawerIcon = (ImageView) findViewById(R.id.drawer_icon);

    }


    public void removeDevice(Device device, boolean isRemoved, int position) {
        // The position and device are stored in statics with the request id, so the reply to this
        // command can be matched to them.
        deletedDevicePosition = position;
        // The command is the ping for the device's firmware version. It is sent over the mesh
        // after the progress dialog is shown, and the returned id is saved as
        // reqIdForDeleteDevice.
        int[] command = PingApi.getPingCommand(device.getFirmwareVersion());
        showAssociationProgress("Device is deleting", "Please wait");
        reqIdForDeleteDevice = MeshCommandSender.sendCommand(device.getDeviceId(), command, true);
        deletingDevice = device;
        CustomLog.print("zxc in remove device " + reqIdForDeleteDevice + " " + deletedDevicePosition);
    }

    public DialogInterface.OnClickListener signOutEvent() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive signs out, negative cancels the dialog, and other buttons do nothing.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        signOut();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
    }

    public void signOut() {
        CustomLog.logE("jjj", "before");
        // The database work must come first. It reads the user and home from LoggedInUser, which
        // initLoggedInUserClass resets afterwards.
        performRequiredDbOperation();
        CustomLog.logE("jjj", "after");
        initConnectivityManager();
        InitLoginParams.initLoggedInUserClass();
        CommonTask.changeMeshState(this, "disconnected");
        // The static active and last-updated maps are cleared so no device state carries over to
        // the next login.
        CustomScrollLayoutManager.deviceIdMapForActive.clear();
        CustomScrollLayoutManager.deviceIdMapForLastUpdatedTime.clear();
        startLoginActivity();
    }

    private void performRequiredDbOperation() {
        User user = LoggedInUser.userHomeLink.getUser();
        // The logged-in user is updated with false, and the home is marked inactive and saved,
        // before all previous data is cleared.
        userRepository.updateUser(user, false);
        LoggedInUser.userHomeLink.getHome().setIsActive(false);
        new HomeRepository().saveHome(LoggedInUser.userHomeLink.getHome());
        InsertNewUserData.clearAllPreviousData();
    }

    private void initConnectivityManager() {
        // Stops MQTT and drops the singleton only if one exists. A later getInstance call with
        // arguments creates it anew.
        connectivityManager = ConnectivityManager.getInstance();
        if (connectivityManager != null) {
            connectivityManager.stopMqtt();
            connectivityManager.setConnectivityManagerNull();
        }
    }

    private void startLoginActivity() {
        Intent logInIntent = new Intent(this, UserLoginActivity.class);
        logInIntent.putExtra("logOut", "yes");
        // CLEAR_TASK with NEW_TASK removes this dashboard from the task, so back from the login
        // screen cannot return to it.
        logInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logInIntent);
    }

    @Override
    public void hideAssociationProgress() {
        mProgressManager.hideProgress();
    }

    @Override
    public void deviceRemovedManually(Device device) {
        if (deviceRemoved != null) {
            // Forwarded with true and position -1 when a listener is registered.
            deviceRemoved.deviceRemoved(true, -1, device);
        }
    }

    @Override
    public void deviceAssociated(boolean associated, int recyclerViewPosition, Device device) {
        if (al != null) {
            // The listener is always told true, whatever was passed. The device is added only to
            // the router-inclusive list, not to the cards.
            al.deviceAssociated(true, recyclerViewPosition);
        }
        associatedDeviceInfoWithRouter.add(device);
    }

    @Override
    public void setProgressValue(int value) {
        CustomLog.print("percentage " + value);
        // The value is logged and passed to the current managed dialog.
        mProgressManager.setProgressValue(value);
    }

    @Override
    public void updateDialogMessage(String message) {
        mProgressManager.updateDialogMessage(message);
    }

    @Override
    public void numberOfDeviceAppeared(int size) {
        // Goes through the sidebar helper's devices fragment to the discovery fragment, so both
        // must already exist.
        navigationViewHelper.getMyDevicesFragment().getDiscoverdDeviceFragment().setNumberOfDeviceAppeared(size);
    }

    @Override
    public void startStopSwipeRefresh(boolean startStop) {
        swipeContainer.setRefreshing(startStop);
    }

    @Override
    public void isBothPowerConsumptionFeedbackReceived(boolean flag) {
        // The flag is not consulted. The listener runs whenever one is registered.
        if (powerConsumptionFeedbackReceived != null) {
            powerConsumptionFeedbackReceived.onFeedbackReceived();
        }
    }

    @Override
    public void showAlertNotification(String messageDescription, String okText) {
        CommonDialogs.showMessage(this, messageDescription, okText, null);

    }

    @Override
    public void modeToggled(long modeTableId) {
        ModeRepository modeRepository = new ModeRepository();
        // The toggled mode's parent device is looked up, and the cards are rebuilt through
        // refreshDataset.
        Mode mode = modeRepository.getModeById(modeTableId);
        Device device = deviceRepository.getDeviceById(mode.getParentDeviceTableId());
        device.getRoom();
        refreshDataset();
    }

    @Override
    public void setValuesInMapForCurrentLoadStatus(int deviceId, int activeState, long time) {
        // Feeds the layout manager's load-status map, the same map pull-to-refresh resets for the
        // selected device.
        customScrollLayoutManager.setValuesForCurrentLoadStatusMapWithDeviceId(deviceId, activeState, time);
    }

    @Override
    public void setActivationPull(boolean activate) {
        // Turns the pull-to-refresh gesture on or off.
        swipeContainer.setEnabled(activate);
    }

    @Override
    public void setTvBle(String text) {
        // A location suffix is added only when the text is exactly "connected". Example: connected
        // at home shows "BLE: connected (H)", and away shows "BLE: connected (O)".
        String isUserHome = "";
        if (text.equals("connected")) {
            if (LoggedInUser.isUserInHome) {
                isUserHome = "(H)";
            } else {
                isUserHome = "(O)";
            }
        }
        tvBle.setText("BLE: " + text + " " + isUserHome);
    }

    @Override
    public void setTvMqtt(String text) {
        // The label reads "IOT: " followed by the given text.
        tvMqtt.setText("IOT: " + text);
    }

    @Override
    public void setColorTvBle(int colorValue) {
        int returnColor = getColorFromValue(colorValue);
        tvBle.setTextColor(returnColor);
    }

    @Override
    public void setColorTvMqtt(int colorValue) {
        int returnColor = getColorFromValue(colorValue);
        tvMqtt.setTextColor(returnColor);
    }

    public int getColorFromValue(int value) {
        int returnColor;
        // Only 1 maps to the pressed list color. Every other value gives the primary color.
        if (value == 1)
            returnColor = getResources().getColor(R.color.list_background_pressed);
        else
            returnColor = getResources().getColor(R.color.colorPrimary);
        return returnColor;
    }

    /**
     * A light sensor's readings go to its card (sh/<mac>/sensors/wifi/<hexId>/lightSensor/indoor|outdoor/data);
     * other MQTT payloads go to the ESP receiver, and are dropped while none is registered.
     */
    @Override
    public void updateData(String topic, byte[] message) {
        if (topic.contains("lightSensor")) {
            // The hex id is topic segment 4. Example:
            // "sh/m/sensors/wifi/1a/lightSensor/indoor/data" splits into sh, m, sensors, wifi, 1a,
            // and 1a parses to device 26.
            Device sensor = deviceRepository.getDevice(Integer.parseInt(topic.split("/")[4], 16));
            RecyclerView.ViewHolder holder = recyclerViewBottom.findViewHolderForAdapterPosition(getRecyclerviewDevicePosition(sensor.getId().intValue()));
            // The holder is null when the card is not laid out, and then neither branch runs. The
            // payload is parsed as decimal text, and any topic without "indoor" counts as outdoor.
            if (holder instanceof UpdateLSData && topic.contains("indoor")) {
                ((UpdateLSData) holder).updateIndoorData(Integer.parseInt(new String(message)));
            } else if (holder instanceof UpdateLSData) {
                ((UpdateLSData) holder).updateOutdoorData(Integer.parseInt(new String(message)));
            }
        } else if (espDataReceiver != null) {
            espDataReceiver.onReceiveData(topic, message);
        }
    }

    @Override
    public void setEspDataReceiver(EspDataReceiver espDataReceiver) {
        // Passing null unregisters the receiver. updateData then drops non-sensor payloads.
        this.espDataReceiver = espDataReceiver;
    }
}
