/*
 * Turns touch gestures on one switch channel button into channel commands, a dimming dialog or the
 * channel setup screen. Before the detector delivers events, a holder calls setValues for a
 * channel with statuses, or setValuesForLongPress when it has only a channel number; both
 * overwrite the shared device, view and image fields. A single tap toggles the channel, a double
 * tap on the channel last tapped opens dimming for dimmable loads, and a long press opens
 * configuration. Taps on channels with no load are declined.
 */
package com.solleria.greenhouse.adapters.holders.Switch;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solleria.greenhouse.dialogs.DimmingDialog;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment1;
import com.solleria.greenhouse.repositories.ChannelRepository;

public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Static, so it holds the dimming dialog most recently opened by any instance;
     * getDimmingDialog hands it to other code.
     */
    private static DimmingDialog dialog;
    private Device device;
    private RelativeLayout rlUpBorder;
    private RecyclerView.ViewHolder viewHolder;
    private ChannelStatusMap channelStatusMap;
    /**
     * Channel of the last accepted single tap up; onDoubleTap opens dimming only when it is the
     * same object as the current map's channel.
     */
    private Channel selectedChannel;
    Activity context;
    int channelNoForLongPress;
    private View tapView;
    private int intermediateImageId;
    private ChannelRepository channelRepository;

    public GestureListener(RecyclerView.ViewHolder v, RelativeLayout rlBorder, Context c)
    {
        this.viewHolder = v;
        this.rlUpBorder = rlBorder;
        this.context = (Activity)c;
        channelRepository = new ChannelRepository();
    }

    public void setValues(Device device, ChannelStatusMap channelStatusMap, View v, Integer intermediateImageId)
    {
        this.channelStatusMap = channelStatusMap;
        this.device = device;
        this.tapView = v;
        this.intermediateImageId = intermediateImageId;
    }

    public void setValuesForLongPress(Device device, int channelNo, View v, Integer intermediateImageId)
    {
        this.channelNoForLongPress = channelNo;
        this.device = device;
        this.tapView = v;
        this.intermediateImageId = intermediateImageId;
    }

    public static DimmingDialog getDimmingDialog()
    {
        return dialog;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so the detector goes on to deliver taps, double taps
        // and long presses.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {

        if (channelStatusMap != null && channelStatusMap.channel.getLoadType() != ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad()) {
            if (channelRepository.isChannelDimmable(channelStatusMap.channel) && selectedChannel == channelStatusMap.channel) {
                // Reloads the dimmable status from the repository into the map, so the dialog
                // starts from the stored value.
                setChannelDimmableValue();
                dialog = new DimmingDialog(channelStatusMap,device,viewHolder,rlUpBorder);
                dialog.initDialog();
                dialog.showDialog();
            }
            // True for any loaded channel, dimmable or not, so the double tap is consumed either
            // way.
            return true;
        } else {
            return false;
        }

    }

    private void setChannelDimmableValue () {
        ChannelStatus chStatus = channelRepository.getChannelStatus(channelStatusMap.channel,ChannelStatusType.CHANNEL_DIMMABLE.getStatusType());
        channelStatusMap.statuses.put(ChannelStatusType.CHANNEL_DIMMABLE.getStatusType(), chStatus);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (channelStatusMap != null && channelStatusMap.channel.getLoadType() != ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad()) {
            selectedChannel = channelStatusMap.channel;
            return super.onSingleTapUp(e);
        } else {
            return false;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (channelStatusMap != null && channelStatusMap.channel.getLoadType() != ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad()) {
            ChannelStatus onOffStatus = channelStatusMap.statuses.get(ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType());
            ((ImageView)tapView).setImageResource(intermediateImageId);

            // The command asks for the opposite of the stored state: ON sends off, and any other
            // value, INTERMEDIATE included, sends on.
            boolean isOn = (onOffStatus.getStatusValue() == State.ON.getState());
            SwitchHelper.channelOnOffCommand(device.getDeviceId(), channelStatusMap.channel.getChannelNo(), !isOn, device.getFirmwareVersion());
            // The stored status is set to INTERMEDIATE, matching the intermediate image shown
            // above.
            onOffStatus.setStatusValue(State.INTERMEDIATE.getState());
            new ChannelRepository().updateChannelStatus(onOffStatus);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        ChannelConfigurationFragment1 channelConfigurationFragment = new ChannelConfigurationFragment1(context,device,intermediateImageId,tapView);
        // Without a status map it falls back to the number from setValuesForLongPress; channels
        // with no load still open configuration here.
        if (channelStatusMap == null) {
            channelConfigurationFragment.onChannelClickOperation(channelNoForLongPress);
        } else {
            channelConfigurationFragment.onChannelClickOperation(channelStatusMap.channel.getChannelNo());
        }
    }
}
