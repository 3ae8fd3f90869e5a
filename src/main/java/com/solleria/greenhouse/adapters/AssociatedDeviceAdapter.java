/*
 * A RecyclerView adapter that lists a home's associated devices, one row each with an editable
 * title, a type icon and edit, delete and settings buttons. Binding colours each title red or
 * black from the device's sync state and hides buttons for users who are not home admins. Renaming
 * runs through adapter-wide state (cnt, pos, et, editTemp) shared by every row, so only one title
 * is edited at a time; a rename confirmed with the edit button is saved locally and then sent to
 * the server. Delete branches on device type, and settings either opens the light controller
 * fragment or sends a status command and polls the database before opening channel configuration.
 */
package com.solleria.greenhouse.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.LoadStatusApi;
import com.solleria.greenhouse.api.PingApi;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.dialogs.Delete;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.DevicesInLC;
import com.solleria.greenhouse.entities.database.Mode;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.enums.CurrentLoadStatusType;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment;
import com.solleria.greenhouse.fragments.lightsensorcontroller.ControllerFragment;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.mesh.BridgeConnector;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.DevicesInLCRepository;
import com.solleria.greenhouse.repositories.ModeRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssociatedDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an immutable empty list and is replaced by the caller's list in the constructor;
     * addItem, removeAt and the delete handler change that list in place, so it must be mutable.
     */
    List<Device> data = Collections.emptyList();
    /**
     * Overwritten on every bind, so it only refers to the row being bound during onBindViewHolder.
     */
    Device currentAssociatedDevice;
    Context context;
    Resources resources;
    /**
     * Adapter position of the row last put into edit mode; -1 means no row has entered edit mode
     * yet.
     */
    int pos = -1;
    /**
     * This holds the reference to the parent activity of the {@link AssociatedDeviceAdapter}
     */
    private HomeActivity parentActivity;
    /**
     * Repository used to read and update devices
     */
    private DeviceRepository deviceRepository = new DeviceRepository();
    /**
     * This holds the editable textView from which the cursor pops up when the user touches the edit button
     * This state also holds the {@link EditText} invoked by the user if a previous edit button click was
     * on action
     */
    EditText et;
    /**
     * Set when the user confirms a rename with the edit button; the new title is then sent to the server
     */
    private boolean isRenamed = false;
    /**
     * Counts edit-button clicks across all rows: an odd count enters edit mode and an even count
     * confirms the rename. For example, the first click makes it 1 and opens editing, and the
     * second makes it 2 and confirms.
     */
    private int cnt = 0;

    InputMethodManager imm;
    /**
     * The edit icon of the row last put into edit mode, re-enabled when a different row takes over
     * editing.
     */
    private ImageView editTemp;


    public AssociatedDeviceAdapter(Context context, List<Device> data, Resources r, HomeActivity parentActivity) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.resources = r;
        this.parentActivity = parentActivity;
        // The keyboard manager comes from the parent activity and is used to show and hide the
        // soft input while titles are edited.
        this.imm = (InputMethodManager) this.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.associated_device_custom_row, parent, false);
        // Forces left-to-right layout so the title, icon and buttons keep the same positions in
        // every locale.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        this.currentAssociatedDevice = data.get(position);
        /* Setting up device title */
        itemHolder.title.setText(currentAssociatedDevice.getDeviceTitle());
        // Red marks an unsynced device and black a synced one; the checks below may overwrite this
        // colour for some device types.
        setTextColor(itemHolder, currentAssociatedDevice.isSynced());

        /* Setting up device image icon from "device type" information */
        int deviceType = this.currentAssociatedDevice.getDeviceType();
        // The icon resource is looked up in a map keyed by the numeric device type.
        itemHolder.icon.setImageResource(DeviceType.deviceTypeImageMap.get(deviceType));

        if (deviceType == DeviceType.SMART_SWITCH_6G.getDeviceType()) {
            itemHolder.settings.setVisibility(View.VISIBLE);
            // A six-channel switch counts as synced only when all its channels are synced, so this
            // replaces the colour set from the device flag.
            setTextColor(itemHolder, currentAssociatedDevice.isAllChannelsSynced());
        } else {
            itemHolder.settings.setVisibility(View.INVISIBLE);
        }

        if (deviceType == DeviceType.SMART_GATEWAY.getDeviceType()) {
            // A gateway row takes its sync colour from the default home's router info instead of
            // the device, and turns cyan while no local broker IP is stored.
            RouterInfo routerInfo = new BrokerRepository().getRouterInfoOfDefaultHome();
            setTextColor(itemHolder, routerInfo.isSynced());
            if (routerInfo.getLocalBrokerIp() == null) {
                itemHolder.layout.setBackgroundColor(Color.CYAN);
            } else {
                itemHolder.layout.setBackgroundColor(Color.WHITE);
            }
        }

        // Non-admin users lose delete and edit, and the six-channel switch also loses settings;
        // the CommonTask helper receives INVISIBLE for each button.
        if (!LoggedInUser.userHomeLink.isAdmin()) {
            CommonTask.setVisibilityIfRouterAndNotAdmin(itemHolder.delete, View.INVISIBLE);
            CommonTask.setVisibilityIfRouterAndNotAdmin(itemHolder.edit, View.INVISIBLE);
            if (deviceType == DeviceType.SMART_SWITCH_6G.getDeviceType()) {
                CommonTask.setVisibilityIfRouterAndNotAdmin(itemHolder.settings, View.INVISIBLE);
            }
        }
        // Runs after the admin check, so a light controller always shows its settings button, even
        // for non-admins.
        if (deviceType == DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceType()) {
            itemHolder.settings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the title colour only; the title text itself is set in onBindViewHolder.
     */
    private void setTextColor(ItemHolder itemHolder, boolean isSynced) {
        if (!isSynced) {
            itemHolder.title.setTextColor(Color.RED);
        } else {
            itemHolder.title.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one row's views and wires its listeners once, when the holder is created; the
     * listeners read the row's current adapter position when they fire.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        EditText title;
        ImageView icon;
        ImageView edit;
        ImageView delete;
        public ImageView settings;
        RelativeLayout layout;
        /**
         * Counts one-second polls while waiting for the device to report active; it is reset to 0
         * when the twelve-poll limit is reached.
         */
        int redirectToChannelConfigCounter = 0;
        public ItemHolder(View itemView) {
            super(itemView);
            this.title = (EditText) itemView.findViewById(R.id.list_text);
            this.icon = (ImageView) itemView.findViewById(R.id.list_icon);
            this.edit = (ImageView) itemView.findViewById(R.id.edit_icon);
            this.delete = (ImageView) itemView.findViewById(R.id.delete_icon);
            this.settings = (ImageView) itemView.findViewById(R.id.settings_icon);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.custom_row);

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cnt++;
                    if (cnt % 2 == 1) {
                        // When another row is still in edit mode, that row's title is disabled,
                        // its edit icon re-enabled and the keyboard hidden, before this row takes
                        // over.
                        if (getAdapterPosition() != pos && pos != -1) {
                            et.setEnabled(false);
                            et.clearFocus();
                            editTemp.setEnabled(true);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        }

                        // The cursor goes to the end of the existing title, and this row's views
                        // are recorded in pos, et and editTemp so the next click or row switch can
                        // find them.
                        title.setSelection(title.getText().length());
                        title.setEnabled(true);
                        title.requestFocus();
                        imm.showSoftInput(title, 0);
                        pos = getAdapterPosition();
                        et = title;
                        editTemp = edit;
                        edit.setImageResource(R.drawable.edit_device_done_icon);
                    } else {
                        // Marks the confirmation as an edit-button rename so updateDeviceTitle
                        // also sends the new title to the server.
                        isRenamed = true;
                        et.clearFocus();
                        updateDeviceTitle();
                    }
                }
            });
            title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The keyboard's Done action counts as a click on the edit button, so it
                        // follows the same odd/even toggle.
                        edit.callOnClick();
                    }
                    // Returning false leaves the editor action unconsumed, so the framework's
                    // default handling still runs.
                    return false;
                }
            });
            title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus also tries to save the title; an ArrayIndexOutOfBoundsException
                    // raised while saving, such as when the row's position no longer indexes the
                    // list, is ignored.
                    if (!hasFocus) {
                        try {
                            updateDeviceTitle();
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends any open title edit first, so its focus-loss save runs before the
                    // device is deleted.
                    if (et != null) {
                        et.clearFocus();
                    }
                    final Device deviceInfo = data.get(getAdapterPosition());
                    // Wi-Fi AC controllers and light sensors are removed only from local storage
                    // after confirmation. The removal covers sub-devices, statuses, the device,
                    // its DevicesInLC children and its modes, and the parent activity is then told
                    // which position was removed.
                    if (deviceInfo.getDeviceType() == DeviceType.SMART_WIFI_AC_CONTROLLER.getDeviceType() ||
                            deviceInfo.getDeviceType() == DeviceType.SMART_WIFI_LIGHT_SENSOR.getDeviceType()) {
                        List<Object> dialogArray = CommonDialogs.showDialog(context, "Are you sure?",
                                deviceInfo.getDeviceTitle() + " will be deleted", "Confirm", "Cancel");
                        // CommonDialogs.showDialog returns the confirm view at index 0, the cancel
                        // view at index 1 and the dialog at index 2.
                        final Dialog dialog = (Dialog) dialogArray.get(2);
                        TextView yes = (TextView) dialogArray.get(0);
                        TextView no = (TextView) dialogArray.get(1);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WifiSubDeviceRepository wifiSubDeviceRepository = new WifiSubDeviceRepository();
                                DeviceRepository deviceRepository = new DeviceRepository();
                                wifiSubDeviceRepository.deleteAllWifiSubDeviceOfADevice(deviceInfo);
                                deviceRepository.deleteAllDeviceStatus(deviceInfo);
                                deviceRepository.deleteDevice(deviceInfo);

                                DevicesInLCRepository devicesInLCRepository = new DevicesInLCRepository();
                                List<DevicesInLC> deviceList = devicesInLCRepository.getDevicesInLCByParentId(deviceInfo.getId());
                                for (DevicesInLC devicesInLC : deviceList) {
                                    devicesInLC.delete();
                                }

                                //Deleting corresponding mode
                                ModeRepository modeRepository = new ModeRepository();
                                List<Mode> modeList = modeRepository.getModeListByParentDeviceId(deviceInfo.getId());
                                for (Mode each : modeList) {
                                    each.delete();
                                }

                                parentActivity.deviceRemoved.deviceRemoved(true, getAdapterPosition(), deviceInfo);
                                dialog.dismiss();
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else if (deviceInfo.getDeviceType() == DeviceType.BLIND_CURTAIN_H.getDeviceType()) {
                        DeviceRepository deviceRepository = new DeviceRepository();
                        deviceRepository.deleteDevice(deviceRepository.getDeviceByUUIDhash(deviceInfo.getDeviceUuid()));
                        data.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), getItemCount());
                        DevicesInLCRepository devicesInLCRepository = new DevicesInLCRepository();
                        List<DevicesInLC> deviceList = devicesInLCRepository.getDevicesInLCByParentId(deviceInfo.getId());
                        for (DevicesInLC devicesInLC : deviceList) {
                            devicesInLC.delete();
                        }
                    } else {
                        // Other device types can be deleted only while the bridge is connected,
                        // because the Delete dialog class carries out the removal; otherwise a
                        // toast explains why nothing happened.
                        if (!BridgeConnector.isBridgeConnected) {
                            CustomToast toast = new CustomToast(context);
                            toast.showToast("Cannot Delete", context.getText(R.string.network_connection_toast_description).toString(), Toast.LENGTH_LONG);
                        } else {
                            List<Object> dialogArray = CommonDialogs.showDialog(context, "Are you sure?",
                                    deviceInfo.getDeviceTitle() + " will be deleted", "Confirm", "Cancel");
                            final Dialog dialog = (Dialog) dialogArray.get(2);
                            TextView yes = (TextView) dialogArray.get(0);
                            TextView no = (TextView) dialogArray.get(1);

                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new Delete(parentActivity, deviceInfo, getPosition()).deleteDevice(1);
                                    dialog.dismiss();
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            });
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et != null) {
                        et.clearFocus();
                    }
                    // A light controller opens its own settings fragment and needs no connection;
                    // every other type needs either the mesh preference value "connected" or an
                    // MQTT connection.
                    if(data.get(getAdapterPosition()).getDeviceType() == DeviceType.SMART_WIFI_LIGHT_CONTROLLER.getDeviceType()){
                        fireControllerSettingsPage(getAdapterPosition());
                    } else {
                        if (!CommonTask.getMeshSharedPrefValue(context).equals("connected") && !ConnectivityManager.isMqttConnected) {
                            Toast.makeText(context, context.getText(R.string.network_connection_toast_description), Toast.LENGTH_LONG).show();
                        } else {
                            final Device device = data.get(getPosition());
                            int [] data;
                            // Firmware that converts to the same number as "00" gets a ping
                            // command, and any other firmware gets a current-load-status request;
                            // the command array is a local that hides the data field.
                            if(CommonTask.stringToInt(device.getFirmwareVersion()) == CommonTask.stringToInt("00")){
                                data = PingApi.getPingCommand(device.getFirmwareVersion());
                            } else {
                                data = LoadStatusApi.getCurrentLoadStatusCommandForMqtt(device.getFirmwareVersion(), CurrentLoadStatusType.DEVICE.getStatusId());
                            }
                            MeshCommandSender.sendCommand(device.getDeviceId(), data, true);
                            // The button stays disabled and a non-cancelable spinner stays up
                            // until redirectToChannelConfigActivity runs, which blocks repeat
                            // requests.
                            settings.setEnabled(false);
                            final ProgressDialog userRegProgressBar = new ProgressDialog(context, R.style.TransparentDialogTheme);
                            userRegProgressBar.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                            userRegProgressBar.setCancelable(false);
                            userRegProgressBar.show();
                            final DeviceRepository dr = new DeviceRepository();
                            // The stored DEVICE_ACTIVE status is reset to OFF before polling, so
                            // only a write of ON made after the command ends the wait early.
                            DeviceStatus deviceStatus = dr.getDeviceStatus(device, StatusType.DEVICE_ACTIVE.getStatusId());
                            deviceStatus.setStatusValue(State.OFF.getState());
                            dr.updateDeviceStatus(deviceStatus);
                            final Handler h = new Handler();
                            // Checks once a second. If the status is ON, it opens channel
                            // configuration at once; otherwise it counts the miss and opens
                            // channel configuration anyway on the twelfth miss, about twelve
                            // seconds after the tap.
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceStatus deviceStatus = dr.getDeviceStatus(device, StatusType.DEVICE_ACTIVE.getStatusId());
                                    if (deviceStatus.getStatusValue() == State.ON.getState()) {
                                        redirectToChannelConfigActivity(userRegProgressBar, device.getDeviceId());
                                    } else {
                                        redirectToChannelConfigCounter++;
                                        if (redirectToChannelConfigCounter < 12) {
                                            h.postDelayed(this, 1000);
                                        } else {
                                            redirectToChannelConfigCounter = 0;
                                            redirectToChannelConfigActivity(userRegProgressBar, device.getDeviceId());
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            });
        }

        /**
         * Closes the spinner, re-enables settings and opens channel configuration with the device
         * id and the title of the row at its current position.
         */
        private void redirectToChannelConfigActivity(ProgressDialog pd, int d) {
            pd.dismiss();
            settings.setEnabled(true);
            startChannelConfigurationActivity(d, data.get(getPosition()).getDeviceTitle());
        }

        /**
         * Validates the typed title and, if it is accepted, saves it. Returns true when the title
         * was rejected (blank after trimming, or another device matches it) and false when it was
         * accepted.
         */
        public boolean updateDeviceTitle() {
            boolean status = true;
            final Device device = data.get(getAdapterPosition());
            // Other devices are queried with the typed title and this device's UUID; any result
            // rejects the rename.
            List<Device> deviceInfo = parentActivity.deviceRepository.getOtherActiveDeviceByName(title.getText().toString(), device.getDeviceUuid());
            //If title is blank
            if (title.getText().toString().trim().equals("")) {
                Toast.makeText(parentActivity, "Give a name please!", Toast.LENGTH_SHORT).show();
            }
            //If a device with the new title exists
            else if (deviceInfo.size() != 0) {
                Toast.makeText(parentActivity, "This device name already exists!", Toast.LENGTH_SHORT).show();
            }
            //If the new title is good
            else {
                // An accepted title ends edit mode on this row: the cursor is reset, the keyboard
                // hidden, the field disabled and the edit icon restored.
                status = false;
                title.setSelection(0);
                imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
                title.clearFocus();
                title.setEnabled(false);
                edit.setEnabled(true);
                // The in-memory device is marked unsynced before the title is written, so the row
                // reads as unsynced until the server answers.
                device.setIsSynced(false);
                titleUpdate(device, title.getText().toString());
                edit.setImageResource(R.drawable.associated_device_edit);

                // Only edit-button confirmations reach the server; the flag is cleared after
                // sending, so later focus-loss saves stay local.
                if (isRenamed) {
                    // The device is reloaded from the database by id, so the request carries the
                    // stored title together with all the device's statuses.
                    final Device deviceFromDb = deviceRepository.getDevice(device.getDeviceId());
                    SendToServer apiRequest = DataSendingRequestGenerator.getNewDeviceAddedRequest(context,
                            deviceFromDb,
                            new DeviceRepository().getAllDeviceStatusOfADevice(deviceFromDb),
                            new VolleyResponseActions() {
                                @Override
                                public void onApiCallSuccess(int reqId, JSONObject responseJson) throws JSONException {
                                    // Success marks the device synced, and both failure paths mark
                                    // it unsynced and show a toast; each path goes through
                                    // updateDbAndUi.
                                    updateDbAndUi(deviceFromDb, true);
                                }

                                @Override
                                public void onApiCallFailure(int reqId, JSONObject responseJson) throws JSONException {
                                    CustomToast toast = new CustomToast(context);
                                    toast.showToast("Sorry!", "Data is not synced", Toast.LENGTH_SHORT);
                                    updateDbAndUi(deviceFromDb, false);
                                }

                                @Override
                                public void onApiCallError(int reqId, VolleyError error) {
                                    updateDbAndUi(deviceFromDb, false);
                                    CustomToast toast = new CustomToast(context);
                                    toast.showToast("Sorry", "Could not connect to server e", Toast.LENGTH_SHORT);
                                }
                            }, 1);
                    apiRequest.sendToServer();
                    isRenamed = false;
                }
            }
            return status;
        }

        /**
         * Stores the sync flag in the database, copies it to the matching list entry, found by
         * device id, when one exists, and redraws every row so the title colour changes.
         */
        private void updateDbAndUi(Device device, boolean isSynced) {
            device.setIsSynced(isSynced);
            deviceRepository.updateDevice(device);
            int position = getDevicePosition(device);
            if (position != -1) {
                data.get(position).setIsSynced(isSynced);
            }
            notifyDataSetChanged();
        }

        /**
         * Ends edit mode and saves the title locally, checking only for an exact empty string;
         * unlike updateDeviceTitle it makes no duplicate check and sends no server request.
         */
        public void changeTitleOnButtonCLick() {
            if (title.getText().toString().equals("")) {
                Toast.makeText(parentActivity, "Give a name please!", Toast.LENGTH_SHORT).show();
            } else {
                title.setSelection(0);
                title.clearFocus();
                title.setEnabled(false);
                edit.setEnabled(true);
                titleUpdate(data.get(getAdapterPosition()), title.getText().toString());
                edit.setImageResource(R.drawable.associated_device_edit);
                imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
            }
        }
    }

    /**
     * Serializes the row's device to JSON with Gson under "parent_device" and swaps the controller
     * fragment into the list container with a back-stack entry, so Back returns to the list.
     */
    private void fireControllerSettingsPage(int position) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ControllerFragment controllerFragment = new ControllerFragment();
        Bundle args = new Bundle();
        args.putString("parent_device", new Gson().toJson(data.get(position)));
        controllerFragment.setArguments(args);
        ft.replace(R.id.listcontainer, controllerFragment);
        ft.addToBackStack("Light Controller").commit();
        parentActivity.enableDisableHomeButtons(true);
    }

    /**
     * Passes the device id and title as arguments to a channel configuration fragment that
     * replaces the list container and is added to the back stack as "channelConfig".
     */
    private void startChannelConfigurationActivity(int deviceId, String deviceTitle) {

        Intent channelConfiguration = new Intent(parentActivity, ChannelConfigurationFragment.class);
        Bundle args = new Bundle();
        args.putInt("deviceId", deviceId);
        args.putString("deviceTitle", deviceTitle);
        ChannelConfigurationFragment channelConfigFragment = new ChannelConfigurationFragment();
        channelConfigFragment.setArguments(args);
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.listcontainer, channelConfigFragment);
        ft.addToBackStack("channelConfig").commit();
    }

    /**
     * Appends to the shared list and announces only the new last position, so existing rows are
     * not rebound.
     */
    public void addItem(Device device) {
        data.add(device);
        notifyItemInserted(data.size() - 1);
    }

    /**
     * This method updates the title on db of an associated device in real time
     */
    void titleUpdate(Device Device, String text) {
        deviceRepository.updateDevice(Device, text);
    }


    /**
     * Use this method to remove a device from the adapter. This atomatic operation refreshes
     * the list UI in real-time
     */
    public void removeAt(int position) throws IndexOutOfBoundsException {
        data.get(position).getDeviceUuid();
        data.remove(position);
        notifyItemRemoved(position);
        // Renumbers the rows after the removed one; the parent activity then hides its association
        // progress.
        notifyItemRangeChanged(position, data.size());
        parentActivity.hideAssociationProgress();
    }

    /**
     * Use this method to get the position of a device inside the data item list
     */
    public int getDevicePosition(Device d) {
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getDeviceId() == d.getDeviceId()) {
                position = i;
                break;
            }
        }
        return position;
    }
}
