/*
 * Shows a per-channel edit dialog for a mesh device, where the user picks one of five load types,
 * names the load and sets a watt value, then saves or deletes the channel's load.
 * onChannelClickOperation is the entry point: it records the channel number, asks the repository
 * whether a load is already assigned, inflates and binds the dialog, prefills it and shows it.
 * Save either inserts a new channel row with its status rows and sends a load assign command, or
 * edits the existing row; firmware "03" instead goes through a power consumption command. The
 * radio buttons are kept exclusive by hand through onCheckedChanged, which stores the chosen type
 * in selectedDeviceType. getSelectedDeviceName then reads the name field that matches that type.
 */
package com.solleria.greenhouse.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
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
import com.solleria.greenhouse.utils.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Not an Android Fragment: it is built with an Activity context and drives an AlertDialog, so the
 * caller keeps the instance and calls onChannelClickOperation for each channel tap.
 */
public class ChannelConfigurationFragment1 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        Observer, OnBridgeDisconnected {

    public boolean isChannelUpdateInProgress;
    /**
     * True when the repository already holds a load for chanelCount. Set in
     * onChannelClickOperation, it shows the delete button, triggers prefill and makes save update
     * the row rather than insert one.
     */
    public boolean isDeviceReadyToDelete;
    public static Observer observer;
    public static OnBridgeDisconnected onBridgeDisconnected;
    /**
     * Filled in initEditDialogueViewControls when a dialog is bound; initAlertDialogue walks them
     * to reset the controls.
     */
    List<EditText> editTextList = new ArrayList<>();
    List<RadioButton> radioButtonList = new ArrayList<>();
    Device device;
    Activity context;
    /**
     * Channel number being edited. It is null until onChannelClickOperation runs, and every
     * repository lookup and command here uses it.
     */
    Integer chanelCount;
    /**
     * Image resource put on tapView when save is pressed with changed data.
     */
    private int intermediateImageId;
    private Button btCancel, btDelete, btSave;
    private TextView topViewTitle;
    private EditText etLight, etWatt, etDimLight, etFan, etTubeLight, etEnergySaving;
    private TextView tvEditDialogueTitle;
    private RadioButton rbSelectLight, rbSelectFan, rbSelectDimLight, rbSelectTubeLight, rbSelectEnergySaving;
    /**
     * Load type code of the checked radio button, or -1 for none; save refuses -1.
     */
    private int selectedDeviceType;
    /**
     * Cache for getSelectedDeviceName, which keeps the previous value when the type matches no
     * name field.
     */
    String selectedDeviceName;
    ViewGroup container;
    Handler handler;
    InputMethodManager imm;
    /**
     * After onPrepareDialog, editAlertDialog and dialogDetails hold the same dialog; onClick and
     * the save paths dismiss it through editAlertDialog.
     */
    private AlertDialog editAlertDialog;
    AlertDialog dialogDetails;
    int deviceId;
    String deviceTitle;
    View view, tapView, dialogView;
    ChannelRepository channelRepo;


    /**
     * The context must be an Activity, since it is cast here and later used to inflate layouts,
     * show dialogs and go back. The device id is read once here and used for every command sent.
     */
    public ChannelConfigurationFragment1(Context context, Device device, int intermediateImageId,
                                         View tapView) {
        this.device = device;
        this.context = (Activity) context;
        this.intermediateImageId = intermediateImageId;
        deviceId = device.getDeviceId();
        deviceTitle = device.getDeviceTitle();
        this.tapView = tapView;
        imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        channelRepo = new ChannelRepository();
    }


    @Override
    public void onUpdate(boolean success, Object... data) {

    }


    /**
     * Passing true clears the overlay layout's background; passing false tints it translucent
     * green (ARGB with alpha 0x30). It works on the overlay found through the view field.
     */
    private void enableDisableChannelConfigView(boolean enableDisable) {
        if (enableDisable) {
            view.findViewById(R.id.rlLayoutDisabledChannelConfig).setBackgroundColor(Color.TRANSPARENT);
        } else {
            view.findViewById(R.id.rlLayoutDisabledChannelConfig).setBackgroundColor(Color.parseColor("#3000FF00"));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backButton:
                context.onBackPressed();
                break;

            case R.id.btCancel:
                // Cancel closes the dialog and resets radios, focus and watt text on the bound
                // controls.
                editAlertDialog.dismiss();
                initAlertDialogue();
                break;

            case R.id.btDelete:

                // showDialog returns its parts in a list: index 0 is the confirm view, 1 the
                // cancel view and 2 the dialog, as read below.
                List<Object> dialogArray = CommonDialogs.showDialog(context, "Are you sure?", (getSelectedDeviceName() + " will be deleted"), "Confirm", "Cancel");

                final Dialog dialog = (Dialog) dialogArray.get(2);
                TextView yes = (TextView) dialogArray.get(0);
                TextView no = (TextView) dialogArray.get(1);


                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Deletion is handed to Delete along with the edit dialog and channel
                        // number. The confirmation dialog is closed right after, whatever the
                        // delete does.
                        new Delete(ChannelConfigurationFragment1.this, device, getSelectedDeviceName(),
                                editAlertDialog, chanelCount).deleteDevice(4);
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


            case R.id.btSave:

                // The checks run in order. A load type must be chosen first, because
                // getSelectedDeviceName depends on it; then the matching name field must not be
                // empty after trimming.
                if (selectedDeviceType == -1) {
                    Toast.makeText(context, "Please select a load", Toast.LENGTH_SHORT).show();
                } else if (getSelectedDeviceName().equals("")) {
                    Toast.makeText(context, "Give a name please!", Toast.LENGTH_SHORT).show();

                } else {

                    // If the stored load type and watt equal the chosen ones, the dialog just
                    // closes. Nothing is written or sent in that case, even if the name text was
                    // edited.
                    if ((channelRepo.getSingleChannelData(device, chanelCount) != null)
                            && (selectedDeviceType == channelRepo.getSingleChannelData(device, chanelCount).
                            getLoadType())
                            && etWatt.getText().toString().equals(String.valueOf(channelRepo.getSingleChannelData(device, chanelCount).getWatt()))) {
                        editAlertDialog.dismiss();
                        initAlertDialogue();
                    } else {

                        // An existing load is updated; otherwise a new channel row is inserted.
                        if (isDeviceReadyToDelete) {
                            updateLoadToChannel();
                        } else {
                            setLoadToChannel();
                        }

                        ((ImageView) tapView).setImageResource(intermediateImageId);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The assigned check must come before onPrepareDialog, which reads
     * isDeviceReadyToDelete, and the dialog must be bound before setDialogueHeaderText touches its
     * title view.
     */
    public void onChannelClickOperation(int dialogEditChannelNumber) {
        chanelCount = dialogEditChannelNumber;
        isDeviceReadyToDelete = channelRepo.isLoadAssignedToChanel(device, chanelCount);
        AlertDialog dialog = onCreateDialog();
        onPrepareDialog(dialogEditChannelNumber, dialog);
        setDialogueHeaderText(chanelCount);
        dialog.show();


    }


    /**
     * Resets the bound controls after the dialog closes. Unchecking fires onCheckedChanged with
     * checked false, which leaves selectedDeviceType as it was. The name fields keep their text;
     * only the watt field is cleared.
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
        etLight.clearFocus();
        etFan.clearFocus();
        etDimLight.clearFocus();
        etTubeLight.clearFocus();
        etEnergySaving.clearFocus();
        etWatt.setText("");

    }

    @NonNull
    private TextView.OnEditorActionListener getEditorAction() {
        return new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard. etFan's window token works because all
                // fields share the dialog window. Returning false lets the default Done handling
                // run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imm.hideSoftInputFromWindow(etFan.getWindowToken(), 0);
                }
                return false;
            }
        };
    }


    /**
     * Inserts a new channel for chanelCount. The row is stored with the NO_LOAD type code, while
     * the command carries selectedDeviceType. A watt above 100 makes this do nothing, so the
     * dialog stays open with the warning toast from getWatt.
     */
    private void setLoadToChannel() {

        int watt = getWatt();

        if (watt <= 100) {

            channelRepo.insertChannel(device, chanelCount, ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(),
                    getSelectedDeviceName(), watt);


            // Reads the new row back so the status rows can be tied to it.
            Channel ch = channelRepo.getSingleChannelData(device, chanelCount);

            channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType(),
                    State.OFF.getState());

            channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType(),
                    State.OFF.getState());

            // The dimmable level row is added only when the repository reports the channel as
            // dimmable, and it starts at 100.
            if (channelRepo.isChannelDimmable(ch)) {
                channelRepo.insertChannelStatus(ch, ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(),
                        100);
            }


            // Sent only after the local rows exist, with the device's firmware version choosing
            // the command format.
            MeshCommandSender.sendCommand(deviceId, LoadAssignApi.getLoadAssignCommand(
                    device.getFirmwareVersion(), chanelCount, selectedDeviceType, false), true);

            editAlertDialog.dismiss();
        }
    }


    /**
     * Parses the watt field. For example, "150" shows the range toast and still returns 150, which
     * callers then reject with watt <= 100. Empty or non-numeric text is caught and gives 0. A
     * negative value such as "-5" is returned as is and passes the callers' check.
     */
    private int getWatt() {

        int i = 0;
        try {
            if (Integer.valueOf(etWatt.getText().toString()) > 100) {
                new CustomToast(context).showToast("Input Watt Error", "Value must be between 0 to 100", Toast.LENGTH_SHORT);
            }
            i = Integer.valueOf(etWatt.getText().toString());

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Edits the stored row for chanelCount through the static
     * ChannelConfigurationFragment.modifiedChannel, which is the same object as channel. oldWatt
     * is read before setWatt, and the load type is compared before setLoadType, because both
     * changes land on that shared object.
     */
    private void updateLoadToChannel() {

        int watt = getWatt();
        if (watt <= 100) {
            Channel channel = channelRepo.getSingleChannelData(device, chanelCount);
            int oldWatt = channel.getWatt();
            ChannelConfigurationFragment.modifiedChannel = channel;
            ChannelConfigurationFragment.modifiedChannel.setLoadName(getSelectedDeviceName());
            ChannelConfigurationFragment.modifiedChannel.setWatt(watt);
            CustomLog.print("device type " + selectedDeviceType);
            // firmware "03" reports changes through a power consumption command
            if (device.getFirmwareVersion().equals("03")) {
                // On this firmware the repository is not written here. The change is only parked
                // in the static fields and a command is sent, and only when watt or type differ.
                // Example: a stored 60 W fan saved as "060" passes save's string check, but here
                // 60 equals oldWatt, so nothing is sent.
                if (watt != oldWatt || selectedDeviceType != channel.getLoadType()) {
                    ChannelConfigurationFragment.modifiedChannelNo = chanelCount;
                    ChannelConfigurationFragment.modifiedChannel.setLoadType(selectedDeviceType);
                    CommonTask.sendPowerConsumptionCommand(device);
                }
            } else {
                // Other firmware writes name and watt here and sends a load assign command whose
                // last flag is true. This differs from the insert path, which passes false.
                channelRepo.updateChannel(ChannelConfigurationFragment.modifiedChannel);
                // The load type is not written to the row in this branch; only the command carries
                // selectedDeviceType.
                int[] data = LoadAssignApi.getLoadAssignCommand(
                        device.getFirmwareVersion(), chanelCount, selectedDeviceType, true);
                MeshCommandSender.sendCommand(deviceId, data, true);
            }

            // The dialog closes in both branches, even when the firmware "03" check sent nothing.
            editAlertDialog.dismiss();

        }
    }


    /**
     * Creates a fresh dialog and view on each call, so each channel tap binds new controls.
     */
    protected AlertDialog onCreateDialog() {
        dialogDetails = getEditDialogueInstance();

        return dialogDetails;
    }

    private AlertDialog getEditDialogueInstance() {
        // Inflated with no parent; the view is kept in dialogView for initEditDialogueViewControls
        // to search.
        dialogView = context.getLayoutInflater().inflate(R.layout.edit_channel, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        return dialogBuilder.create();
    }

    /**
     * Must run after onCreateDialog, since binding reads dialogView. For an assigned channel it
     * prefills from the repository. For a free channel it clears the type to -1 and leaves the
     * default names from the string resources.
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

        // Puts each name field's cursor after its text, which prefill may have changed.
        etLight.setSelection(etLight.getText().length());
        etDimLight.setSelection(etDimLight.getText().length());
        etFan.setSelection(etFan.getText().length());
        etTubeLight.setSelection(etTubeLight.getText().length());
        etEnergySaving.setSelection(etEnergySaving.getText().length());
    }

    /**
     * Fills the name field and checks the radio button that match the stored type. Checking fires
     * onCheckedChanged, which unchecks the others and sets selectedDeviceType. The assignment
     * below then sets the stored type in every case, including types that match none of the five
     * buttons. A missing row leaves the controls as bound.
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

            selectedDeviceType = preLoadedData.getLoadType();
            etWatt.setText(String.valueOf(preLoadedData.getWatt()));


        }
    }


    /**
     * Binds the controls from dialogView and gives each name field its default string before any
     * prefill. The radio buttons get this class as their checked listener, and the three buttons
     * route to onClick.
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

        tvEditDialogueTitle.setText("Channel  " + chanelCount);

    }


    /**
     * Keeps the five buttons exclusive by hand. Checking one unchecks the other four, and each of
     * those calls fires onCheckedChanged with checked false. That goes to the else branch, where
     * setChecked(false) changes nothing and so fires no further callback. Unchecking leaves
     * selectedDeviceType as it was.
     */
    public void onEditRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {

            case R.id.rbSelectLight:
                if (checked) {
                    rbSelectLight.setChecked(true);
                    rbSelectFan.setChecked(false);
                    rbSelectDimLight.setChecked(false);
                    rbSelectTubeLight.setChecked(false);
                    rbSelectEnergySaving.setChecked(false);
                    // Focus moves to the matching name field so the load can be renamed.
                    etLight.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.NON_DIMMABLE_BULB.getChannelConfigurationLoad();

                } else
                    rbSelectLight.setChecked(false);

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
                } else
                    rbSelectFan.setChecked(false);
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
                } else
                    rbSelectDimLight.setChecked(false);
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
                } else
                    rbSelectTubeLight.setChecked(false);
                break;

            case R.id.rbSelectEnergySaving:
                if (checked) {

                    rbSelectEnergySaving.setChecked(true);
                    rbSelectDimLight.setChecked(false);
                    rbSelectFan.setChecked(false);
                    rbSelectLight.setChecked(false);
                    rbSelectTubeLight.setChecked(false);
                    etEnergySaving.requestFocus();
                    selectedDeviceType = ChannelConfigurationLoads.CFL.getChannelConfigurationLoad();
                } else
                    rbSelectEnergySaving.setChecked(false);
                break;
        }
    }

    /**
     * Picks the name field for selectedDeviceType and trims its text. With -1, or a type matching
     * none of the five, it returns the last stored selectedDeviceName, which is null before any
     * match.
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

    @Override
    public void exitActivity() {

        enableDisableChannelConfigView(false);
        context.onBackPressed();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onEditRadioButtonClicked(buttonView);
    }


}
