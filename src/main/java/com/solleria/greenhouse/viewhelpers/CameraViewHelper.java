/*
 * Connects a DVR channel spinner, its previous and next buttons, swipe-to-refresh and a settings
 * dialog to a DvrController. Each login goes through loginAndListChannels, which stores the config
 * in cameraConfig, re-initialises the controller and rebuilds the spinner's adapter from the
 * channel count. The spinner's selection listener then streams the chosen channel. Saving the
 * dialog writes the config to CameraRepository as unsynced, sends it to the server with this
 * helper as the response handler, and logs in again with it. A successful reply marks the config
 * held in cameraConfig as synced.
 */
package com.solleria.greenhouse.viewhelpers;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.dvr.DvrController;
import com.solleria.greenhouse.entities.database.CameraConfig;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.CameraRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the DVR live view: logs in with the stored camera config, lists the DVR's channels in
 * the spinner and streams the selected one; the settings dialog saves a new config, sends it to
 * the server and logs in again.
 */
public class CameraViewHelper implements VolleyResponseActions {

    /**
     * Request id sent with the config upload and checked in onApiCallSuccess; the failure and
     * error callbacks ignore the id.
     */
    private static final int CAMERA_CONFIG_REQUEST_ID = 1;
    /**
     * The DVR numbers its analog channels from 1, so spinner position 0 is channel 1.
     */
    private static final int FIRST_CHANNEL = 1;

    private Context context;
    private Spinner dvrChannelSpinner;
    private DvrController dvrController;
    private CameraRepository cameraRepository = new CameraRepository();
    /**
     * The config of the latest login attempt; it prefills the settings dialog and is what
     * onApiCallSuccess marks synced.
     */
    private CameraConfig cameraConfig;

    public CameraViewHelper(Context context, Spinner dvrChannelSpinner, DvrController dvrController) {
        this.context = context;
        this.dvrChannelSpinner = dvrChannelSpinner;
        this.dvrController = dvrController;
        // Logs in at once with the stored config, so the controller and spinner must already be
        // usable when the helper is built.
        loginAndListChannels(cameraRepository.getCameraConfig());
    }

    /**
     * Stops any stream, logs in with the config (only when it has an IP) and fills the spinner with
     * the DVR's channels; selecting the first starts its stream.
     */
    private void loginAndListChannels(CameraConfig config) {
        cameraConfig = config;
        dvrController.releaseVideoProperties();
        dvrController.initCameraConfig(config);

        List<String> channels = new ArrayList<>();
        // When login fails the list stays empty, so the spinner gets an empty adapter and no
        // channel is started.
        if (dvrController.isSuccessfullyLoggedIn()) {
            for (int i = 0; i < dvrController.getTotalChannelCount(); i++) {
                // Labels are 1-based: with four channels the spinner shows Camera 1 to Camera 4 at
                // positions 0 to 3.
                channels.add("Camera " + (FIRST_CHANNEL + i));
            }
        }
        ArrayAdapter<String> channelAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, channels);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting a non-empty adapter makes the spinner select position 0, and its item-selected
        // listener starts that channel's stream.
        dvrChannelSpinner.setAdapter(channelAdapter);
    }

    public SwipeRefreshLayout.OnRefreshListener getOnSwipeRefreshListener(final SwipeRefreshLayout swipeRefreshLayout) {
        return new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-reads the config from the repository rather than reusing cameraConfig, then
                // clears the refresh indicator once the re-login call has returned.
                loginAndListChannels(cameraRepository.getCameraConfig());
                swipeRefreshLayout.setRefreshing(false);
            }
        };
    }

    public AdapterView.OnItemSelectedListener getDvrChannelItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dvrController.releaseVideoProperties();
                // Position maps back to a channel number by adding FIRST_CHANNEL, so position 2
                // streams channel 3.
                dvrController.startStreaming(FIRST_CHANNEL + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected only the release runs, so no channel is started.
                dvrController.releaseVideoProperties();
            }
        };
    }

    public View.OnClickListener getNextButtonOnclickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection the position is -1, so Next selects position 0 if the list has
                // items; at position 3 of 4 items the click does nothing.
                int position = dvrChannelSpinner.getSelectedItemPosition();
                if (position + 1 < dvrChannelSpinner.getCount()) {
                    dvrChannelSpinner.setSelection(position + 1);
                }
            }
        };
    }

    public View.OnClickListener getPreviousButtonOnclickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = dvrChannelSpinner.getSelectedItemPosition();
                // Previous stops at position 0 and does nothing when nothing is selected (-1).
                if (position > 0) {
                    dvrChannelSpinner.setSelection(position - 1);
                }
            }
        };
    }

    public View.OnClickListener getCameraConfigOnclickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Element 0 of the returned list is the save button and element 1 the dialog, cast
                // in that order.
                List<Object> dialogParams = CommonDialogs.inflateCameraConfigAddDialog(context);
                TextView saveBtn = (TextView) dialogParams.get(0);
                final Dialog dialog = (Dialog) dialogParams.get(1);

                // The dialog opens with the stored settings.
                ((EditText) dialog.findViewById(R.id.ip)).setText(cameraConfig.getIp());
                ((EditText) dialog.findViewById(R.id.port)).setText(cameraConfig.getPort() == 0 ? "" : String.valueOf(cameraConfig.getPort()));
                ((EditText) dialog.findViewById(R.id.etUserName)).setText(cameraConfig.getUserName());
                ((EditText) dialog.findViewById(R.id.etPassword)).setText(cameraConfig.getPassword());

                // A stored port of 0 prefills an empty field, which the save handler rejects, so a
                // port must be typed before the first save.
                saveBtn.setOnClickListener(getSaveCameraConfigOnclickListener(dialog));
            }
        };
    }

    private View.OnClickListener getSaveCameraConfigOnclickListener(final Dialog dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IP, port and user name are trimmed; the password is kept exactly as typed,
                // spaces included.
                String ip = ((EditText) dialog.findViewById(R.id.ip)).getText().toString().trim();
                String port = ((EditText) dialog.findViewById(R.id.port)).getText().toString().trim();
                String userName = ((EditText) dialog.findViewById(R.id.etUserName)).getText().toString().trim();
                String password = ((EditText) dialog.findViewById(R.id.etPassword)).getText().toString();

                // Validation stops before anything is stored: an empty IP or a port that does not
                // parse as an int (empty, letters, beyond int range) shows a toast and leaves the
                // dialog open.
                if (ip.length() == 0) {
                    CustomToast.makeText(context, "Please enter the DVR IP address", Toast.LENGTH_SHORT).show();
                    return;
                }
                int portNumber;
                try {
                    portNumber = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    CustomToast.makeText(context, "Please enter a valid port", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The stored config is read back, its fields overwritten and tied to the logged-in
                // user's home before saving.
                CameraConfig config = cameraRepository.getCameraConfig();
                config.setIp(ip);
                config.setPort(portNumber);
                config.setUserName(userName);
                config.setPassword(password);
                config.setHome(LoggedInUser.userHomeLink.getHome());
                // Unsynced until the server accepts it.
                config.setIsSynced(false);
                // Saved before the upload so the new settings persist even if the server is
                // unreachable; the record then stays unsynced.
                cameraRepository.saveCameraConfig(config);
                dialog.dismiss();

                // The upload carries this helper as response handler and CAMERA_CONFIG_REQUEST_ID,
                // so its success lands in onApiCallSuccess.
                DataSendingRequestGenerator.getCameraConfigDataSendingRequest(context, config, CameraViewHelper.this, CAMERA_CONFIG_REQUEST_ID).sendToServer();

                // The re-login uses the new config without waiting for the server's reply, and
                // sets cameraConfig to it.
                loginAndListChannels(config);
                if (!dvrController.isSuccessfullyLoggedIn()) {
                    CustomToast.makeText(context, "Could not log in to the DVR", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
        // Only the config upload's reply marks a config synced; it marks whatever cameraConfig
        // holds when the reply arrives and saves it again.
        if (reqId == CAMERA_CONFIG_REQUEST_ID) {
            cameraConfig.setIsSynced(true);
            cameraRepository.saveCameraConfig(cameraConfig);
        }
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
        // A failed or erroring upload only shows a toast; the config stays saved as unsynced.
        new CustomToast(context).showToast("Sorry", "Could not connect to server", Toast.LENGTH_SHORT);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError error) {
        new CustomToast(context).showToast("Sorry", "Could not connect to server", Toast.LENGTH_SHORT);
    }
}
