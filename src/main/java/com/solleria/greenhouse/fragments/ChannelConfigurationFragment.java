/*
 * Shows the six channel buttons of one mesh device, each drawn with the icon of the load stored
 * for it, and lets the user assign, rename, re-rate or delete a channel's load through an edit
 * dialog. onCreateView loads the device named by the fragment arguments, and onResume draws the
 * channels and registers this instance in the static observer and onBridgeDisconnected slots,
 * which onPause clears. Tapping a channel builds a fresh dialog whose controls replace the
 * fragment's dialog fields. Save then either inserts a new channel record or updates the existing
 * one, sends a load-assign or power-consumption command, and marks the channel as syncing. The
 * isChannelUpdateInProgress flag is set for one second after a save and cleared early by onUpdate;
 * while it is set, tapping a channel opens no dialog.
 */
package com.solleria.greenhouse.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.LoadAssignApi;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.dialogs.Delete;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.interfaces.Observer;
import com.solleria.greenhouse.interfaces.OnBridgeDisconnected;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.ChannelRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @purpose - This is ChannelConfigurationFragment class for showing devices and channel configuration.
 */

public class ChannelConfigurationFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, com.solleria.greenhouse.interfaces.Observer, OnBridgeDisconnected {

    View view;
    /**
     * Name fields of the edit dialog, one per load type, plus the watt field; they are reassigned
     * each time a dialog is built, so they refer to the controls of the latest dialog.
     */
    EditText etLight, etFan, etDimLight, etTubeLight, etEnergySaving, etWatt;
    /**
     * Maps channel number 1..6 to its button; the same number is stored as the button's tag, which
     * onClick uses to tell a channel tap from a dialog button.
     */
    HashMap<Integer, ImageView> channelImageMap = new HashMap<>();
    //Image resource for each load type
    private static HashMap<Integer, Integer> loadImageMap = new HashMap<>();
    private static ImageView ibChannelOne, ibChannelTwo, ibChannelThree, ibChannelFour, ibChannelFive, ibChannelSix;
    private TextView topViewTitle;
    /**
     * Device id from the fragment arguments; used for the repository lookup and as the target of
     * mesh commands.
     */
    int deviceId;
    /**
     * Static record of the channel being changed, -1 until a delete is confirmed or a firmware
     * "03" update changes the watt or type.
     */
    public static int modifiedChannelNo = -1;
    public static Channel modifiedChannel = null;

    List<ImageView> channelImageList = new ArrayList<>();
    Device device;
    List<RadioButton> radioButtonList = new ArrayList<>();
    List<EditText> editTextList = new ArrayList<>();
    /**
     * True when the tapped channel already has a load; it decides update versus insert on Save and
     * whether the Delete button is shown.
     */
    public boolean isDeviceReadyToDelete = false;

    private RadioButton rbSelectLight, rbSelectFan, rbSelectDimLight, rbSelectTubeLight, rbSelectEnergySaving;
    private TextView tvEditDialogueTitle;
    private Button btDelete, btCancel, btSave;
    private AlertDialog editAlertDialog;
    /**
     * Set by startChannelUpdateInProgressTask and cleared after waitingTimeForFeedback
     * milliseconds or by onUpdate, whichever comes first.
     */
    public boolean isChannelUpdateInProgress = false;
    private final int waitingTimeForFeedback = 1000;

    /**
     * -1 means no load chosen, and Save stops with a toast while it is -1; set by the radio
     * buttons or by setPreLoadedData.
     */
    int selectedDeviceType = -1;
    ViewGroup container;
    /**
     * Channel number (1..6) whose dialog is open; every repository read and command made from the
     * dialog uses it.
     */
    Integer chanelCount = 0;
    String deviceTitle;
    View dialogView;
    /**
     * Last name computed by getSelectedDeviceName, which keeps this value when the type matches
     * none of its branches.
     */
    String selectedDeviceName = "";
    /**
     * Static slots holding the resumed instance, assigned in onResume and cleared in onPause.
     */
    public static OnBridgeDisconnected onBridgeDisconnected;

    public static Observer observer;

    AlertDialog dialogDetails = null;
    InputMethodManager imm;

    /**
     * Bound to the looper of the thread that creates the fragment; posts the delayed reset of
     * isChannelUpdateInProgress.
     */
    Handler handler = new Handler();


    ChannelRepository channelRepo = new ChannelRepository();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chanel_configuration, container, false);
        // Forces left-to-right layout so the six channel buttons keep their positions in
        // right-to-left locales.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        this.container = container;
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The arguments bundle must carry deviceId and deviceTitle; getInt returns 0 for a missing
        // id.
        deviceId = getArguments().getInt("deviceId");
        deviceTitle = getArguments().getString("deviceTitle");
        // A null result skips the enable/disable step below.
        device = new DeviceRepository().getDevice(deviceId);
        // Must run before enableDisableChannelConfigView, which walks channelImageList filled
        // here.
        initViewControls();
        if (device != null) {
            enableDisableChannelConfigView(new DeviceRepository().isDeviceActive(device));
        }
        return view;
    }

    /**
     * An inactive device gets a translucent tint over the channel area, an active one a
     * transparent background; each channel button's enabled state is then set to match, which
     * turns its taps on or off.
     */
    private void enableDisableChannelConfigView(boolean enableDisable) {
        if(!enableDisable) {
            view.findViewById(R.id.rlLayoutDisabledChannelConfig).setBackgroundColor(Color.parseColor("#3000FF00"));
        } else {
            view.findViewById(R.id.rlLayoutDisabledChannelConfig).setBackgroundColor(Color.TRANSPARENT);
        }
        for(ImageView im: channelImageList) {
            im.setEnabled(enableDisable);
        }
    }

    private void initViewControls() {
        topViewTitle = (TextView) view.findViewById(R.id.topViewTitle);
        topViewTitle.setText(deviceTitle);

        ibChannelOne = (ImageView) view.findViewById(R.id.ibChannelOne);
        ibChannelTwo = (ImageView) view.findViewById(R.id.ibChannelTwo);
        ibChannelThree = (ImageView) view.findViewById(R.id.ibChannelThree);
        ibChannelFour = (ImageView) view.findViewById(R.id.ibChannelFour);
        ibChannelFive = (ImageView) view.findViewById(R.id.ibChannelFive);
        ibChannelSix = (ImageView) view.findViewById(R.id.ibChannelSix);
        initMapAndList();
    }

    /**
     * Ties each button to its channel number and fills the load-type-to-icon table.
     */
    private void initMapAndList() {
        channelImageMap.put(1, ibChannelOne);
        channelImageMap.put(2, ibChannelTwo);
        channelImageMap.put(3, ibChannelThree);
        channelImageMap.put(4, ibChannelFour);
        channelImageMap.put(5, ibChannelFive);
        channelImageMap.put(6, ibChannelSix);

        // The list is used only for bulk work; the loop below sets tags through the map, so each
        // button's tag equals its own key whatever order values() returns.
        channelImageList.addAll(channelImageMap.values());

        for (int i = 0; i < channelImageList.size(); i++) {
            channelImageList.get(i).setOnClickListener(this);
            channelImageMap.get(i + 1).setTag(i + 1);
        }

        // -1 is mapped as well, so a channel still typed -1 shows the main switch; an unmapped
        // type would give null, which cannot be unboxed to the int resource id.
        loadImageMap.put(-1, R.mipmap.main_switch);
        loadImageMap.put(ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(), R.mipmap.main_switch);
        loadImageMap.put(ChannelConfigurationLoads.NON_DIMMABLE_BULB.getChannelConfigurationLoad(), R.mipmap.light);
        loadImageMap.put(ChannelConfigurationLoads.FAN.getChannelConfigurationLoad(), R.mipmap.fan);
        loadImageMap.put(ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad(), R.mipmap.dim_light);
        loadImageMap.put(ChannelConfigurationLoads.TUBELIGHT.getChannelConfigurationLoad(), R.mipmap.tube_light_off);
        loadImageMap.put(ChannelConfigurationLoads.CFL.getChannelConfigurationLoad(), R.mipmap.cfl_off);
    }

    /**
     * Serves both the channel buttons and the dialog buttons. A tagged view is a channel button
     * and opens the edit dialog unless an update is in progress; its id matches none of the switch
     * cases below, which handle Delete, Cancel, Save and back.
     */
    @Override
    public void onClick(View v) {

        if (!isChannelUpdateInProgress) {
            if (v.getTag() != null) {
                onChannelClickOperation((Integer) v.getTag());
            }
        }

        switch (v.getId()) {
            case R.id.btDelete:
                // The helper's list holds the confirm view, the cancel view and the dialog, in
                // that order.
                final List<Object> dialogArray = CommonDialogs.showDialog(getActivity(), "Are you sure?", getSelectedDeviceName() + " will be deleted", "Confirm", "Cancel");
                final Dialog dialog = (Dialog) dialogArray.get(2);
                TextView yes = (TextView) dialogArray.get(0);
                TextView no = (TextView) dialogArray.get(1);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the open channel in the static modifiedChannelNo before the
                        // Delete helper receives the device, name, edit dialog and channel.
                        modifiedChannelNo = chanelCount;
                        new Delete(ChannelConfigurationFragment.this, device, getSelectedDeviceName(), editAlertDialog, chanelCount).
                                deleteDevice(2);
                        dialog.dismiss();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.btCancel:
                // Closing resets the radio buttons and the watt field through initAlertDialogue.
                editAlertDialog.dismiss();
                initAlertDialogue();
                break;
            case R.id.btSave:
                // Save checks in order: a load type must be chosen, then the name field of that
                // type must be non-empty after trimming.
                if (selectedDeviceType != -1) {
                    if (!getSelectedDeviceName().equals("")) {
                        // If the channel already holds the chosen load type and watt, the dialog
                        // only closes. Nothing is stored and no command is sent, even if the name
                        // field was edited.
                        if (channelRepo.getSingleChannelData(device, chanelCount) != null && selectedDeviceType == channelRepo.getSingleChannelData(device, chanelCount).getLoadType()
                                && etWatt.getText().toString().equals(String.valueOf(channelRepo.getSingleChannelData(device, chanelCount).getWatt()))) {
                            editAlertDialog.dismiss();
                            initAlertDialogue();
                        } else {
                            // An existing load is updated before the busy window starts; a new
                            // load starts the busy window before the insert.
                            if (isDeviceReadyToDelete) {
                                updateLoadToChannel();
                                startChannelUpdateInProgressTask();
                            } else {
                                startChannelUpdateInProgressTask();
                                setLoadToChannel();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Give a name please!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select a load", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.backButton:
                getActivity().onBackPressed();
                break;

        }
    }

    /**
     * The sync icon stays until loadChannelData redraws this channel from storage, as onUpdate
     * does.
     */
    public void assignSyncingImageToLoad(Integer chanelCount) {
        channelImageMap.get(chanelCount).setImageResource(R.mipmap.switch_sync);
    }

    /**
     * Blocks channel taps for 1000 ms; the posted runnable clears the flag even if onUpdate is
     * never called.
     */
    public void startChannelUpdateInProgressTask() {
        isChannelUpdateInProgress = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isChannelUpdateInProgress = false;
            }
        }, waitingTimeForFeedback);
    }

    /**
     * Called from onUpdate to end the busy window early.
     */
    private void stopChannelUpdateInProgressTask() {
        isChannelUpdateInProgress = false;
        handler.removeMessages(0);
    }

    /**
     * Order matters: isDeviceReadyToDelete must be set before onPrepareDialog, which reads it, and
     * onPrepareDialog must bind the dialog controls before setDialogueHeaderText writes the title.
     */
    private void onChannelClickOperation(int dialogEditChannelNumber) {
        chanelCount = dialogEditChannelNumber;
        isDeviceReadyToDelete = channelRepo.isLoadAssignedToChanel(device, chanelCount);
        AlertDialog dialog = onCreateDialog();
        onPrepareDialog(dialogEditChannelNumber, dialog);
        setDialogueHeaderText(chanelCount);
        dialog.show();
    }

    /**
     * Used after Cancel or an unchanged Save: unchecks every radio button, moves each cursor to
     * the end, attaches the Done handler, clears focus and empties the watt field.
     */
    public void initAlertDialogue() {
        for (RadioButton button : radioButtonList) {
            button.setChecked(false);
        }

        for (EditText et : editTextList) {
            et.setSelection(et.getText().length());
            et.setOnEditorActionListener(getEditorAction());
            et.clearFocus();
        }
        etWatt.setText("");
    }

    @NonNull
    private TextView.OnEditorActionListener getEditorAction() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the soft keyboard; returning false leaves the action to default
                // handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonTask.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        };
    }

    /**
     * Insert path for a channel with no load. A watt above 100 does nothing beyond getWatt's
     * toast, and the dialog stays open; for example "150" changes nothing, while "abc" parses to 0
     * and is saved as 0 W. The record is stored with type NO_LOAD, while the command carries
     * selectedDeviceType.
     */
    private void setLoadToChannel() {
        int watt = getWatt();
        if(watt <= 100) {
            channelRepo.insertChannel(device, chanelCount, ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(), getSelectedDeviceName(), watt);
            // Re-read so ch is the stored record that the status rows are attached to.
            Channel ch = channelRepo.getSingleChannelData(device, chanelCount);
            channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(), State.OFF.getState());
            channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType(), State.OFF.getState());

            // A dimmable channel also gets a dimming status with value 100.
            if (channelRepo.isChannelDimmable(ch)) {
                channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), 100);
            }

            // Last argument false here and true in updateLoadToChannel; otherwise both commands
            // are built the same way.
            int[] data = LoadAssignApi.getLoadAssignCommand(device.getFirmwareVersion(), chanelCount, selectedDeviceType, false);
            MeshCommandSender.sendCommand(deviceId, data, true);
            // loadChannelData redraws every icon from storage first, then the sync icon overwrites
            // this channel's image; swapping these steps would hide the sync icon.
            loadChannelData();
            editAlertDialog.dismiss();
            assignSyncingImageToLoad(chanelCount);
        }
    }

    /**
     * Parses etWatt. An empty or unparsable field prints the stack trace and returns 0; a value
     * above 100 is returned unchanged after a toast, and both callers then stop.
     */
    private int getWatt() {
        int i = 0;
        try {
            if (Integer.valueOf(etWatt.getText().toString()) > 100 ) {
                new CustomToast(getActivity()).showToast(WATT_MSG_TITLE, WATT_MSG, Toast.LENGTH_SHORT);
            }
            i = Integer.valueOf(etWatt.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Update path for a channel that already has a load; a watt above 100 stops it here, as in
     * setLoadToChannel.
     */
    private void updateLoadToChannel() {
        int watt = getWatt();
        if(watt <= 100) {
            Channel channel = channelRepo.getSingleChannelData(device, chanelCount);
            // Kept before modifiedChannel changes: channel and modifiedChannel are the same
            // object, so after setWatt the stored value is gone. For example, stored 40 W and
            // typed 60 give oldWatt 40 and watt 60, so the power-consumption command is sent.
            int oldWatt = channel.getWatt();
            // The edited channel is held in the static modifiedChannel so other code can read the
            // new name, watt and type. For firmware "03" the power-consumption reply writes it;
            // other firmware writes name and watt here.
            modifiedChannel = channel;
            modifiedChannel.setLoadName(getSelectedDeviceName());
            modifiedChannel.setWatt(watt);
            CustomLog.print("device type " + selectedDeviceType);

            if (device.getFirmwareVersion().equals("03")) {
                // With watt and type both unchanged, only the name on the in-memory
                // modifiedChannel changes in this branch.
                if (watt != oldWatt || selectedDeviceType != channel.getLoadType()) {
                    modifiedChannelNo = chanelCount;
                    modifiedChannel.setLoadType(selectedDeviceType);
                    CommonTask.sendPowerConsumptionCommand(device);
                }
            } else {
                channelRepo.updateChannel(modifiedChannel);
                int[] data = LoadAssignApi.getLoadAssignCommand(device.getFirmwareVersion(), chanelCount, selectedDeviceType, true);
                MeshCommandSender.sendCommand(deviceId, data, true);
            }
            loadChannelData();
            editAlertDialog.dismiss();
            assignSyncingImageToLoad(chanelCount);
        }
    }

    /**
     * Each channel tap builds a new dialog, kept in dialogDetails.
     */
    protected AlertDialog onCreateDialog() {
        dialogDetails = getEditDialogueInstance();
        return dialogDetails;
    }

    private AlertDialog getEditDialogueInstance() {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // dialogView must be set before initEditDialogueViewControls, which looks up every control
        // in it.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_channel, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);
        return dialogBuilder.create();
    }

    /**
     * Stores the dialog for the Save, Cancel and Delete handlers. A channel with a load shows
     * Delete and preloads its name, radio button, type and watt; otherwise Delete is hidden and
     * selectedDeviceType is reset to -1 so Save requires a choice.
     */
    protected void onPrepareDialog(int id, AlertDialog dialog) {
        editAlertDialog = dialog;
        initEditDialogueViewControls(editAlertDialog);
        if (isDeviceReadyToDelete) {
            btDelete.setVisibility(View.VISIBLE);
            setPreLoadedData(id);
        } else {
            btDelete.setVisibility(View.INVISIBLE);
            selectedDeviceType = -1;
        }

        for (EditText et : editTextList) {
            et.setSelection(et.getText().length());
        }
    }

    /**
     * Only the name field of the stored type gets the stored name; the others keep the default
     * text set when the dialog was built. For example, a FAN record named "Ceiling" at 60 W fills
     * etFan with "Ceiling", checks rbSelectFan and sets the watt field to "60".
     */
    private void setPreLoadedData(int chanelCount) {
        Channel preLoadedData = channelRepo.getSingleChannelData(device, chanelCount);
        if (preLoadedData != null) {
            if (preLoadedData.getLoadType() == ChannelConfigurationLoads.NON_DIMMABLE_BULB.getChannelConfigurationLoad()) {
                etLight.setText(preLoadedData.getLoadName());
                rbSelectLight.setChecked(true);
            }
            if (preLoadedData.getLoadType() == ChannelConfigurationLoads.FAN.getChannelConfigurationLoad()) {
                etFan.setText(preLoadedData.getLoadName());
                rbSelectFan.setChecked(true);
            }
            if (preLoadedData.getLoadType() == ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad()) {
                etDimLight.setText(preLoadedData.getLoadName());
                rbSelectDimLight.setChecked(true);
            }
            if (preLoadedData.getLoadType() == ChannelConfigurationLoads.TUBELIGHT.getChannelConfigurationLoad()) {
                etTubeLight.setText(preLoadedData.getLoadName());
                rbSelectTubeLight.setChecked(true);
            }
            if (preLoadedData.getLoadType() == ChannelConfigurationLoads.CFL.getChannelConfigurationLoad()) {
                etEnergySaving.setText(preLoadedData.getLoadName());
                rbSelectEnergySaving.setChecked(true);
            }
            // Checking a radio button above already sets the type through onCheckedChanged;
            // setting it directly here also keeps a stored type that has no radio button, such as
            // NO_LOAD.
            selectedDeviceType = preLoadedData.getLoadType();
            etWatt.setText(String.valueOf(preLoadedData.getWatt()));
        }
    }

    /**
     * Binds the controls of the current dialogView to the fragment fields and gives each name
     * field its default text.
     */
    private void initEditDialogueViewControls(AlertDialog editAlertDialog) {

        rbSelectLight = (RadioButton) dialogView.findViewById(R.id.rbSelectLight);
        rbSelectFan = (RadioButton) dialogView.findViewById(R.id.rbSelectFan);
        rbSelectDimLight = (RadioButton) dialogView.findViewById(R.id.rbSelectDimLight);
        rbSelectTubeLight = (RadioButton) dialogView.findViewById(R.id.rbSelectTubeLight);
        rbSelectEnergySaving = (RadioButton) dialogView.findViewById(R.id.rbSelectEnergySaving);

        radioButtonList.add(rbSelectLight);
        radioButtonList.add(rbSelectFan);
        radioButtonList.add(rbSelectDimLight);
        radioButtonList.add(rbSelectTubeLight);
        radioButtonList.add(rbSelectEnergySaving);

        for (RadioButton rb : radioButtonList) {
            rb.setOnCheckedChangeListener(this);
        }

        tvEditDialogueTitle = (TextView) dialogView.findViewById(R.id.title);
        btCancel = (Button) dialogView.findViewById(R.id.btCancel);
        btDelete = (Button) dialogView.findViewById(R.id.btDelete);
        btSave = (Button) dialogView.findViewById(R.id.btSave);

        etWatt = (EditText) dialogView.findViewById(R.id.etWatt);
        etLight = (EditText) dialogView.findViewById(R.id.etLight);
        etLight.setText(R.string.text_light);
        etFan = (EditText) dialogView.findViewById(R.id.etFan);
        etFan.setText(R.string.text_fan);
        etDimLight = (EditText) dialogView.findViewById(R.id.etDimLight);
        etDimLight.setText(R.string.text_dimLight);
        etTubeLight = (EditText) dialogView.findViewById(R.id.etTubeLight);
        etTubeLight.setText(R.string.text_tubeLight);
        etEnergySaving = (EditText) dialogView.findViewById(R.id.etEnergySaving);
        etEnergySaving.setText(R.string.text_energySaving);

        editTextList.add(etLight);
        editTextList.add(etFan);
        editTextList.add(etDimLight);
        editTextList.add(etTubeLight);
        editTextList.add(etEnergySaving);

        for (EditText et : editTextList) {
            et.setSelection(et.getText().length());
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            et.setOnFocusChangeListener(getFocusChangeListener(et));
        }

        btSave.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btDelete.setOnClickListener(this);
    }

    @NonNull
    private View.OnFocusChangeListener getFocusChangeListener(final EditText et) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et.setSelection(et.getText().length());
            }
        };
    }

    private void setDialogueHeaderText(Integer chanelCount) {
        // Called after onPrepareDialog, since tvEditDialogueTitle belongs to the dialog just
        // built.
        tvEditDialogueTitle.setText("Channel  " + chanelCount);
    }

    /**
     * Gives the five load radio buttons single-choice behaviour by hand: checking one unchecks the
     * other four, focuses its name field and sets selectedDeviceType. The setChecked calls
     * re-enter this method through onCheckedChanged, but those nested calls only take the
     * unchecked branch. For example, with Fan checked, tapping Light unchecks Fan, whose nested
     * call changes nothing more, and the type becomes NON_DIMMABLE_BULB. Unchecking a button
     * leaves selectedDeviceType as it was.
     */
    public void onEditRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.rbSelectEnergySaving:
                if (checked) {
                    rbSelectEnergySaving.setChecked(true);
                    rbSelectDimLight.setChecked(false);
                    rbSelectFan.setChecked(false);
                    rbSelectLight.setChecked(false);
                    rbSelectTubeLight.setChecked(false);
                    etEnergySaving.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.CFL.getChannelConfigurationLoad();
                } else {
                    rbSelectEnergySaving.setChecked(false);
                }
                break;
            case R.id.rbSelectLight:
                if (checked) {
                    rbSelectLight.setChecked(true);
                    rbSelectFan.setChecked(false);
                    rbSelectDimLight.setChecked(false);
                    rbSelectTubeLight.setChecked(false);
                    rbSelectEnergySaving.setChecked(false);
                    etLight.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.NON_DIMMABLE_BULB.getChannelConfigurationLoad();

                } else {
                    rbSelectLight.setChecked(false);
                }
                break;
            case R.id.rbSelectTubeLight:
                if (checked) {
                    rbSelectTubeLight.setChecked(true);
                    rbSelectDimLight.setChecked(false);
                    rbSelectFan.setChecked(false);
                    rbSelectLight.setChecked(false);
                    rbSelectEnergySaving.setChecked(false);
                    etTubeLight.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.TUBELIGHT.getChannelConfigurationLoad();

                } else {
                    rbSelectTubeLight.setChecked(false);
                }
                break;
            case R.id.rbSelectFan:
                if (checked) {
                    rbSelectFan.setChecked(true);
                    rbSelectLight.setChecked(false);
                    rbSelectDimLight.setChecked(false);
                    rbSelectTubeLight.setChecked(false);
                    rbSelectEnergySaving.setChecked(false);
                    etFan.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.FAN.getChannelConfigurationLoad();
                } else {
                    rbSelectFan.setChecked(false);
                }
                break;
            case R.id.rbSelectDimLight:
                if (checked) {
                    rbSelectDimLight.setChecked(true);
                    rbSelectFan.setChecked(false);
                    rbSelectLight.setChecked(false);
                    rbSelectTubeLight.setChecked(false);
                    rbSelectEnergySaving.setChecked(false);
                    etDimLight.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad();
                } else {
                    rbSelectDimLight.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears each slot only while it still points to this fragment, so an instance that
        // registered meanwhile is kept.
        if (observer == this) {
            observer = null;
        }
        if (onBridgeDisconnected == this) {
            onBridgeDisconnected = null;
        }
    }

    @Override
    public void onResume() {
        // The cast requires the host activity to be a HomeActivity.
        CommonTask.setTitleAndEnableElement((HomeActivity) getActivity(), R.string.channel_configuration_title);
        // Redraws the icons from storage each time the fragment resumes.
        loadChannelData();
        observer = this;
        onBridgeDisconnected = this;
        super.onResume();
    }

    /**
     * Resets every button to the NO_LOAD icon, then draws each stored channel by its channel
     * number; a channel without a record keeps the NO_LOAD icon.
     */
    private void loadChannelData() {
        List<Channel> preLoadedDevice = device.getAllChannels();
        for (ImageView im : channelImageList) {
            setDeviceImageOnChannel(ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(), im);
        }
        if (preLoadedDevice.size() > 0) {
            for (int i = 0; i < preLoadedDevice.size(); i++) {
                loadPreConfiguredSettings(preLoadedDevice, i);
            }
        }
    }

    private void loadPreConfiguredSettings(List<Channel> preLoadedDevice, int i) {
        // The channel number must be 1..6; any other number finds no button in channelImageMap.
        setDeviceImageOnChannel(preLoadedDevice.get(i).getLoadType(), channelImageMap.get(preLoadedDevice.get(i).getChannelNo()));
    }

    /**
     * Returns the trimmed text of the name field for selectedDeviceType; for -1 or NO_LOAD it
     * returns the previous selectedDeviceName, which starts empty.
     */
    private String getSelectedDeviceName() {
        if (selectedDeviceType == ChannelConfigurationLoads.NON_DIMMABLE_BULB.getChannelConfigurationLoad()) {
            selectedDeviceName = etLight.getText().toString().trim();
        } else if (selectedDeviceType == ChannelConfigurationLoads.FAN.getChannelConfigurationLoad()) {
            selectedDeviceName = etFan.getText().toString().trim();
        } else if (selectedDeviceType == ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad()) {
            selectedDeviceName = etDimLight.getText().toString().trim();
        } else if (selectedDeviceType == ChannelConfigurationLoads.TUBELIGHT.getChannelConfigurationLoad()) {
            selectedDeviceName = etTubeLight.getText().toString().trim();
        } else if (selectedDeviceType == ChannelConfigurationLoads.CFL.getChannelConfigurationLoad()) {
            selectedDeviceName = etEnergySaving.getText().toString().trim();
        }
        return selectedDeviceName;
    }

    /**
     * Static because it reads only the static loadImageMap; deviceType must be a key of that map.
     */
    private static void setDeviceImageOnChannel(int deviceType, ImageView ibSwitchOne) {
        ibSwitchOne.setImageResource(loadImageMap.get(deviceType));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes the home button without any further action.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void exitActivity() {
        enableDisableChannelConfigView(false);
        getActivity().onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onEditRadioButtonClicked(buttonView);
    }

    @Override
    public void onUpdate(boolean success, Object... data) {
        stopChannelUpdateInProgressTask();
        loadChannelData();
    }

    /**
     * Title and text of the toast getWatt shows for a value above 100.
     */
    private final String WATT_MSG_TITLE = "Input Watt Error";
    private final String WATT_MSG = "Value must be between 0 to 100";
}
