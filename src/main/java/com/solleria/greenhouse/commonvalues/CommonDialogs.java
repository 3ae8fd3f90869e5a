/*
 * Static factories for the app's dialogs and progress dialogs, plus requests to enable Bluetooth
 * and location. Most custom-layout helpers return a List<Object> whose views come in a fixed order
 * with the Dialog itself last, so callers read items by index, cast them and attach their own
 * click listeners. Some helpers show the dialog before returning and others leave show() to the
 * caller. displayLocationSettingsRequest uses Play services to check location settings and can
 * launch the system resolution dialog.
 */
package com.solleria.greenhouse.commonvalues;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.mesh.MeshObjectInstances;

import java.util.ArrayList;
import java.util.List;

public class CommonDialogs
{
    /**
     * Renders the title in bold, then a blank line, then the message as HTML. It shows the dialog
     * and returns [yes view (retry_tv), no view (cancel_tv), dialog]. Neither button has a
     * listener here, so the caller must add them.
     */
    public static List<Object> showDialog(Context context, String title, String message, String YesButtonText, String NoButtonText) {



        Dialog alertDialog;

        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_layout);
        String finalText = "<b>" + title + "</b><br/><br/>" + message;
        TextView tvMessaage = (TextView) alertDialog.findViewById(R.id.title_tv);
        tvMessaage.setText(Html.fromHtml(finalText));
        TextView retry = (TextView) alertDialog.findViewById(R.id.retry_tv);
        retry.setText(YesButtonText);
        TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel_tv);
        cancel.setText(NoButtonText);

        alertDialog.show();

        List<Object> editTexts = new ArrayList<>();
        editTexts.add(retry);
        editTexts.add(cancel);
        editTexts.add(alertDialog);

        return editTexts;
    }

    /**
     * Returns [cancel_tv labelled with retryButtonText, test_tv, retry_tv labelled with
     * okButtonText, dialog]. The dialog is not shown yet. It cannot be dismissed by back or an
     * outside touch, so only button handlers the caller adds can close it.
     */
    public static List<Object> showDialog(Context context, String retryButtonText, String testButtonText, String okButtonText)
    {
        Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.ac_test_dialog_layout);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        TextView retry = (TextView) alertDialog.findViewById(R.id.cancel_tv);
        retry.setText(retryButtonText);
        TextView test = (TextView) alertDialog.findViewById(R.id.test_tv);
        test.setText(testButtonText);
        TextView ok = (TextView) alertDialog.findViewById(R.id.retry_tv);
        ok.setText(okButtonText);

        List<Object> editTexts = new ArrayList<>();
        editTexts.add(retry);
        editTexts.add(test);
        editTexts.add(ok);
        editTexts.add(alertDialog);

        return editTexts;
    }

    /**
     * Passing null gets a default listener that just cancels the dialog. The single button uses
     * the negative slot and the dialog is not cancelable.
     */
    public static void showMessage(Context context, String message, String okButtonText,
                                   DialogInterface.OnClickListener onClickListener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(onClickListener==null)
        {
            onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                    dialog.cancel();
                }
            };
        }

        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(okButtonText, onClickListener);

        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Shown before returning. Returns [device ListView, retry button, cancel button, dialog].
     * Cancel is already wired to dismiss and set the mesh state to "connecting", while retry is
     * left to the caller.
     */
    public static List<Object> showOtaScanResultDialog(final Context context, String title)
    {
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.ota_list_layout);
        alertDialog.setCancelable(false);
        alertDialog.show();

        ListView bleDeviceList = (ListView) alertDialog.findViewById(R.id.ble_device_list);

        TextView    titleTv = (TextView) alertDialog.findViewById(R.id.title);
        Button      retryBtn = (Button) alertDialog.findViewById(R.id.retry_btn);
        Button    cancelBtn = (Button) alertDialog.findViewById(R.id.cancel_btn);

        // customize UI
        titleTv.setText(title);

        List<Object> dialogParams = new ArrayList<>();
        dialogParams.add(bleDeviceList);
        dialogParams.add(retryBtn);
        dialogParams.add(cancelBtn);
        dialogParams.add(alertDialog);

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                CommonTask.changeMeshState(context, "connecting");
            }
        });
        return dialogParams;
    }

    /**
     * Prefills the editable title_tv with title, shows the dialog and returns [add button,
     * dialog]. The caller reads the EditText through the dialog.
     */
    public static List<Object>  inflateAddDialog(Context context, String title)
    {
        Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.add_room_layout);
        TextView tvAddBtn = (TextView) alertDialog.findViewById(R.id.add_action_button);
        EditText homeTitle = (EditText) alertDialog.findViewById(R.id.title_tv);
        homeTitle.setText(title);

        alertDialog.show();

        List<Object> dialogParams = new ArrayList<>();
        dialogParams.add(tvAddBtn);
        dialogParams.add(alertDialog);

        return dialogParams;
    }
    /**
     * Shows the camera configuration layout and returns [save button, dialog].
     */
    public static List<Object>  inflateCameraConfigAddDialog(Context context)
    {
        Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.camera_configuration_layout);
        TextView tvSaveBtn = (TextView) alertDialog.findViewById(R.id.save_camera_config);

        alertDialog.show();
        List<Object> dialogParams = new ArrayList<>();
        dialogParams.add(tvSaveBtn);
        dialogParams.add(alertDialog);

        return dialogParams;
    }

    /**
     * Both buttons get the same listener, so it must tell Yes from No by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void ShowConfirmationDialogue(Context context, String Message, final DialogInterface.OnClickListener showLogOutEvent){
        // Create a logout dialogue
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Smart Home Lite")
                .setMessage(Message)
                .setPositiveButton("Yes", showLogOutEvent)
                .setNegativeButton("No", showLogOutEvent);

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The static HomeActivity flag makes later calls do nothing until something clears it. The
     * user's answer comes back to the activity's onActivityResult with REQUEST_BT_RESULT_CODE.
     */
    public static void showRequestBluetoothDialog(Activity context)
    {
        if (!HomeActivity.isBluetoothDialogShowing)
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, SmartHomeLiteBase.REQUEST_BT_RESULT_CODE);
            HomeActivity.isBluetoothDialogShowing=true;
        }
    }
    /**
     * Opens the location settings screen only when the GPS provider is off. It uses the same
     * request code as the Bluetooth request.
     */
    public static void showRequestLocationDialog(Activity context)
    {
        final LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            Intent enableBtIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivityForResult(enableBtIntent, SmartHomeLiteBase.REQUEST_BT_RESULT_CODE);

        }
    }

    public static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Does nothing below API 23. On newer versions it asks Play services whether a low-power
     * request (10 s interval, 5 s fastest) is satisfied, with setAlwaysShow so the user is always
     * prompted. On RESOLUTION_REQUIRED it launches the system dialog, whose result comes back with
     * REQUEST_CHECK_SETTINGS. That path casts context to HomeActivity, so callers on it must pass
     * that activity.
     */
    public static void displayLocationSettingsRequest( final Context context) {

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            locationRequest.setInterval(10000L);
            locationRequest.setFastestInterval(5000L);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            Log.i("ContentValues", "All location settings are satisfied.");
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            Log.i("ContentValues", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                            try {
                                status.startResolutionForResult((HomeActivity) context, REQUEST_CHECK_SETTINGS);
                                CustomLog.print("gaga ");
                            } catch (IntentSender.SendIntentException e) {
                                Log.i("ContentValues", "PendingIntent unable to execute request.");
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Log.i("ContentValues", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                            break;
                    }
                }
            });
        }
    }

    /**
     * A non-cancelable progress dialog in the transparent theme. It is not shown here.
     */
    public static ProgressDialog getApiCallProgressDialog(Context context)
    {

        ProgressDialog progressDialog = new ProgressDialog(context, R.style.TransparentDialogTheme);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public static ProgressDialog getAssociationProgress(String message,String title,Context con){

        ProgressDialog mProgress = new ProgressDialog(con);
        mProgress.setTitle(title);
        mProgress.setMessage(message);

        // Titles equal to "Adding your Device" or starting with "Configuring" get a determinate 0
        // to 100 horizontal bar. For example "Configuring Lights" gets the bar and "Connecting"
        // gets an indeterminate spinner.
        if (title.equals("Adding your Device") || title.startsWith("Configuring"))
        {
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setProgress(0);
            mProgress.setMax(100);
            mProgress.setIndeterminate(false);
        } else {
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

        // With setCancelable(false) the back button no longer cancels, so this listener runs only
        // when code calls cancel(). It then disconnects the bridge.
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MeshObjectInstances.mService.disconnectBridge();
            }
        });

        return mProgress;
    }

    /**
     * Always an indeterminate spinner. No cancel settings are applied, so the ProgressDialog
     * defaults stay.
     */
    public static ProgressDialog getAcCommandFeedbackProgress(String message,String title,Context con){

        ProgressDialog mProgress = new ProgressDialog(con);
        mProgress.setTitle(title);
        mProgress.setMessage(message);

            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setIndeterminate(true);

        return mProgress;
    }

    /**
     * Built but not shown, with no buttons and not cancelable, so the caller must show and dismiss
     * it.
     */
    public static AlertDialog getAlertDialog(Context context,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false);
        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Fills the sp_event spinner from populateSpinnerItems, shows the dialog and returns [add
     * button, dialog].
     */
    public static List<Object>  inflateProfileAddDialog(Context context)
    {
        Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.add_profile_layout);
        TextView tvAddBtn = (TextView) alertDialog.findViewById(R.id.add_action_button);
        Spinner spinner = (Spinner) alertDialog.findViewById(R.id.sp_event);

        ArrayAdapter<String> spinnerAdapter = populateSpinnerItems(context);

        spinner.setAdapter(spinnerAdapter);
        alertDialog.show();

        List<Object> dialogParams = new ArrayList<>();
        dialogParams.add(tvAddBtn);
        dialogParams.add(alertDialog);

        return dialogParams;
    }

    public static ArrayAdapter populateSpinnerItems(Context context)
    {
        // Spinner Drop down elements
        List<String> eventName = new ArrayList<String>();
        // Index 0 is a placeholder, so callers treat a selection at position 0 as no event chosen.
        eventName.add("Select event");
        eventName.add("Inbound event");
        eventName.add("Outbound event");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.spinner_text, eventName);
        return dataAdapter;
    }
}
