/*
 * Base activity that tracks the Bluetooth adapter and reacts to its state. A receiver registered
 * in onCreate and unregistered in onDestroy sends each adapter state change to
 * checkBluetoothConnection, which also runs once at startup. An OFF state clears the static
 * Bluetooth and bridge flags, asks the user to enable Bluetooth and sets the mesh state to
 * "disconnected". An ON state sets it to "connecting" and checks location settings. Separately,
 * runAlertDialogInTimer starts a 16-second timer whose check is posted to the main thread and
 * builds a retry/cancel dialog when neither the mesh nor MQTT reports a connection.
 */
package com.solleria.greenhouse.applicationbase;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.ConnectionObserverManager;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.MeshMode;
import com.solleria.greenhouse.mesh.BridgeConnector;

import java.util.Timer;
import java.util.TimerTask;

public class SmartHomeLiteBase extends AppCompatActivity {
    /**
     * Static, so one observer manager is shared by every activity built on this base.
     */
    public static ConnectionObserverManager connectionObserverManager = new ConnectionObserverManager();
    public View view;
    public static final int REQUEST_BT_RESULT_CODE = 3;
    /**
     * Read once when the class loads; isBluetoothConnected and both state checks query this same
     * adapter.
     */
    public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set only by checkBluetoothConnection: true on STATE_ON, false on STATE_OFF. Any other state
     * leaves it unchanged.
     */
    public static boolean isBluetoothOn = false;
    /**
     * True between onStart and onStop.
     */
    boolean activityVisible = false;
    public static Timer timer;
    /**
     * Created on the thread that builds the activity, the main thread, so runnables posted here
     * can touch views. The Timer thread cannot.
     */
    final Handler myHandler = new Handler();
    /**
     * Once onStop sets this, showAlertDialog builds no further dialogs for this instance.
     */
    private boolean isAppBeingClosed = false;
    /**
     * Stops myRunnable from building a second dialog within one timer cycle. runAlertDialogInTimer
     * clears it.
     */
    private boolean isDialogShowing = false;
    Dialog alertDialog;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, filter);

        // Maps the current adapter state to ON or OFF so startup goes through the same switch as
        // the broadcasts.
        int bluetoothState = (mBluetoothAdapter.isEnabled())? BluetoothAdapter.STATE_ON :BluetoothAdapter.STATE_OFF;
        checkBluetoothConnection(this,bluetoothState);
    }

    /**
     * Subclasses call this to opt in. A change to the "connection" key triggers the BLE mode and a
     * change to "mqtt_connection" triggers the WIFI mode. The listener is kept in a field because
     * SharedPreferences holds its listeners only weakly.
     */
    protected void initSharedPreferenceListener(){
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                if (key.equals("connection")) {
                    connectionObserverManager.performActionForConnection(MeshMode.BLE.getMode());
                } else if (key.equals("mqtt_connection")) {
                    connectionObserverManager.performActionForConnection(MeshMode.WIFI.getMode());
                }
            }
        };

        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes any pending scanTimeout so it does not keep re-posting while the activity is
        // paused.
        mHandler.removeCallbacks(scanTimeout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityVisible = true;

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        activityVisible = false;
        this.isAppBeingClosed = true;
        // Dismissing here keeps a dialog from outliving the stopped activity's window.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // preferences stays null unless initSharedPreferenceListener ran, so unregistering is
        // skipped in that case.
        if(preferences != null){
            preferences.unregisterOnSharedPreferenceChangeListener(listener);
        }

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Runs on the main thread. It calls showAlertDialog only if no dialog was built this cycle,
     * the mesh preference is not "connected" and MQTT is not connected.
     */
    final Runnable myRunnable = new Runnable()
    {
        public void run()
        {

            {
                if (!isDialogShowing
                        && !CommonTask.getMeshSharedPrefValue(SmartHomeLiteBase.this).equals("connected") && !ConnectivityManager.isMqttConnected) {
                    showAlertDialog();
                    isDialogShowing = true;
                }
            }
        }
    };

    /**
     * Clears isDialogShowing and stores a new Timer in the static field. That timer fires once
     * after 16000 ms.
     */
    public void runAlertDialogInTimer() {

        isDialogShowing = false;
        long delayInMillis = 16000L;

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override

            public void run() {
                // Runs on the Timer's background thread, so the check is handed to myHandler.
                showAlertDialogInRunnable();
            }
        }, delayInMillis);
    }

    private void showAlertDialogInRunnable()
    {
        myHandler.post(myRunnable);
    }
    /**
     * Each build calls runAlertDialogInTimer again, so checks repeat every 16 s until Cancel stops
     * the timer or onStop sets isAppBeingClosed.
     */
    private void showAlertDialog()
    {
        if (!isAppBeingClosed)
        {

            alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.dialog_layout);
            TextView alertMessage = (TextView) alertDialog.findViewById(R.id.title_tv);
            TextView retry = (TextView) alertDialog.findViewById(R.id.retry_tv);
            TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel_tv);
            alertMessage.setText(R.string.no_device_found_for_bridge_connection);

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling the timer ends the repeating 16-second checks.
                    timer.cancel();
                    alertDialog.dismiss();
                    // The state is downgraded only if the mesh did not connect in the meantime.
                    if (!CommonTask.getMeshSharedPrefValue(SmartHomeLiteBase.this).equals("connected")) {
                        CommonTask.changeMeshState(SmartHomeLiteBase.this, "disconnected");
                    }

                }
            });

            retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Retry restarts a fresh 16-second cycle.
                    runAlertDialogInTimer();

                }
            });

            runAlertDialogInTimer();
        }
    }

    private void checkBluetoothConnection(Context context, int state)
    {



        // Intermediate states such as turning on or off, and ERROR, fall to default and change
        // nothing.
        switch (state)
        {
            case BluetoothAdapter.STATE_OFF:
                isBluetoothOn = false;
                BridgeConnector.isBridgeConnected = false;
                CustomLog.print("bluetooth dialog state change");
                // Uses this activity rather than the context parameter because
                // startActivityForResult needs an Activity.
                CommonDialogs.showRequestBluetoothDialog(this);
                CommonTask.changeMeshState(context, "disconnected");
                break;

            case BluetoothAdapter.STATE_ON:
                isBluetoothOn = true;
                CommonTask.changeMeshState(context, "connecting");
                CommonDialogs.displayLocationSettingsRequest(context);

                break;

            default:
                // do nothing
                break;
        }

    }
    private Handler mHandler = new Handler();
    private long mScanPeriodMillis = 5000L;
    /**
     * Once posted, it re-checks the adapter and re-posts itself every 5000 ms until onPause
     * removes it.
     */
    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {

            int iBluetoothState=(mBluetoothAdapter.isEnabled())? BluetoothAdapter.STATE_ON :BluetoothAdapter.STATE_OFF;
            checkBluetoothConnection(getApplicationContext(),iBluetoothState);
            mHandler.postDelayed(scanTimeout, mScanPeriodMillis);
        }
    };


    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // ERROR is the fallback when the extra is absent, so such broadcasts reach the
                // default branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);


                checkBluetoothConnection(context,state);
            }
        }
    };

    /**
     * finishAffinity closes this task's activities, then System.exit ends the process.
     */
    public void finishApplication()
    {
        finishAffinity();
        System.exit(0);
    }


    public static boolean isBluetoothConnected()
    {
        return mBluetoothAdapter.isEnabled();
    }
}
