/*
 * Static helpers shared across the app: default-preference reads and writes, dialogs, network and
 * Bluetooth checks, role checks on the static LoggedInUser fields, byte, level and IP conversions,
 * JSON key filtering, the device-deletion flow and MQTT topic building. The static queues and map
 * below are shared state that other code reads and writes. startCheckingCommandReceiving runs a
 * one-second repeating check over pendingCommandList, so it must be started from an activity that
 * implements UpdateHomeActivityViews. setRouterInfoIntoLoggedInClass and resetRouterInfo set and
 * clear the router flag that the role checks and getMacForPubSubTopic read.
 */
package com.solleria.greenhouse.commonvalues;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.orm.SugarRecord;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.PowerConsumptionApi;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.utils.CommandLog;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.NumberConverter;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTask {
    /**
     * Topic strings are built by prefix concatenation, so TOPIC_COMMAND is "sh/command/"; the two
     * ESP templates keep the literal placeholders "mac" and "strId", which subscribeToEspTopics
     * replaces.
     */
    public static final String TOPIC_SH = "sh/";
    public static final String TOPIC_MY_DEVICE = TOPIC_SH + "mydevice/";
    public static final String TOPIC_COMMAND = TOPIC_SH + "command/";
    public static final String TOPIC_CONFIGURATION = TOPIC_SH + "configuration/";
    public static final String TOPIC_FEEDBACK = TOPIC_SH + "feedback/";
    /**
     * The "+" is the MQTT single-level wildcard, so this one filter matches the state topic of
     * every broker connection name.
     */
    public static final String TOPIC_WEB_BRIDGE_CONNECTION = "$SYS/broker/connection/+/state";
    public static final String TOPIC_ESP_AC_COMMAND_COMMON = TOPIC_FEEDBACK + "mac/sensors/wifi/esp/strId/command_ac";
    public static final String TOPIC_ESP_AC_STATUS_COMMON = TOPIC_FEEDBACK + "mac/sensors/wifi/esp/strId/esp_status";
    public static final String WEB_BROKER_HOST_NAME = "broker.example";
    public static final String KEY_BACK_UP = "YOUR_BACKUP_KEY";
    public static final String KEY_PASSWORD = "YOUR_PASSWORD_KEY";
    public static final String DEVICE_ADD_TEXT = "Adding your Device";
    public static final String GATEWAY_INFO_TEXT = "Configuring Gateway. ";
    public static final String ROUTER_INFO_TEXT = "Configuring Router. ";
    public static final String HARDWARE_VERSION_ZERO = "00";
    public static final String HARDWARE_VERSION_ONE = "01";
    public static final String HARDWARE_VERSION_TWO = "02";
    public static final String HARDWARE_VERSION_THREE = "03";
    public static final int MAX_BYTE_NUMBER = 255;
    public static final int INITIAL_LOG_COUNTER = 1;
    public static final int VERSION_AND_DIRECTION_BYTE_VERSION_ZERO = 1;
    public static final int VERSION_AND_DIRECTION_BYTE_VERSION_ONE = 9;
    public static final int VERSION_AND_DIRECTION_BYTE = 1;
    public static final int INITIAL_VALUE_DEVICE_ID = 32769;
    /**
     * Set by setTitleAndEnableElement; each call overwrites them with views from the latest
     * HomeActivity.
     */
    private static ImageView backButton;
    private static TextView activitynametv;
    /**
     * Both start at 450; the _DEFAULT copy keeps that starting value if COMMAND_SEND_DELAY is
     * reassigned.
     */
    public static int COMMAND_SEND_DELAY_DEFAULT = 450;
    public static int COMMAND_SEND_DELAY = 450;
    /**
     * These collections have no locking of their own; the watchdog in
     * startCheckingCommandReceiving iterates and removes from pendingCommandList on the thread of
     * its Handler.
     */
    public static Deque<CommandLog> commandSendingQueue = new LinkedList<>();
    public static LinkedList<CommandLog> pendingCommandList = new LinkedList<>();
    public static HashMap<Integer, CommandLog> rgbAndPowerReqIdMap = new HashMap<>();
    /**
     * Both are replaced on every call to startCheckingCommandReceiving; the runnable posts itself
     * again through mqttCommandHandler.
     */
    public static Runnable mqttCommandSendingRunnable;
    public static Handler mqttCommandHandler;
    public static boolean otherUser = false;

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background;
     * changeMeshState and setIsConfigurationSentToRouter both store through here.
     */
    public static void saveDataInPreference(Context context, String keyData, String value) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putString(keyData, value);
        prefsEditor.apply();
    }

    public static String getBleCompitableValue(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getString("BLE_COMPETABLE", "");
    }

    /**
     * The same listener is attached to both buttons, so it must tell them apart by its which
     * argument (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void ShowConfirmationDialogue(Context context, String message, DialogInterface.OnClickListener showLogOutEvent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Smart Home Lite")
                .setMessage(message)
                .setPositiveButton("Yes", showLogOutEvent)
                .setNegativeButton("No", showLogOutEvent);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same result as isNetworkAvailable, but on false it also shows a dialog, so the context must
     * be able to host one.
     */
    public static boolean isConnectedToInternet(Context context) {
        boolean isConnectedToInternet = false;
        if (isNetworkAvailable(context)) {
            isConnectedToInternet = true;
        } else {
            CommonDialogs.showMessage(context, "No internet connection. Please connect to internet and try again", "Ok", null);
        }
        return isConnectedToInternet;
    }

    /**
     * Mobile data is checked first, then Wi-Fi; only the CONNECTED state counts, so CONNECTING
     * returns false, other transports are not checked, and a missing connectivity service also
     * gives false.
     */
    public static boolean isNetworkAvailable(Context c) {
        android.net.ConnectivityManager connectivityManager
                = (android.net.ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
            if (wifiNetwork != null) {
                NetworkInfo.State state = wifiNetwork.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            wifiNetwork = connectivityManager.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null) {
                NetworkInfo.State state = wifiNetwork.getState();
                if (state == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Not cancelable, so only the OK button closes the dialog.
     */
    public static void ShowMessage(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("").setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Sets the router flag before the fields; the quoted copies wrap each value in double quotes,
     * e.g. SSID Home becomes "\"Home\"".
     */
    public static void setRouterInfoIntoLoggedInClass(RouterInfo routerInfo) {
        LoggedInUser.isDefaultRouterExist = true;

        LoggedInUser.routerSsid = routerInfo.getRouterSsid();
        LoggedInUser.routerPassword = routerInfo.getRouterPassword();
        LoggedInUser.routerSsidWithQuotation = "\"" + routerInfo.getRouterSsid() + "\"";
        LoggedInUser.routerPasswordWithQuotation = "\"" + routerInfo.getRouterPassword() + "\"";
    }

    /**
     * Order matters: the router row is deleted, the flag cleared and the admin role removed and
     * saved before the sidebar refresh, so the refreshed menus see the non-router, non-admin
     * state; MQTT is stopped last.
     */
    public static void resetRouterInfo(UpdateHomeActivityViews updateHomeActivityViews, int deviceId) {
        BrokerRepository brokerRepository = new BrokerRepository();
        brokerRepository.deleteRouterInfo(deviceId);
        LoggedInUser.isDefaultRouterExist = false;
        LoggedInUser.userHomeLink.setIsAdmin(false);
        LoggedInUser.userHomeLink.save();
        updateHomeActivityViews.refreshSidebarMenus();
        try {
            ConnectivityManager.getInstance().stopMqtt();
            ConnectivityManager.getInstance().setConnectivityManagerNull();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        CustomLog.print("router info after delete " + brokerRepository.getRouterInfo());


    }

    /**
     * Stored under "connection" and read back by getMeshSharedPrefValue, which returns "DEFAULT"
     * when nothing is stored.
     */
    public static void changeMeshState(Context c, String state) {
        saveDataInPreference(c, "connection", state);
    }

    /**
     * Stored under "home_configuration" and read back by getHomeConfigurationPrefValue, which also
     * falls back to "DEFAULT".
     */
    public static void setIsConfigurationSentToRouter(Context c, String isSet) {
        saveDataInPreference(c, "home_configuration", isSet);
    }

    /**
     * Integer.valueOf drops zero padding ("02" gives 2) and throws NumberFormatException on
     * non-numeric text.
     */
    public static int stringToInt(String string) {
        return Integer.valueOf(string);
    }

    // Each hardware version is mapped both in its zero-padded and in its plain numeric form.
    public static final HashMap<String, Integer> versionAndDirectionByteMap = new HashMap<String, Integer>() {
        {
            put(HARDWARE_VERSION_ZERO, VERSION_AND_DIRECTION_BYTE_VERSION_ZERO);
            put(HARDWARE_VERSION_ONE, VERSION_AND_DIRECTION_BYTE_VERSION_ONE);
            put(HARDWARE_VERSION_TWO, 17);
            put(HARDWARE_VERSION_THREE, 25);

            // stringToInt strips the padding, so "02" is also stored under key "2" with the same
            // value 17, and a lookup succeeds whether the version arrives as "02" or "2".
            put(String.valueOf(stringToInt(HARDWARE_VERSION_ZERO)), VERSION_AND_DIRECTION_BYTE_VERSION_ZERO);
            put(String.valueOf(stringToInt(HARDWARE_VERSION_ONE)), VERSION_AND_DIRECTION_BYTE_VERSION_ONE);
            put(String.valueOf(stringToInt(HARDWARE_VERSION_TWO)), 17);
            put(String.valueOf(stringToInt(HARDWARE_VERSION_THREE)), 25);
        }
    };

    public static String getMeshSharedPrefValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String status = prefs.getString("connection", "DEFAULT");
        return status;
    }

    public static String getHomeConfigurationPrefValue(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String homeConfInfo = prefs.getString("home_configuration", "DEFAULT");
        return homeConfInfo;
    }

    /**
     * The counter puts a comma after every id but the last: records with ids 3, 7 and 9 give
     * "3,7,9", a single record gives just its id, and an empty list returns the empty starting
     * string.
     */
    public static String getCommaSeparatedStringFromSugarList(List<? extends SugarRecord> sugarRecordList) {
        String returnString = "";
        int count = 1;
        for (SugarRecord sr : sugarRecordList) {
            returnString += count < sugarRecordList.size() ? (sr.getId() + ",") : sr.getId();
            count++;
        }
        return returnString;
    }

    /**
     * The dot is kept and only the last one counts, so "a.tar.gz" gives ".gz"; with no dot
     * lastIndexOf is -1, substring throws, and the catch returns the empty string.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        String extension = "";
        try {
            extension = name.substring(name.lastIndexOf("."));
            return extension;
        } catch (Exception e) {
            return extension;
        }
    }

    /**
     * A directory at the path gives false, as does a missing path.
     */
    public static boolean doesFileExist(String filePathString) {
        File f = new File(filePathString);
        return f.exists() && !f.isDirectory();
    }

    /**
     * Opens the home screen first, then kills this process; killProcess ends it at once, so
     * nothing after this call in the caller runs.
     */
    public static void closeApplication(Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Matches on the fully qualified class name; Integer.MAX_VALUE puts no cap on how many running
     * services are listed.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the UTF-8 bytes into a SmartHome folder under the public Downloads directory,
     * replacing a file of the same name; the mkdirs result is not checked, so a failure shows up
     * as an exception when opening the stream and the method returns null, which callers must
     * check.
     */
    public static File writeToFile(String fileName, String encryptedString) {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File dir = new File(root.getAbsolutePath() + "/SmartHome/");
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            FileOutputStream f = new FileOutputStream(file);
            f.write(encryptedString.getBytes(StandardCharsets.UTF_8));
            f.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;

    }

    /**
     * && short-circuits, so userHomeLink is only read when a default router exists; the same holds
     * for isRouterExistAndUserAdmin below.
     */
    public static boolean isRouterExistAndUserNotAdmin() {
        return (LoggedInUser.isDefaultRouterExist && !LoggedInUser.userHomeLink.isAdmin());
    }

    public static boolean isRouterExistAndUserAdmin() {
        return (LoggedInUser.isDefaultRouterExist && LoggedInUser.userHomeLink.isAdmin());
    }

    /**
     * userHomeLink is only read when Wi-Fi mode is set.
     */
    public static boolean isWifiAndUserNotAdmin() {
        return (LoggedInUser.isWiFiMode
                && !LoggedInUser.userHomeLink.isAdmin());
    }

    /**
     * The given visibility is applied only for a non-admin user with a router; every other case
     * forces VISIBLE, so passing GONE hides the view for that role alone.
     */
    public static void setVisibilityIfRouterAndNotAdmin(View v, int visibility) {
        if (LoggedInUser.isDefaultRouterExist && !LoggedInUser.userHomeLink.isAdmin()) {
            v.setVisibility(visibility);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the view tree recursively; every view that is not an EditText, ViewGroups included,
     * gets a listener that hides the keyboard, replacing any touch listener already set. EditTexts
     * are skipped so tapping one does not close the keyboard.
     */
    public static void setupUI(View view, final Activity activity) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so the view's normal click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, activity);
            }
        }
    }

    /**
     * With no focused view there is no window token, so nothing is hidden.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Scales 0-100 to 0-255 by multiplying by 2.55 and truncating: 50 gives 127.49..., stored as
     * 127.
     */
    public static int convertLevelIntoZeroToTwoFiftyFive(int level) {
        int convertedLevel = (int) (level * 2.55);
        return convertedLevel;
    }


    /**
     * Inverse of the above, rounded up so a round trip lands back on the level: 127 / 2.55 is
     * about 49.8, and ceil gives 50; 0 stays 0.
     */
    public static int convertLevelIntoZeroToHundred(int level) {
        int convertedLevel = (int) Math.ceil(level / 2.55);
        return convertedLevel;
    }

    /**
     * Runs only when neither MQTT nor the bridge is connected; it sets previousPosition to -1 and
     * empties both device maps.
     */
    public static void setDefaultLoadStatusPreviousPosition() {
        if (!ConnectivityManager.isMqttConnected && !BridgeConnector.isBridgeConnected) {
            CustomScrollLayoutManager.previousPosition = -1;
            CustomScrollLayoutManager.deviceIdMapForActive.clear();
            CustomScrollLayoutManager.deviceIdMapForLastUpdatedTime.clear();
        }
    }

    /**
     * The context is cast to UpdateHomeActivityViews and throws ClassCastException if it does not
     * implement it; new Handler() binds to the calling thread's Looper, so this must be called on
     * a thread that has one, such as the main thread. Each call builds a new handler and runnable,
     * and one posted earlier keeps running unless it is removed.
     */
    public static void startCheckingCommandReceiving(Context c) {
        final UpdateHomeActivityViews updateHomeActivityViews = (UpdateHomeActivityViews) c;
        mqttCommandHandler = new Handler();
        mqttCommandSendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Nothing is expired while MQTT is disconnected, so commands sent while offline
                // only time out after the connection returns.
                if (!pendingCommandList.isEmpty() && ConnectivityManager.isMqttConnected) {
                    Iterator itr = pendingCommandList.iterator();
                    while (itr.hasNext()) {
                        CommandLog cmdItr = (CommandLog) itr.next();

                        int i = cmdItr.getCommandData()[1] & 0xFF;
                        // Milliseconds since the command was sent, narrowed to int.
                        int timeInterval = (int) (System.currentTimeMillis() - cmdItr.getSendingTimeStamp());
                        // Only non-BLE commands expire here, once 10000 ms have passed; with
                        // one-second ticks, a command sent at t=0 is dropped on the first tick at
                        // or after t=10 s. BLE commands are never removed by this loop.
                        if (!(cmdItr.getIsBleCommand()) && (timeInterval >= 10000)) {
                            // A timed-out command marks its device as having status DEVICE_ACTIVE
                            // with state OFF, both in the load map and in the database, before the
                            // list is redrawn.
                            updateHomeActivityViews.setValuesInMapForCurrentLoadStatus(cmdItr.getDeviceId(), 0, -1L);
                            updateDeviceStatus(cmdItr.getDeviceId(), StatusType.DEVICE_ACTIVE.getStatusId(), State.OFF.getState());
                            updateHomeActivityViews.refreshDataset();
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException that list.remove would cause during
                            // the loop.
                            itr.remove();
                        }
                    }
                }
                // The runnable posts itself again on every run, even when the list is empty, so
                // the check keeps repeating every second.
                mqttCommandHandler.postDelayed(this, 1000);
            }
        };
        mqttCommandHandler.postDelayed(mqttCommandSendingRunnable, 1000);
    }

    /**
     * Looks the device up by id and writes the status through the repository.
     */
    private static void updateDeviceStatus(int deviceId, int statusId, int status) {
        DeviceRepository deviceRepository = new DeviceRepository();
        Device device = deviceRepository.getDevice(deviceId);
        deviceRepository.insertOrUpdateDeviceStatus(device, statusId, status);
    }

    /**
     * When Bluetooth is not connected it shows the request dialog and returns false; the context
     * must be an Activity because of the cast.
     */
    public static boolean isBluetoothTurnedOn(Context context) {
        boolean isBluetoothTurnedOn = false;
        if (!SmartHomeLiteBase.isBluetoothConnected()) {
            CustomLog.print("bluetooth dialog isbleon");
            CommonDialogs.showRequestBluetoothDialog((Activity) context);

        } else {
            isBluetoothTurnedOn = true;
        }
        return isBluetoothTurnedOn;
    }

    /**
     * Puts back the same values the initializer set for "00"-"02" and their unpadded keys "0"-"2";
     * the "03" and "3" entries are not touched here.
     */
    public static void initiateVersionAndDirectionMap() {
        versionAndDirectionByteMap.put(HARDWARE_VERSION_ZERO, VERSION_AND_DIRECTION_BYTE_VERSION_ZERO);
        versionAndDirectionByteMap.put(HARDWARE_VERSION_ONE, VERSION_AND_DIRECTION_BYTE_VERSION_ONE);
        versionAndDirectionByteMap.put(HARDWARE_VERSION_TWO, 17);
        versionAndDirectionByteMap.put(String.valueOf(stringToInt(HARDWARE_VERSION_ZERO)), VERSION_AND_DIRECTION_BYTE_VERSION_ZERO);
        versionAndDirectionByteMap.put(String.valueOf(stringToInt(HARDWARE_VERSION_ONE)), VERSION_AND_DIRECTION_BYTE_VERSION_ONE);
        versionAndDirectionByteMap.put(String.valueOf(stringToInt(HARDWARE_VERSION_TWO)), 17);

    }

    /**
     * The title is a string resource id; the header views are found inside the R.id.include layout
     * and kept in the static fields, and the back button is enabled if it was disabled.
     */
    public static void setTitleAndEnableElement(HomeActivity homeActivity, int title) {
        View layout = homeActivity.findViewById(R.id.include);
        activitynametv = (TextView) layout.findViewById(R.id.activityNametv);
        activitynametv.setText(title);
        backButton = (ImageView) layout.findViewById(R.id.backButton);
        backButton.setImageResource(R.mipmap.up_icon);
        if (!backButton.isEnabled()) {
            backButton.setEnabled(true);
        }
    }

    /**
     * Keeps only the listed keys, removing the rest through the keys iterator: {a, b, c} with [a]
     * leaves {a}. The object passed in is the one returned.
     */
    public static JSONObject keepProperty(JSONObject object, ArrayList<String> properties) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!properties.contains(key)) {
                keys.remove();
            }
        }
        return object;
    }

    /**
     * Opposite of keepProperty: {a, b, c} with [a] leaves {b, c}, again returning the same object.
     */
    public static JSONObject removeProperty(JSONObject object, ArrayList<String> properties) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (properties.contains(key)) {
                keys.remove();
            }
        }
        return object;
    }

    /**
     * Success is ignored; failure and error both show the same toast, so the context must stay
     * valid until the response arrives.
     */
    public static void sendDeviceRemovedApi(final Context context, Device device) {
        SendToServer apiRequest = DataSendingRequestGenerator.getDeviceRemovedRequest(context, device, new VolleyResponseActions() {


            @Override
            public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {

            }

            @Override
            public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                CustomToast toast = new CustomToast(context);
                toast.showToast("Sorry", "Could not connect to server ", 0);
            }

            @Override
            public void onApiCallError(int reqId, VolleyError error) {
                CustomToast toast = new CustomToast(context);
                toast.showToast("Sorry", "Could not connect to server ", 0);
            }
        }, 1);
        apiRequest.sendToServer();

    }

    /**
     * Splits a value in 0-65535 into high and low bytes: 32769 gives [128, 1] (32769 >> 8 = 128,
     * 32769 & 0xFF = 1).
     */
    public static int[] convertIntToTwoBytes(int data) {
        int[] byteData = new int[2];
        byteData[0] = data >> 8;
        byteData[1] = (data & 0x00FF);
        return byteData;
    }

    /**
     * The 0xFF masks undo Java's sign extension of bytes, so (byte) 0x80 and 0x01 give 128 * 256 +
     * 1 = 32769, matching convertIntToTwoBytes.
     */
    public static int convertTwoBytesToInt(byte firstByte, byte secondByte) {
        int data = (firstByte & 0x00FF) * 256 + (secondByte & 0x00FF);
        return data;
    }

    public static void sendPowerConsumptionCommand(Device device) {
        // Builds the command for the device's firmware version and sends it by device id through
        // MeshCommandSender.
        int[][] cmd = {PowerConsumptionApi.getPowerConsumptionCommandForFirstThreeChannels(device.getFirmwareVersion())};
        MeshCommandSender.sendCommand(device.getDeviceId(), cmd[0], true);
    }

    /**
     * Rounds to two decimals by formatting and parsing back. DecimalFormat uses US symbols, so the
     * decimal separator is always a dot whatever the default locale, and Double.valueOf can parse
     * the text.
     */
    public static Double convertDoubleTo2DecimalPoints(double d) {
        // "##.00" always prints two decimals and has no grouping separators: 3.14159 gives "3.14",
        // and 0.456 gives ".46", which Double.valueOf still parses as 0.46.
        DecimalFormat f = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(f.format(d));
    }

    /**
     * CommonDialogs.showDialog returns [yes view, no view, dialog] in that order; the context must
     * be a HomeActivity because the confirm handler casts it.
     */
    public static void showDialogAfterDeletingDeviceWhenItIsNotAvailable(final Context context, final Device device) {
        List<Object> dialogArray = CommonDialogs.showDialog(context, "Are you sure?", "The device you are trying to delete is not active", "Delete Anyway", "Cancel");
        final Dialog dialog = (Dialog) dialogArray.get(2);
        TextView yes = (TextView) dialogArray.get(0);
        TextView no = (TextView) dialogArray.get(1);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity homeActivity = (HomeActivity) context;
                DeviceRepository deviceRepository = new DeviceRepository();
                // On confirm the device is marked deleted first, router or gateway devices also
                // clear router info and MQTT, then HomeActivity is told using its static
                // deletedDevicePosition and the server is notified.
                deviceRepository.updateIsDeviceDeleted(device);
                if (device.getDeviceType() == DeviceType.ROUTER.getDeviceType() || device.getDeviceType() == DeviceType.SMART_GATEWAY.getDeviceType()) {
                    resetRouterInfo(homeActivity, device.getDeviceId());
                }
                homeActivity.deviceRemoved.deviceRemoved(true, HomeActivity.deletedDevicePosition, device);
                sendDeviceRemovedApi(homeActivity, device);
                dialog.dismiss();

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs as soon as the dialog is shown, before the user answers; the handlers use the
        // captured device parameter, not this static field.
        HomeActivity.deletingDevice = null;
    }

    /**
     * putInt writes big-endian, so the highest byte becomes the first octet: 0x01020304 gives
     * octets 1, 2, 3 and 4 in that order.
     */
    public static String convertIntToIp(int intRepresentation) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(intRepresentation);
        byte[] b = buffer.array();
        InetAddress inetAddressRestored = null;
        try {
            inetAddressRestored = InetAddress.getByAddress(b);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        String ip = inetAddressRestored.getHostAddress();
        CustomLog.print("converted ip " + ip);
        return ip;
    }

    /**
     * Reverse of convertIntToIp: the four address bytes are read big-endian into one int; a dotted
     * literal is parsed directly, while a host name may be looked up via DNS.
     */
    public static int convertIpToInt(String IPString) {
        InetAddress i = null;
        try {
            i = InetAddress.getByName(IPString);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        int intRepresentation = ByteBuffer.wrap(i.getAddress()).getInt();
        CustomLog.print("converted ip " + intRepresentation);
        return intRepresentation;
    }

    /**
     * With a default router, topics use that router's MAC for every device; otherwise the device's
     * own MAC is used.
     */
    public static String getMacForPubSubTopic(String macAddress) {
        return LoggedInUser.isDefaultRouterExist ?
                new BrokerRepository().getRouterInfoOfDefaultHome().getRouterMacAddress() : macAddress;
    }

    /**
     * Fills the "mac" placeholder first, then replaces "strId" with the device id in hex, and
     * subscribes to both the command topic and the status topic.
     */
    public static void subscribeToEspTopics(Device device, Context context) {
        String mac = CommonTask.getMacForPubSubTopic(device.getMacAddress());
        String topic = CommonTask.TOPIC_ESP_AC_COMMAND_COMMON.replace("mac", mac).replace("strId", NumberConverter.int2Hex(device.getDeviceId()));
        ConnectivityManager.getInstance().subscribe(context, topic);
        topic = CommonTask.TOPIC_ESP_AC_STATUS_COMMON.replace("mac", mac).replace("strId", NumberConverter.int2Hex(device.getDeviceId()));
        ConnectivityManager.getInstance().subscribe(context, topic);
    }

}
