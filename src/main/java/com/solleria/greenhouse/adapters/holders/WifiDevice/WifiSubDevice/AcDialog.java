/*
 * Runs a pop-up control panel for one air conditioner attached to a Wi-Fi device. It restores the
 * last saved state, looks up stored byte commands for each user change, wraps them with
 * CommandConstructorApi and publishes them through MeshCommandSender. openControlDialog must be
 * called first; it sets up views, listeners, command maps and saved defaults in a fixed order. The
 * selection fields are shared: the send methods read them and the save methods persist them as
 * status rows. In training mode the panel registers itself with the hosting activity as an
 * EspDataReceiver and, after a control change, waits for a command sent from the AC remote, which
 * the user can test by republishing it or save into the command table for the current selection.
 */
package com.solleria.greenhouse.adapters.holders.WifiDevice.WifiSubDevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.api.CommandConstructorApi;
import com.solleria.greenhouse.commonvalues.CommonDialogs;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceCommand;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceCommandType;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceMode;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceModeElement;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceModeElementType;
import com.solleria.greenhouse.entities.HomeAppliance.HomeApplianceModeType;
import com.solleria.greenhouse.entities.HomeAppliance.HomeAppliancePower;
import com.solleria.greenhouse.entities.abstractFactoryImplementation.GetNewObject;
import com.solleria.greenhouse.entities.database.WifiSubDevice;
import com.solleria.greenhouse.entities.database.WifiSubDeviceStatus;
import com.solleria.greenhouse.enums.CreationType;
import com.solleria.greenhouse.enums.SubDeviceStatusType;
import com.solleria.greenhouse.interfaces.EspDataReceiver;
import com.solleria.greenhouse.interfaces.ProgressDialogManager;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.WifiSubDeviceRemover;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.HomeApplianceRepository;
import com.solleria.greenhouse.repositories.WifiSubDeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.ExecuteTimer;
import com.solleria.greenhouse.utils.NumberConverter;

import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Gets ESP data only while registered with the activity. Switching training mode on registers it;
 * switching training off or dismissing the panel unregisters it.
 */
public class AcDialog implements EspDataReceiver {

    /**
     * Raw payload of the last command received during a wait; the Test button republishes it
     * unchanged.
     */
    byte[] payload;
    /**
     * The received payload with its framing bytes removed by parseReceivedCommand; the Save button
     * stores it.
     */
    byte[] parsedCommad;
    Activity context;
    private WifiSubDevice wifiSubDevice;
    private WifiSubDeviceRemover wifiSubDeviceRemover;
    private TextView temperatureTextView;
    private AlertDialog editAlertDialog;
    private ImageView deleteButton, editButton;
    private ImageView ibPlus, ibMinus;
    private EditText titleEditText;
    private SingleSelectToggleGroup modeSelectToggleGroup;
    private CircularToggle coolModeButton, fanModeButton, dryModeButton, autoModeButton, dehumidifyModeButton;

    private SingleSelectToggleGroup speedSelectToggleGroup;
    private CircularToggle highSpeedButton, normalSpeedButton, lowSpeedButton, autoSpeedButton;

    private SingleSelectToggleGroup directionSelectToggleGroup;
    private CircularToggle upDirectionButton, straightDirectionButton, downDirectionButton;
    private SeekBar seekBar;
    private WifiSubDeviceRepository wifiSubDeviceRepository;
    /**
     * The send methods overwrite selectedModeElement and selectedCommand on every send, so
     * saveParsedCommand stores against whatever the latest control change set. Speed and direction
     * start at -1 until a saved status or a tap sets them.
     */
    private int selectedTemperature, selectedMode, selectedSpeed, selectedDirection, selectedModeElement, selectedCommand;
    /**
     * Stored commands keyed by mode type, then mode element type, then command type, giving the
     * command bytes; filled by initModeMap.
     */
    private HashMap<Integer, HashMap<Integer, HashMap<Integer, byte[]>>> modeMap;
    /**
     * Command bytes keyed by power command type, filled by initPowerMap.
     */
    private HashMap<Integer, byte[]> powerCommandMap;
    private HomeApplianceRepository homeApplianceRepository;
    /**
     * Maps a mode or command enum value to its toggle button, so restoring saved state can check
     * the right button.
     */
    private HashMap<Integer, CircularToggle> enumToViewMap;
    /**
     * Reverse of enumToViewMap, from a toggle's view id to its enum value; the group listeners use
     * it to turn a checked id into a selection.
     */
    private HashMap<Integer, Integer> viewIdToEnumMap;
    private SwitchCompat powerIndicatorToggle;
    private SwitchCompat trainingIndicatorToggle;
    private SwitchCompat swingIndicatorToggle;
    private TextView saveButton, testButton, retryButton;
    private ProgressDialog progressDialog;
    /**
     * Set from the moment the feedback progress is shown until a payload arrives. onReceiveData
     * opens the Retry/Test/Save dialog only while it is set, and cancelling the progress clears
     * it.
     */
    private boolean isWaitingForFeedback;
    private boolean isTrainingModeOn;
    /**
     * Set by sendPowerCommand and cleared by sendCommand, so it tells saveParsedCommand which
     * table the latest action belongs to.
     */
    private boolean isPowerCommandSelected;

    private RelativeLayout trainingModeRelativeLayout;
    private Dialog acCommandReceiveDialog;
    private ExecuteTimer executeTimer;
    /**
     * Number of seek bar steps moved per press or timer tick of the plus and minus buttons.
     */
    private final int dimmingInterval;
    /**
     * Whether the title is in edit mode. The edit icon flips it, and an editor action resyncs it
     * from the field's enabled state.
     */
    private boolean editClicked = false;
    private View dialogView;
    private InputMethodManager imm;
    private ProgressDialogManager dialogManager;
    /**
     * Adapter position passed back to the remover when this sub device is deleted.
     */
    private int position;
    private boolean isCommandReceivedDialogShowing;

    /**
     * The context is cast to Activity here, and listeners later cast the same object to
     * UpdateHomeActivityViews, so callers must pass an activity that implements that interface. No
     * view is touched until openControlDialog.
     */
    public AcDialog(Context context, int position, WifiSubDevice wifiSubDevice, WifiSubDeviceRemover wifiSubDeviceRemover) {
        this.homeApplianceRepository = new HomeApplianceRepository();
        this.wifiSubDeviceRepository = new WifiSubDeviceRepository();
        this.modeMap = new HashMap<>();
        this.powerCommandMap = new HashMap<>();
        this.selectedSpeed = -1;
        this.selectedDirection = -1;
        this.enumToViewMap = new HashMap<>();
        this.viewIdToEnumMap = new HashMap<>();
        this.executeTimer = new ExecuteTimer();
        dimmingInterval = 1;
        dialogManager = GetNewObject.getNewProgressDialogManager();
        isCommandReceivedDialogShowing = false;
        this.context = (Activity) context;
        this.wifiSubDevice = wifiSubDevice;
        this.position = position;
        this.wifiSubDeviceRemover = wifiSubDeviceRemover;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getParsedCommad() {
        return parsedCommad;
    }

    public void setParsedCommad(byte[] parsedCommad) {
        this.parsedCommad = parsedCommad;
    }

    /**
     * Order matters. Views must exist before listeners are attached and before initMaps reads
     * button ids, and setDefaultValues needs the maps. Listeners are attached before defaults are
     * applied, so restoring a toggle's state can run that toggle's listener.
     */
    public void openControlDialog() {
        editAlertDialog = onCreateDialog();
        onPrepareDialog();
        editAlertDialog.show();
        setDialogLayout();
        initListeners();
        // Configures executeTimer, which the plus and minus touch listener starts on press and
        // cancels on release.
        executeTimer.setDelay(300);
        executeTimer.setInitDelay(300);
        imm = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        initMaps();
        setDefaultValues();
        CustomLog.print("double click second");
    }


    /**
     * Restores the panel from saved status rows, falling back to COOL mode and 25 degrees when
     * there are none. Rows are keyed by status type, so if two rows share a type the later one
     * wins. Power and swing are switched on only for a stored value of 1. Example: a stored
     * temperature of 22 sets progress 6, and updateSeekBar shows 22.
     */
    private void setDefaultValues() {
        titleEditText.setText(wifiSubDevice.getSubDeviceTitle());
        // Training mode is offered only for custom-created devices; for others the row keeps its
        // layout visibility.
        if (wifiSubDevice.getCreationType() == CreationType.CUSTOM.getCreationType()) {
            trainingModeRelativeLayout.setVisibility(View.VISIBLE);
        }
        selectedMode = HomeApplianceModeType.COOL.getAcModeType();
        int temperature = 25;

        List<WifiSubDeviceStatus> subDeviceStatusList = new WifiSubDeviceRepository().
                getAllWifiSubDeviceStatusOfAWifiSubDevice(wifiSubDevice);
        if (subDeviceStatusList.size() > 0) {

            HashMap<Integer, WifiSubDeviceStatus> statusMap = new HashMap<>();

            for (WifiSubDeviceStatus wifiSubDeviceStatus : subDeviceStatusList) {
                statusMap.put(wifiSubDeviceStatus.getStatusType(), wifiSubDeviceStatus);
            }

            WifiSubDeviceStatus wifiSubDeviceStatus = statusMap.get(SubDeviceStatusType.POWER.getStatusId());
            if (wifiSubDeviceStatus != null) {
                if (wifiSubDeviceStatus.getStatusValue() == 1) {
                    // Power is wired to a click listener, so setting it here sends no command.
                    // Swing below uses a checked-change listener, so checking it runs that
                    // listener whenever the state actually changes.
                    powerIndicatorToggle.setChecked(true);
                }
            }
            wifiSubDeviceStatus = statusMap.get(SubDeviceStatusType.TEMPERATURE.getStatusId());
            if (wifiSubDeviceStatus != null) {
                temperature = statusMap.get(SubDeviceStatusType.TEMPERATURE.getStatusId()).getStatusValue();
            }
            wifiSubDeviceStatus = statusMap.get(SubDeviceStatusType.MODE.getStatusId());
            if (wifiSubDeviceStatus != null) {
                selectedMode = statusMap.get(SubDeviceStatusType.MODE.getStatusId()).getStatusValue();
            }
            wifiSubDeviceStatus = statusMap.get(SubDeviceStatusType.SPEED.getStatusId());
            if (wifiSubDeviceStatus != null) {
                selectedSpeed = statusMap.get(SubDeviceStatusType.SPEED.getStatusId()).getStatusValue();
                speedSelectToggleGroup.check(enumToViewMap.get(selectedSpeed).getId());
            }
            wifiSubDeviceStatus = statusMap.get(SubDeviceStatusType.DIRECTION.getStatusId());
            if (wifiSubDeviceStatus != null) {
                selectedDirection = statusMap.get(SubDeviceStatusType.DIRECTION.getStatusId()).getStatusValue();
                directionSelectToggleGroup.check(enumToViewMap.get(selectedDirection).getId());
            }
            wifiSubDeviceStatus = statusMap.get(SubDeviceStatusType.SWING.getStatusId());
            if (wifiSubDeviceStatus != null) {
                if (wifiSubDeviceStatus.getStatusValue() == 1) {
                    swingIndicatorToggle.setChecked(true);
                }
            }
        }
        // The mode toggle is checked and the mode persisted whether or not a status was stored, so
        // a device with no rows gets COOL saved as its mode.
        modeSelectToggleGroup.check(enumToViewMap.get(selectedMode).getId());
        saveModeStatus();
        // Progress 0 to 14 covers 16 to 30 degrees. updateSeekBar is also called directly because
        // setProgress notifies the listener only when progress changes, and the label must be set
        // either way.
        seekBar.setProgress(temperature - 16);
        updateSeekBar(temperature - 16);
    }

    /**
     * Binds every view from the inflated layout and prepares the two helper dialogs; it must run
     * before initListeners and initMaps.
     */
    private void initViews() {
        temperatureTextView = (TextView) dialogView.findViewById(R.id.temp_textView);

        swingIndicatorToggle = (SwitchCompat) dialogView.findViewById(R.id.swingIndicatorToggle);
        powerIndicatorToggle = (SwitchCompat) dialogView.findViewById(R.id.powerIndicatorToggle);
        seekBar = (SeekBar) dialogView.findViewById(R.id.seekbar);

        coolModeButton = (CircularToggle) dialogView.findViewById(R.id.mode_choice_a);
        fanModeButton = (CircularToggle) dialogView.findViewById(R.id.mode_choice_b);
        dryModeButton = (CircularToggle) dialogView.findViewById(R.id.mode_choice_c);
        autoModeButton = (CircularToggle) dialogView.findViewById(R.id.mode_choice_d);
        dehumidifyModeButton = (CircularToggle) dialogView.findViewById(R.id.mode_choice_e);

        autoSpeedButton = (CircularToggle) dialogView.findViewById(R.id.speed_choice_a);
        highSpeedButton = (CircularToggle) dialogView.findViewById(R.id.speed_choice_b);
        normalSpeedButton = (CircularToggle) dialogView.findViewById(R.id.speed_choice_c);
        lowSpeedButton = (CircularToggle) dialogView.findViewById(R.id.speed_choice_d);

        upDirectionButton = (CircularToggle) dialogView.findViewById(R.id.direction_choice_a);
        straightDirectionButton = (CircularToggle) dialogView.findViewById(R.id.direction_choice_b);
        downDirectionButton = (CircularToggle) dialogView.findViewById(R.id.direction_choice_c);

        modeSelectToggleGroup = (SingleSelectToggleGroup) dialogView.findViewById(R.id.mode_group_choices);
        speedSelectToggleGroup = (SingleSelectToggleGroup) dialogView.findViewById(R.id.speed_group_choices);
        directionSelectToggleGroup = (SingleSelectToggleGroup) dialogView.findViewById(R.id.direction_group_choices);

        editButton = (ImageView) dialogView.findViewById(R.id.edit_icon);
        deleteButton = (ImageView) dialogView.findViewById(R.id.delete_icon);
        titleEditText = (EditText) dialogView.findViewById(R.id.list_text);
        ibPlus = (ImageView) dialogView.findViewById(R.id.plus);
        ibMinus = (ImageView) dialogView.findViewById(R.id.minus);
        trainingModeRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.training_mode_rl);

        trainingIndicatorToggle = (SwitchCompat) dialogView.findViewById(R.id.trainingIndicatorToggle);

        // The returned list is read by index: the Retry, Test and Save buttons, then the dialog
        // that holds them.
        List<Object> dialogParams = CommonDialogs.showDialog(context, "Retry", "Test", "Save");
        retryButton = (TextView) dialogParams.get(0);
        testButton = (TextView) dialogParams.get(1);
        saveButton = (TextView) dialogParams.get(2);
        acCommandReceiveDialog = (Dialog) dialogParams.get(3);
        // Shown while waiting for a command in training mode; dialogManager is pointed at it in
        // showTrainingModeProgressDialog.
        progressDialog = CommonDialogs.getAcCommandFeedbackProgress("Please set Command using AC Remote", "Please Wait", context);
        // A max of 14 gives fifteen steps, which become 16 to 30 degrees after the +16 offset in
        // updateSeekBar.
        seekBar.setMax(14);
    }

    /**
     * Called after the dialog is shown. It stretches the dialog to full width, wraps its height,
     * and sets the vertical margin to 1dp converted to pixels for this display.
     */
    private void setDialogLayout() {
        Window w = editAlertDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        Resources r = context.getResources();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        float length = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
        lp.verticalMargin = length;
        w.setAttributes(lp);
    }

    protected AlertDialog onCreateDialog() {
        AlertDialog dialogDetails = getEditDialogueInstance();
        return dialogDetails;
    }

    /**
     * Inflates the panel layout with no parent and wraps it in an AlertDialog; the inflated view
     * is kept in dialogView for initViews to search.
     */
    private AlertDialog getEditDialogueInstance() {
        dialogView = context.getLayoutInflater().inflate(R.layout.ac_home_appliance_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);

        return dialogBuilder.create();
    }

    protected void onPrepareDialog() {
        initViews();
    }

    /**
     * The toggle groups, swing and seek bar use send-then-save listeners: a command is published
     * first, and the status row is saved only when the send succeeds.
     */
    private void initListeners() {
        seekBar.setOnSeekBarChangeListener(getSeekBarListener());
        modeSelectToggleGroup.setOnCheckedChangeListener(getModeSelectListener());
        speedSelectToggleGroup.setOnCheckedChangeListener(getSpeedSelectListener());
        directionSelectToggleGroup.setOnCheckedChangeListener(getDirectionSelectListener());
        powerIndicatorToggle.setOnClickListener(getPowerClickListener(powerIndicatorToggle));
        swingIndicatorToggle.setOnCheckedChangeListener(getSwingChangeListener());

        editButton.setOnClickListener(getEditOnclickListener(titleEditText));
        titleEditText.setOnEditorActionListener(getEditorActionListener(editButton, titleEditText));
        deleteButton.setOnClickListener(getDeleteButtonClickListener());
        editAlertDialog.setOnDismissListener(getAcDialogDismissListener());
        trainingIndicatorToggle.setOnCheckedChangeListener(getTrainingModeChangeListener());
        ibPlus.setOnTouchListener(getTouchListener("+"));
        ibMinus.setOnTouchListener(getTouchListener("-"));
        // Cancelling the feedback progress stops the wait, so a payload that arrives later no
        // longer opens the result dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isWaitingForFeedback = false;
            }
        });
        // Retry goes back to waiting; dialogManager still holds the progress dialog set by
        // showTrainingModeProgressDialog.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acCommandReceiveDialog.dismiss();
                dialogManager.showProgress();
                isWaitingForFeedback = true;
            }
        });
        // Save writes the parsed command into the table for the selection that started the
        // capture.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveParsedCommand(getParsedCommad());
                acCommandReceiveDialog.dismiss();
            }
        });
        // Test republishes the full received payload, not the parsed command, to the device topic.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishCommand(getPayload());
            }
        });
    }

    /**
     * A press steps the seek bar once straight away and starts executeTimer with a task that keeps
     * stepping it. A release cancels the timer, sends one temperature command for the final value
     * and saves it only if sent. Returning true consumes the event, so the release is delivered
     * here.
     */
    @NonNull
    private View.OnTouchListener getTouchListener(final String s) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    executeTimer.startTimer(getPressTimerTask(s));
                    // setProgress triggers onProgressChanged, which updates selectedTemperature
                    // before the release sends it.
                    seekBar.setProgress(getDimmingValue(s));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    executeTimer.cancelTimer();
                    boolean b = sendTemperatureCommand();

                    if (b) {
                        saveTemperatureStatus();
                    } else {
                        showCmdUnavailableMessage();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture stops stepping without sending a command.
                    executeTimer.cancelTimer();
                }
                return true;
            }
        };
    }

    /**
     * Task run by executeTimer while a plus or minus button is held; each run moves the seek bar
     * one step in the direction s.
     */
    private TimerTask getPressTimerTask(final String s) {
        return new TimerTask() {
            @Override
            public void run() {
                int dimmingValue = getDimmingValue(s);
                seekBar.setProgress(dimmingValue);
            }
        };
    }

    /**
     * Returns the current progress moved by dimmingInterval in the direction "+" or "-", clamped
     * to 0 to 14; any other string gives 0. Example: progress 14 with "+" gives 15, clamped to 14;
     * progress 0 with "-" gives -1, clamped to 0.
     */
    private int getDimmingValue(String s) {
        int dimmingValue = 0;
        if (s.equals("+")) {
            dimmingValue = seekBar.getProgress() + dimmingInterval;
            if (dimmingValue > 14) {
                dimmingValue = 14;
            }
        } else if (s.equals("-")) {
            dimmingValue = seekBar.getProgress() - dimmingInterval;
            if (dimmingValue <= 0) {
                dimmingValue = 0;
            }
        }
        return dimmingValue;
    }

    /**
     * On dismiss the activity stops forwarding ESP data to this panel and the list is refreshed,
     * whichever mode the panel was in.
     */
    @NonNull
    private DialogInterface.OnDismissListener getAcDialogDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((UpdateHomeActivityViews) context).setEspDataReceiver(null);
                wifiSubDeviceRemover.refreshDataSet();
            }
        };
    }

    /**
     * Asks for confirmation before deleting; Cancel only closes the confirmation.
     */
    @NonNull
    private View.OnClickListener getDeleteButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Object> dialogParams = CommonDialogs.showDialog(context, "Are you sure?", wifiSubDevice.getSubDeviceTitle() + " will be deleted", "Confirm", "Cancel");
                TextView confirmButton = (TextView) dialogParams.get(0);
                TextView cancelButton = (TextView) dialogParams.get(1);
                final Dialog dialog = (Dialog) dialogParams.get(2);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        editAlertDialog.dismiss();
                        // The title is read before the device is removed, so the toast can still
                        // name it.
                        String name = wifiSubDevice.getSubDeviceTitle();
                        // The list is updated first, then the status rows are deleted before the
                        // device row they belong to.
                        wifiSubDeviceRemover.wifiSubDeviceRemoved(position);
                        wifiSubDeviceRepository.deleteWifiSubDeviceStatusOfAWifiSubDevice(wifiSubDevice);
                        wifiSubDeviceRepository.deleteWifiSubDevice(wifiSubDevice);
                        new CustomToast(context).showToast("Success", name + " deleted Successfully", Toast.LENGTH_SHORT);
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
    }


    /**
     * Same logic as getPowerClickListener, but driven by the checked state passed in; the power
     * switch in this panel is wired to the click listener instead.
     */
    @NonNull
    public CompoundButton.OnCheckedChangeListener getPowerChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedCommand = HomeApplianceCommandType.OFF.getAcCommandType();
                if (isChecked) {
                    selectedCommand = HomeApplianceCommandType.ON.getAcCommandType();
                }
                boolean b = sendPowerCommand();
                if (b) {
                    savePowerStatus(isChecked);
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    @NonNull
    public View.OnClickListener getPowerClickListener(final SwitchCompat button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedCommand = HomeApplianceCommandType.OFF.getAcCommandType();
                if (button.isChecked()) {
                    selectedCommand = HomeApplianceCommandType.ON.getAcCommandType();
                }
                boolean b = sendPowerCommand();
                if (b) {
                    savePowerStatus(button.isChecked());
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    /**
     * Swing reuses the ON and OFF command types. selectedCommand is set here because
     * sendSwingCommand does not set it.
     */
    @NonNull
    private CompoundButton.OnCheckedChangeListener getSwingChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectedCommand = HomeApplianceCommandType.OFF.getAcCommandType();
                if (isChecked) {
                    selectedCommand = HomeApplianceCommandType.ON.getAcCommandType();
                }
                boolean b = sendSwingCommand();
                if (b) {
                    saveSwingStatus(isChecked);
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    /**
     * Switching on enables training mode and registers this panel to receive ESP data. Switching
     * off reloads the command maps, so commands saved while training are used from then on, and
     * unregisters by passing null.
     */
    @NonNull
    private CompoundButton.OnCheckedChangeListener getTrainingModeChangeListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EspDataReceiver espDataReceiver = null;
                if (isChecked) {
                    isTrainingModeOn = true;
                    espDataReceiver = AcDialog.this;
                } else {
                    isTrainingModeOn = false;
                    // initCommandMaps overwrites existing keys instead of clearing the maps, so
                    // entries are replaced but none are removed.
                    initCommandMaps();
                }
                ((UpdateHomeActivityViews) context).setEspDataReceiver(espDataReceiver);
            }
        };
    }

    /**
     * Stays silent in training mode, because every send returns false there while it waits for a
     * captured command. Custom devices get a hint to record the command through training mode.
     */
    private void showCmdUnavailableMessage() {
        if (!isTrainingModeOn) {
            String message = "This command is not available";
            if (wifiSubDevice.getCreationType() == CreationType.CUSTOM.getCreationType()) {
                message = "This command is not available.\nPlease set it by turning on Training mode";
            }
            new CustomToast(context).showToast("Sorry!", message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only the first payload after a wait opens the result dialog: the flag is cleared before
     * showing, and data arriving with no pending wait is ignored.
     */
    private void showDialogAfterCommandReceived(byte[] payload, byte[] parsedCommand) {
        if (isWaitingForFeedback) {
            isWaitingForFeedback = false;
            setPayload(payload);
            setParsedCommad(parsedCommand);
            acCommandReceiveDialog.show();
        }
    }

    /**
     * Looks up the existing row for the current selection and overwrites its command bytes; if
     * there is no row, nothing is saved.
     */
    private void saveParsedCommand(byte[] parsedCommand) {
        // selectedCommand holds whichever command the user last acted on. It is stored as a power
        // command only when that last action was the power switch.
        if (isPowerCommandSelected) {
            HomeAppliancePower homeAppliancePower = homeApplianceRepository.getHomeAppliancePowerByHomeApplianceInfo(wifiSubDevice.getHomeApplianceInfo(), selectedCommand);
            if (homeAppliancePower != null) {
                homeAppliancePower.setCommand(parsedCommand);
                homeApplianceRepository.updateHomeAppliancePower(homeAppliancePower);
            }
        } else {
            // The key is the mode, element and command set by the last send. For example, a speed
            // change keys on the mode, the SPEED element and the chosen speed.
            HomeApplianceCommand homeApplianceCommand = homeApplianceRepository.getHomeApplianceCommand(wifiSubDevice.getHomeApplianceInfo(), selectedMode, selectedModeElement, selectedCommand);
            if (homeApplianceCommand != null) {
                homeApplianceCommand.setCommand(parsedCommand);
                homeApplianceRepository.updateHomeApplianceCommand(homeApplianceCommand);
            }
        }
    }

    /**
     * Each group listener turns the checked view id into its enum value, stores it in the
     * selection fields, then sends and saves.
     */
    @NonNull
    private SingleSelectToggleGroup.OnCheckedChangeListener getModeSelectListener() {
        return new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                // The id must belong to a toggle registered in initViewIdToEnumMaps, since the
                // mapped value is unboxed into an int.
                selectedMode = viewIdToEnumMap.get(checkedId);
                boolean b = sendModeCommand();
                if (b) {
                    saveModeStatus();
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    @NonNull
    private SingleSelectToggleGroup.OnCheckedChangeListener getSpeedSelectListener() {
        return new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                selectedSpeed = viewIdToEnumMap.get(checkedId);
                boolean b = sendSpeedCommand();
                if (b) {
                    saveSpeedStatus();
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    @NonNull
    private SingleSelectToggleGroup.OnCheckedChangeListener getDirectionSelectListener() {
        return new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                selectedDirection = viewIdToEnumMap.get(checkedId);
                boolean b = sendDirectionCommand();
                if (b) {
                    saveDirectionStatus();
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    /**
     * Dragging only updates the label; the command is sent once, when the drag stops.
     */
    @NonNull
    private SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekBar(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dimmingValue = seekBar.getProgress();
                updateSeekBar(dimmingValue);
                boolean b = sendTemperatureCommand();

                if (b) {
                    saveTemperatureStatus();
                } else {
                    showCmdUnavailableMessage();
                }
            }
        };
    }

    /**
     * Starts a capture wait: it shows the remote-command progress and sets the flag that lets
     * onReceiveData open the result dialog.
     */
    private void showTrainingModeProgressDialog() {
        dialogManager.setProgressDialog(progressDialog);
        dialogManager.showProgress();

        isWaitingForFeedback = true;

    }

    /**
     * The first click makes the title editable, puts the cursor at the end and shows the keyboard;
     * the next click saves through updateWifiSubDeviceName. editClicked flips on every click.
     */
    public View.OnClickListener getEditOnclickListener(final EditText editText) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editClicked) {
                    editText.setEnabled(true);
                    editText.setSelection(editText.getText().length());
                    editText.requestFocus();
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    ((ImageView) v).setImageResource(R.drawable.edit_device_done_icon);
                } else {
                    updateWifiSubDeviceName((ImageView) v, editText);
                }

                editClicked = !editClicked;
            }
        };
        return onClickListener;
    }

    public TextView.OnEditorActionListener getEditorActionListener(final ImageView edit, final EditText title) {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the Enter key or the Done action; the null check is there because
                // event is null for IME actions.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    updateWifiSubDeviceName(edit, title);
                    // Resyncs editClicked from the field. A successful save disables the field, so
                    // the next edit click starts editing again; a blank name leaves it enabled, so
                    // the next click tries to save.
                    editClicked = title.isEnabled();
                }
                // Returning false leaves the default editor handling in place.
                return false;
            }
        };
    }

    /**
     * Names that are empty after trimming are rejected with a toast and the field stays editable.
     * A valid name is stored as typed, without trimming, and marked not synced; the field is then
     * locked and the icon restored.
     */
    private void updateWifiSubDeviceName(ImageView v, EditText editText) {
        String newName = editText.getText().toString().trim();
        if (newName.length() != 0) {
            editText.setEnabled(false);
            v.setImageResource(R.drawable.associated_device_edit);
            wifiSubDevice.setSubDeviceTitle(editText.getText().toString());
            wifiSubDevice.setSynced(false);
            wifiSubDeviceRepository.saveWifiSubDevice(wifiSubDevice);
        } else {
            new CustomToast(context).showToast("AC Title", context.getResources().getString(R.string.no_name_found), Toast.LENGTH_SHORT);
        }
    }

    private void saveTemperatureStatus() {
        saveStatus(SubDeviceStatusType.TEMPERATURE.getStatusId(), selectedTemperature);
    }

    /**
     * Power and swing are stored as 1 for on and 0 for off, which is what setDefaultValues checks
     * when restoring.
     */
    private void savePowerStatus(boolean isChecked) {
        int value = 0;
        if (isChecked) {
            value = 1;
        }
        saveStatus(SubDeviceStatusType.POWER.getStatusId(), value);
    }

    private void saveModeStatus() {
        saveStatus(SubDeviceStatusType.MODE.getStatusId(), selectedMode);
    }

    private void saveSpeedStatus() {
        saveStatus(SubDeviceStatusType.SPEED.getStatusId(), selectedSpeed);
    }

    private void saveDirectionStatus() {
        saveStatus(SubDeviceStatusType.DIRECTION.getStatusId(), selectedDirection);
    }

    private void saveSwingStatus(boolean isChecked) {
        int value = 0;
        if (isChecked) {
            value = 1;
        }
        saveStatus(SubDeviceStatusType.SWING.getStatusId(), value);
    }

    /**
     * Every save method ends here: it loads the status row for this device and type from the
     * repository, sets type, value and owner, and writes it back.
     */
    private void saveStatus(int subDeviceStatusType_id, int value) {
        WifiSubDeviceStatus wifiSubDeviceStatus = wifiSubDeviceRepository.getWifiSubDeviceStatus(wifiSubDevice, subDeviceStatusType_id);
        wifiSubDeviceStatus.setStatusType(subDeviceStatusType_id);
        wifiSubDeviceStatus.setStatusValue(value);
        wifiSubDeviceStatus.setWifiSubDevice(wifiSubDevice);

        wifiSubDeviceRepository.updateWifiSubDeviceStatus(wifiSubDeviceStatus);
    }

    /**
     * Publishes to a topic built from the parent device's MAC, as formatted by CommonTask, and its
     * device id in hex, ending in command_ac.
     */
    private void publishCommand(byte[] cmdArray) {
        CustomLog.print("wfsd " + wifiSubDevice.getDevice() + " " + NumberConverter.int2Hex(wifiSubDevice.getDevice().getDeviceId()) + " " + CommonTask.convertIntToIp(wifiSubDevice.getDevice().getDeviceUuid()) + " ");
        String mac = CommonTask.getMacForPubSubTopic(wifiSubDevice.getDevice().getMacAddress());
        String topic = "sh/command/" + mac + "/sensors/wifi/esp/" + NumberConverter.int2Hex(wifiSubDevice.getDevice().getDeviceId()) + "/command_ac";
        MeshCommandSender.sendCommandForWifiDevice(topic, cmdArray);
    }

    /**
     * Power commands come from powerCommandMap, keyed by ON or OFF. In training mode nothing is
     * sent and false is returned, so the caller saves no status. Marks the power table as the
     * target for a later save.
     */
    private boolean sendPowerCommand() {
        isPowerCommandSelected = true;
        boolean b = false;
        if (isTrainingModeOn) {
            showTrainingModeProgressDialog();
        } else {
            byte[] initialCommandArray = powerCommandMap.get(selectedCommand);
            if (initialCommandArray != null) {
                byte[] cmdArray = constructCommandArray(initialCommandArray);
                publishCommand(cmdArray);
                b = true;
            }
        }
        return b;
    }

    /**
     * A mode change sends the SELF command of the SELF element under the newly selected mode.
     */
    private boolean sendModeCommand() {
        selectedModeElement = HomeApplianceModeElementType.SELF.getAcModeElementType();
        selectedCommand = HomeApplianceCommandType.SELF.getAcCommandType();
        return sendCommand();
    }

    private boolean sendSpeedCommand() {
        selectedModeElement = HomeApplianceModeElementType.SPEED.getAcModeElementType();
        selectedCommand = selectedSpeed;
        return sendCommand();
    }

    private boolean sendDirectionCommand() {
        selectedModeElement = HomeApplianceModeElementType.DIRECTION.getAcModeElementType();
        selectedCommand = selectedDirection;
        return sendCommand();
    }

    /**
     * Temperature commands are looked up by name, the degrees followed by C; for 25 degrees the
     * name is "25C".
     */
    private boolean sendTemperatureCommand() {
        selectedModeElement = HomeApplianceModeElementType.TEMPERATURE.getAcModeElementType();
        selectedCommand = HomeApplianceCommandType.getAcCommandIdByName(selectedTemperature + "C");
        CustomLog.print("cont touch " + selectedTemperature);
        return sendCommand();
    }

    private boolean sendSwingCommand() {
        selectedModeElement = HomeApplianceModeElementType.SWING.getAcModeElementType();
        return sendCommand();
    }

    /**
     * Looks up modeMap by the selected mode, element and command; a missing final entry returns
     * false without publishing. Clears isPowerCommandSelected, so a later save targets the mode
     * command table.
     */
    private boolean sendCommand() {
        isPowerCommandSelected = false;
        boolean b = false;
        if (isTrainingModeOn) {
            showTrainingModeProgressDialog();
        } else {
            byte[] initialCommandArray = modeMap.get(selectedMode).get(selectedModeElement).get(selectedCommand);
            if (initialCommandArray != null) {
                byte[] cmdArray = constructCommandArray(initialCommandArray);
                publishCommand(cmdArray);
                b = true;
            }
        }
        return b;
    }

    /**
     * Wraps the stored bytes for the parent device before they are published.
     */
    private byte[] constructCommandArray(byte[] initialCommandArray) {
        byte[] cmdArray = CommandConstructorApi.getSendingCommandForWifiDevice(wifiSubDevice.getDevice(), initialCommandArray, (byte) 1);
        return cmdArray;
    }

    /**
     * Converts progress to degrees by adding 16, so progress 0 is 16 and 14 is 30, and shows the
     * result in the label.
     */
    private void updateSeekBar(int progress) {
        selectedTemperature = progress + 16;
        temperatureTextView.setText("" + selectedTemperature);
    }

    /**
     * initViewIdToEnumMaps reads button ids, so this must run after initViews.
     */
    private void initMaps() {
        initCommandMaps();
        initEnumToViewMaps();
        initViewIdToEnumMaps();
    }

    private void initCommandMaps() {
        initModeMap();
        initPowerMap();
    }

    public void initPowerMap() {
        List<HomeAppliancePower> homeAppliancePowerList = homeApplianceRepository.getAllPowerOfAHomeApplianceInfo(wifiSubDevice.getHomeApplianceInfo());
        for (HomeAppliancePower homeAppliancePower : homeAppliancePowerList) {
            powerCommandMap.put(homeAppliancePower.getCommandType(), homeAppliancePower.getCommand());
        }
    }

    /**
     * Builds the three-level modeMap with one repository query per mode and one per mode element;
     * a later row with the same key replaces an earlier one.
     */
    private void initModeMap() {
        List<HomeApplianceMode> homeApplianceModeList = homeApplianceRepository.getAllModeOfAHomeApplianceInfo(wifiSubDevice.getHomeApplianceInfo());
        for (HomeApplianceMode homeApplianceMode : homeApplianceModeList) {
            HashMap<Integer, HashMap<Integer, byte[]>> modeElementMap = new HashMap<>();
            List<HomeApplianceModeElement> homeApplianceModeElementList = homeApplianceRepository.getAllModeElementOfAHomeApplianceMode(homeApplianceMode);
            for (HomeApplianceModeElement modeElement : homeApplianceModeElementList) {
                HashMap<Integer, byte[]> commandMap = new HashMap<>();
                List<HomeApplianceCommand> homeApplianceCommandList = homeApplianceRepository.getAllCommandOfAHomeApplianceModeElement(modeElement);
                for (HomeApplianceCommand homeApplianceCommand : homeApplianceCommandList) {
                    commandMap.put(homeApplianceCommand.getCommandType(), homeApplianceCommand.getCommand());
                }
                modeElementMap.put(modeElement.getModeElementType(), commandMap);
            }
            modeMap.put(homeApplianceMode.getModeType(), modeElementMap);
        }
    }

    /**
     * Mode values and command values share this map, so speed and direction buttons are found with
     * the same lookup as mode buttons.
     */
    private void initEnumToViewMaps() {
        enumToViewMap.put(HomeApplianceModeType.AUTO.getAcModeType(), autoModeButton);
        enumToViewMap.put(HomeApplianceModeType.COOL.getAcModeType(), coolModeButton);
        enumToViewMap.put(HomeApplianceModeType.DRY.getAcModeType(), dryModeButton);
        enumToViewMap.put(HomeApplianceModeType.FAN.getAcModeType(), fanModeButton);
        enumToViewMap.put(HomeApplianceModeType.DEHUMIDIFY.getAcModeType(), dehumidifyModeButton);

        enumToViewMap.put(HomeApplianceCommandType.AUTO.getAcCommandType(), autoSpeedButton);
        enumToViewMap.put(HomeApplianceCommandType.HIGH.getAcCommandType(), highSpeedButton);
        enumToViewMap.put(HomeApplianceCommandType.NORMAL.getAcCommandType(), normalSpeedButton);
        enumToViewMap.put(HomeApplianceCommandType.LOW.getAcCommandType(), lowSpeedButton);

        enumToViewMap.put(HomeApplianceCommandType.UP.getAcCommandType(), upDirectionButton);
        enumToViewMap.put(HomeApplianceCommandType.MIDDLE.getAcCommandType(), straightDirectionButton);
        enumToViewMap.put(HomeApplianceCommandType.DOWN.getAcCommandType(), downDirectionButton);
    }

    private void initViewIdToEnumMaps() {
        viewIdToEnumMap.put(autoModeButton.getId(), HomeApplianceModeType.AUTO.getAcModeType());
        viewIdToEnumMap.put(coolModeButton.getId(), HomeApplianceModeType.COOL.getAcModeType());
        viewIdToEnumMap.put(dryModeButton.getId(), HomeApplianceModeType.DRY.getAcModeType());
        viewIdToEnumMap.put(fanModeButton.getId(), HomeApplianceModeType.FAN.getAcModeType());
        viewIdToEnumMap.put(dehumidifyModeButton.getId(), HomeApplianceModeType.DEHUMIDIFY.getAcModeType());

        viewIdToEnumMap.put(autoSpeedButton.getId(), HomeApplianceCommandType.AUTO.getAcCommandType());
        viewIdToEnumMap.put(highSpeedButton.getId(), HomeApplianceCommandType.HIGH.getAcCommandType());
        viewIdToEnumMap.put(normalSpeedButton.getId(), HomeApplianceCommandType.NORMAL.getAcCommandType());
        viewIdToEnumMap.put(lowSpeedButton.getId(), HomeApplianceCommandType.LOW.getAcCommandType());

        viewIdToEnumMap.put(upDirectionButton.getId(), HomeApplianceCommandType.UP.getAcCommandType());
        viewIdToEnumMap.put(straightDirectionButton.getId(), HomeApplianceCommandType.MIDDLE.getAcCommandType());
        viewIdToEnumMap.put(downDirectionButton.getId(), HomeApplianceCommandType.DOWN.getAcCommandType());
    }

    /**
     * The activity calls this only while this panel is registered in training mode. The progress
     * is hidden whether or not a wait is pending.
     */
    @Override
    public void onReceiveData(String topic, byte[] payload) {

        dialogManager.hideProgress();

        byte[] parsedCommand = parseReceivedCommand(payload);
        showDialogAfterCommandReceived(payload, parsedCommand);

    }

    /**
     * Keeps bytes from index 9 up to the second-to-last byte, dropping the first nine and the last
     * one. Example: a 30-byte payload yields 20 bytes, indices 9 to 28. The payload must be at
     * least 10 bytes long, or the array size is negative.
     */
    private byte[] parseReceivedCommand(byte[] payload) {
        byte[] parsedCommandArray = new byte[payload.length - 10];
        for (int i = 0; i < parsedCommandArray.length; i++) {
            parsedCommandArray[i] = payload[i + 9];
        }
        return parsedCommandArray;
    }
}
