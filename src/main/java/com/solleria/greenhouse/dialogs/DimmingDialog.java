/*
 * Shows a popup for one dimmable channel of a device, opened from a recycler view holder. It lets
 * the user switch the channel, change its dim level with a seek bar or with plus and minus buttons
 * held down, and toggle hardware dimming. Displayed state comes from a ChannelStatusMap, which
 * syncDimmingDialog replaces and redraws. While the slider is dragged or a button is held, an
 * ExecuteTimer repeats commands without feedback; on release one last command is sent with
 * feedback. The views are static fields shared by every instance, and initDialog must run before
 * showDialog or syncDimmingDialog.
 */
package com.solleria.greenhouse.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.adapters.holders.Switch.ChannelStatusMap;
import com.solleria.greenhouse.adapters.holders.Switch.SwitchHelper;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.utils.DimmingUtils;
import com.solleria.greenhouse.utils.ExecuteTimer;

import java.util.TimerTask;

public class DimmingDialog {

    public AlertDialog dialog;
    /**
     * Static, so the most recent initDialog call decides which dialog's views all instances
     * update.
     */
    private static ImageView ibDevice;
    private static ImageView ibMinus;
    private static ImageView ibPlus;
    private static ImageView ibHardwareDimming;
    private TextView tvDeviceName;
    private static TextView tvProgressValue;
    private static SeekBar seekbar;
    /**
     * Raised outside this class and consumed by syncDimmingDialog.
     */
    public static boolean dimmingFromHardware = false;
    private RelativeLayout rlUpBorder;

    private Device device;
    private ChannelStatusMap channelStatusMap;
    private RecyclerView.ViewHolder viewHolder;

    /**
     * Step, in percent, that each plus or minus press or repeat adds or subtracts.
     */
    private final int dimmingInterval = 10;
    private int lastDimmingValue=100;
    /**
     * Drives the repeating sends; only one task runs at a time per dialog through startTimer and
     * cancelTimer.
     */
    private ExecuteTimer executeTimer = new ExecuteTimer();

    public Device getDevice(){
        return device;
    }

    public ChannelStatusMap getChannelStatusMap() {
        return channelStatusMap;
    }

    /**
     * Takes a fresh status map and redraws name, switch icon, hardware-dim icon and level. When
     * the static flag is set, the level is applied once more and the flag is cleared, so the extra
     * update happens once per raise.
     */
    public void syncDimmingDialog(ChannelStatusMap channelStatusMap){
        this.channelStatusMap = channelStatusMap;
        setDeviceName();
        setSwitchableValue();
        setHardwareDimming();
        setDimmableVaule();
        if (dimmingFromHardware){
            dimmingFromHardware = false;
            setDimmableVaule();
        }
    }

    /**
     * The order matters: views are bound before the set* calls, which use tvDeviceName and
     * ibHardwareDimming without null checks, and listeners are attached last because they are
     * registered on those views.
     */
    public void initDialog(){
        LayoutInflater inflater = LayoutInflater.from(viewHolder.itemView.getContext());
        final View alertLayout = inflater.inflate(R.layout.dimmable_layout, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(viewHolder.itemView.getContext());
        alertDialog.setView(alertLayout);

        dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        setDialogLayout();
        initDialogViews(alertLayout);

        setDeviceName();
        setDimmableVaule();
        setSwitchableValue();
        setHardwareDimming();
        initDialogListeners();

        // Nulling ibDevice and seekbar turns later icon and level updates, such as those from
        // incoming feedback, into no-ops once the dialog is gone; tvProgressValue keeps its
        // reference.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ibDevice = null;
                seekbar=null;
                viewHolder.setIsRecyclable(false);
            }
        });

    }

    /**
     * dialog is null until initDialog has built it.
     */
    public void showDialog(){
        viewHolder.setIsRecyclable(true);
        dialog.show();
    }

    public DimmingDialog(ChannelStatusMap channelStatusMap, Device device, RecyclerView.ViewHolder viewHolder, RelativeLayout rlUpBorder){
        this.device = device;
        this.channelStatusMap = channelStatusMap;
        this.viewHolder = viewHolder;
        this.rlUpBorder = rlUpBorder;
        // Repeat period is the common command delay, with an initial delay of 500 before the first
        // repeat.
        executeTimer.setDelay(CommonTask.COMMAND_SEND_DELAY_DEFAULT);
        executeTimer.setInitDelay(500);
    }

    private void setDialogLayout() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Shifts the window down by 105 dp converted with the screen density; at density 2.0 that
        // is 210 px.
        layoutParams.y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, viewHolder.itemView.getContext().getResources().getDisplayMetrics());

        // Leaves the screen behind the popup undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }

    private void initDialogViews(View alertLayout) {
        ibDevice = alertLayout.findViewById(R.id.ibDevice);
        ibMinus = alertLayout.findViewById(R.id.minus);
        ibPlus = alertLayout.findViewById(R.id.plus);
        ibHardwareDimming = alertLayout.findViewById(R.id.hardwareDimmingBtn);

        tvDeviceName = alertLayout.findViewById(R.id.tvDeviceName);
        tvProgressValue = alertLayout.findViewById(R.id.tvProgressValue);
        seekbar = alertLayout.findViewById(R.id.seekbar);
    }

    private void setDeviceName() {
        tvDeviceName.setText(channelStatusMap.channel.getLoadName());
    }

    private void setSwitchableValue() {
        // Status rows are looked up in statuses by their type key.
        int switchableValue = channelStatusMap.statuses.get(ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType()).getStatusValue();
        switchableImageSet(switchableValue, channelStatusMap.channel.getLoadType());
    }

    private void setDimmableVaule() {
        int channelDimValue = channelStatusMap.statuses.get(ChannelStatusType.CHANNEL_DIMMABLE.getStatusType()).getStatusValue();
        updateSeekbar(channelDimValue);
    }

    private void setHardwareDimming() {
        int hardwareDimmingState = channelStatusMap.statuses.get(ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType()).getStatusValue();
        hardwareDimmingImageSet(hardwareDimmingState);
    }

    /**
     * Only FAN and DIMMABLE_BULB loads get an icon; other load types keep the current image. The
     * null check covers calls after dismiss.
     */
    private void switchableImageSet(int state, int loadType) {
        if (ibDevice != null) {
            if (loadType == ChannelConfigurationLoads.FAN.getChannelConfigurationLoad()) {
                if (state == State.ON.getState()) {
                    ibDevice.setImageResource(R.mipmap.fan_dim_on);

                } else {
                    ibDevice.setImageResource(R.mipmap.fan_dim_off);
                }
            } else if (loadType == ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad()) {
                if (state == State.ON.getState()) {
                    ibDevice.setImageResource(R.mipmap.light_dim_on);

                } else {
                    ibDevice.setImageResource(R.mipmap.light_dim_off);
                }
            }
        }
    }

    /**
     * Posted to the UI thread because timer tasks call it from a background thread. Clamping: 150
     * shows 100, 0 or -5 show 1, 40 shows 40. So a drag to 0 ends at 1, because setProgress(1)
     * re-enters through onProgressChanged.
     */
    public void updateSeekbar(final int seekbarValue){
        ((Activity)viewHolder.itemView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekbar!=null && tvProgressValue!=null) {
                    int progress;
                    if(seekbarValue>100)progress = 100;
                    else if(seekbarValue<=0)progress=1;
                    else progress = seekbarValue;
                    CustomLog.print("seekbar value " + progress);
                    seekbar.setProgress(progress);
                    tvProgressValue.setText(progress + "%");
                }
            }
        });

    }

    /**
     * Unlike the switch icon, this has no null check, so ibHardwareDimming must already be bound.
     */
    private void hardwareDimmingImageSet(int state){
        if(state == State.ON.getState())
            ibHardwareDimming.setImageResource(R.mipmap.dimmer_on);
        else ibHardwareDimming.setImageResource(R.mipmap.dimmer_off);

    }

    private void initDialogListeners(){

        // A drag starts periodic sends of the live progress; releasing cancels them and sends the
        // final value with feedback.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekbar(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                executeTimer.startTimer(getDimmingChangeTimerTask(seekBar));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int dimmingValue = seekBar.getProgress();
                tvProgressValue.setText(dimmingValue + "%");
                executeTimer.cancelTimer();
                sendDimmingCommand(dimmingValue,true);
                lastDimmingValue = dimmingValue;
            }
        });

        // Sends the inverse of the stored switch state; the icon changes only when a new status
        // map arrives through syncDimmingDialog.
        ibDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int channelNo = channelStatusMap.channel.getChannelNo();
                ChannelStatus onOffStatus = channelStatusMap.statuses.get(ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType());
                boolean isOn = onOffStatus.getStatusValue() == State.ON.getState();
                SwitchHelper.channelOnOffCommand(device.getDeviceId(), channelNo, !isOn,device.getFirmwareVersion());
            }
        });

        // Press steps once right away and starts repeating steps. Release stops them and sends the
        // current level with feedback. Cancel only stops the timer, so nothing final is sent.
        // Returning true keeps the later events of the gesture coming to this listener.
        ibPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    executeTimer.startTimer(getPlusPressTimerTask());
                    updateSeekbar(getPlusDimmingValue());
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    executeTimer.cancelTimer();
                    sendDimmingCommand(seekbar.getProgress(),true);
                }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
                    executeTimer.cancelTimer();
                }

                return true;
            }
        });




        // Mirror of the plus button, stepping down.
        ibMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    executeTimer.startTimer(getMinusPressTimerTask());
                    updateSeekbar(getMinusDimmingValue());
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    executeTimer.cancelTimer();
                    sendDimmingCommand(seekbar.getProgress(),true);
                }else if(event.getAction()==MotionEvent.ACTION_CANCEL){
                    executeTimer.cancelTimer();
                }
                return true;
            }
        });

        // Passes the currently stored hardware-dim state rather than a computed new one.
        ibHardwareDimming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchHelper.setHardwareDimming(device.getDeviceId(), channelStatusMap.channel.getChannelNo(),
                        channelStatusMap.statuses.get(ChannelStatusType.CHANNEL_HARDWARE_DIM_SWITCHABLE.getStatusType()).getStatusValue(),device.getFirmwareVersion());
            }
        });

    }

    /**
     * The UI percentage is converted to the hardware value before posting. feedback is false for
     * repeated sends and true for the final one.
     */
    private void sendDimmingCommand(int dimmingValue, final boolean feedback){
        final int dimmingValueForCommand = DimmingUtils.getUIToHardwareConvertedValue(dimmingValue);
        ((Activity)viewHolder.itemView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwitchHelper.sendDimmingCommand(device.getDeviceId(),channelStatusMap.channel.getChannelNo(),dimmingValueForCommand,feedback,device.getFirmwareVersion());
            }
        });

    }

    /**
     * The parameter shadows the static field, so the task keeps its own view reference even after
     * dismiss nulls the field.
     */
    private TimerTask getDimmingChangeTimerTask(final SeekBar seekbar){
        return new TimerTask() {
            @Override
            public void run() {
                sendDimmingCommand(seekbar.getProgress(),false);
            }
        };
    }

    private TimerTask getPlusPressTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                int dimmingValue = getPlusDimmingValue();
                updateSeekbar(dimmingValue);
                sendDimmingCommand(dimmingValue,false);
            }
        };
    }

    private TimerTask getMinusPressTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                int dimmingValue = getMinusDimmingValue();
                updateSeekbar(dimmingValue);
                sendDimmingCommand(dimmingValue,false);
            }
        };
    }

    /**
     * Adds one step to the current progress, capped at 100: 40 gives 50 and 95 gives 100.
     * lastDimmingValue records the result.
     */
    private int getPlusDimmingValue(){
        int dimmingValue = seekbar.getProgress();
        dimmingValue = dimmingValue + dimmingInterval;
        if (dimmingValue>100)dimmingValue=100;
        lastDimmingValue = dimmingValue;
        return dimmingValue;
    }

    /**
     * Subtracts one step with a floor of 1: 15 gives 5, and both 10 and 5 give 1 because results
     * of 0 or below clamp to 1.
     */
    private int getMinusDimmingValue(){
        int dimmingValue = seekbar.getProgress();
        dimmingValue = dimmingValue - dimmingInterval;
        if (dimmingValue<=0)dimmingValue=1;
        lastDimmingValue = dimmingValue;
        return dimmingValue;
    }

}
