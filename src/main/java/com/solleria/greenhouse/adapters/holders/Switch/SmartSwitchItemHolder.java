/*
 * Binds one smart-switch device to a list row: the constructor looks up the views and wires touch
 * and click listeners, and syncData rebuilds lookup maps from the device's status lists and then
 * repaints the channel icons, the global shutdown icon, the indicator switch and the disabled
 * overlay. Channel buttons are numbered from 1 by their tag. Their touches go through one
 * GestureDetector, while the shutdown button feeds a second detector for all-on and all-off
 * swipes. deviceStatusHashMap and channelMap are shared by rendering and by the input handlers, so
 * syncData must have run before a touch or click reaches them.
 */
package com.solleria.greenhouse.adapters.holders.Switch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.dialogs.DimmingDialog;
import com.solleria.greenhouse.entities.database.Channel;
import com.solleria.greenhouse.entities.database.ChannelStatus;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.ChannelStatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.DevicesInLCRepository;
import com.solleria.greenhouse.repositories.ModeRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The holder is its own listener for channel touches, indicator checked changes and clicks, and it
 * receives syncData through UpdateDeviceData.
 */
public class SmartSwitchItemHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, UpdateDeviceData, View.OnClickListener {

    private TextView allOnTextView, allOffTextView;
    private RelativeLayout disableLayout, rlUpBorder;
    private SwitchCompat indicatorButton;
    /**
     * Keyed first by load type, then by state value such as ON, OFF or INTERMEDIATE, giving the
     * image resource to draw for that channel.
     */
    public HashMap<Integer, HashMap<Integer, Integer>> loadResourceMap;
    private List<ImageView> ibAllChannelImageButton;
    private Button shutdown;
    /**
     * Device statuses keyed by status type id; if two statuses share a type, the later one in the
     * list wins.
     */
    private HashMap<Integer, DeviceStatus> deviceStatusHashMap;
    /**
     * Keyed by channel number, which matches the 1-based tags set on the channel buttons.
     */
    private HashMap<Integer, ChannelStatusMap> channelMap;
    private GestureListener gestureListener;
    private GestureDetector gestureDetector;
    private View itemView;
    private Device device;
    private GlobalOnOffGesture globalOnOffGesture;
    private GestureDetector globalGestureDetector;

    UpdateHomeActivityViews updateHomeActivityViews;
    DeviceRepository deviceRepository = new DeviceRepository();
    ModeRepository modeRepository = new ModeRepository();
    DevicesInLCRepository devicesInLCRepository = new DevicesInLCRepository();

    public SmartSwitchItemHolder(View itemView, Device device) {
        super(itemView);
        this.device = device;
        this.itemView = itemView;
        initViews();
        // initViews has to run first, because the gesture objects are handed disableLayout and
        // shutdown and would otherwise get null.
        gestureListener = new GestureListener(this, disableLayout, itemView.getContext());
        gestureDetector = new GestureDetector(itemView.getContext(), gestureListener);
        globalOnOffGesture = new GlobalOnOffGesture(device.getDeviceId(), shutdown, device.getFirmwareVersion());
        globalGestureDetector = new GestureDetector(itemView.getContext(), globalOnOffGesture);
        // The context must be an activity implementing UpdateHomeActivityViews, or construction
        // fails with a ClassCastException.
        updateHomeActivityViews = ((UpdateHomeActivityViews) itemView.getContext());
        initListeners();
    }

    private void initListeners() {
        for (int i = 0; i < ibAllChannelImageButton.size(); i++) {
            ibAllChannelImageButton.get(i).setOnTouchListener(this);
            // The tag is i + 1, so the first button is channel 1; onTouch reads this tag as the
            // channelMap key and setSwitchableImage subtracts 1 to get back the list index.
            ibAllChannelImageButton.get(i).setTag(i + 1);
        }
        shutdown.setOnTouchListener(this);
        indicatorButton.setOnCheckedChangeListener(this);
        indicatorButton.setOnClickListener(this);
        allOnTextView.setOnClickListener(this);
        allOffTextView.setOnClickListener(this);
    }

    @Override
    public void syncData() {
        // If a status list or status entry is missing, the NullPointerException is logged and the
        // rest of the rendering is skipped, so the views keep their previous state.
        try {
            initData();
            setDataToViews();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        List<DeviceStatus> deviceStatuses;
        deviceStatuses = device.getDeviceStatuses();
        // Both maps are replaced rather than cleared, so a status or channel that no longer exists
        // on the device disappears from the lookups.
        deviceStatusHashMap = new HashMap<>();
        for (DeviceStatus status : deviceStatuses) {
            deviceStatusHashMap.put(status.getStatusType(), status);
        }

        List<Channel> channels;
        channels = device.getAllChannels();
        channelMap = new HashMap<>();
        for(Channel ch : channels){
            List<ChannelStatus> statuses = ch.getChannelStatuses();
            HashMap<Integer, ChannelStatus> statusMap = new HashMap<>();
            for(ChannelStatus status : statuses){
                statusMap.put(status.getStatusType(), status);
            }
            channelMap.put(ch.getChannelNo(), new ChannelStatusMap(ch, statusMap));
        }
    }

    private void initViews() {
        loadResourceMap = ResourceListAndMap.getLoadTypeResourceMap();
        ibAllChannelImageButton = ResourceListAndMap.setImageViewToArrayList(itemView);

        indicatorButton = (SwitchCompat) itemView.findViewById(R.id.swingIndicatorToggle);
        shutdown = (Button) itemView.findViewById(R.id.shutdown_recyclerview);
        disableLayout = (RelativeLayout) itemView.findViewById(R.id.rlLayoutDisabled);
        allOnTextView = (TextView) itemView.findViewById(R.id.tvAllOn_recyclerview);
        allOffTextView = (TextView) itemView.findViewById(R.id.tvAllOff_recyclerview);
        rlUpBorder = (RelativeLayout) itemView.findViewById(R.id.rlUpBorder);

    }

    public void setDataToViews() {

        List<Boolean> globalOnOffState = new ArrayList<>();

        // The loop runs over the buttons, not the channels, so a slot with no channel is drawn as
        // NO_LOAD and OFF and adds nothing to globalOnOffState.
        for (int i = 0; i < ibAllChannelImageButton.size(); i++) {

            ChannelStatusMap ch = channelMap.get(i + 1);
            if (ch == null) {
                setSwitchableImage(i + 1, ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(), State.OFF.getState());
            } else {
                int switchable = ch.statuses.get(ChannelStatusType.CHANNEL_SWITCHABLE.getStatusType()).getStatusValue();
                // Falls back to the OFF image when loadResourceMap has no entry for this load type
                // or no image for this value, since either lookup then yields null.
                try {
                    setSwitchableImage(ch.channel.getChannelNo(), ch.channel.getLoadType(), switchable);
                } catch (NullPointerException e) {
                    setSwitchableImage(ch.channel.getChannelNo(), ch.channel.getLoadType(), State.OFF.getState());
                }

                // For example, channel 1 ON and channel 2 OFF give [true, false], which
                // setGlobalOnOffIcon shows as the mixed shutdown icon.
                if (switchable == State.ON.getState()) {
                    globalOnOffState.add(true);
                } else {
                    globalOnOffState.add(false);
                }
            }
        }
        // An open dimming dialog of this device is refreshed with the new data, but only if its
        // channel still exists after the rebuild.
        DimmingDialog dimmingDialog = GestureListener.getDimmingDialog();
        if (dimmingDialog != null && dimmingDialog.dialog.isShowing() && dimmingDialog.getDevice().getDeviceId() == device.getDeviceId()) {
            ChannelStatusMap map = channelMap.get(dimmingDialog.getChannelStatusMap().channel.getChannelNo());
            if (map != null) {
                dimmingDialog.syncDimmingDialog(map);
            }
        }

        ((TextView) itemView.findViewById(R.id.bottomViewTitle)).setText(device.getDeviceTitle());
        setGlobalOnOffIcon(globalOnOffState);
        // The switch is set from the stored status, which also fires onCheckedChanged and
        // recolours the thumb.
        int indicatorValue = deviceStatusHashMap.get(StatusType.SMART_SWITCH_INDICATOR.getStatusId()).getStatusValue();
        indicatorButton.setChecked(indicatorValue == State.ON.getState());
        freezeViewOnStateChange();
    }

    private void setSwitchableImage(int channelNo, int loadType, int value) {
        // channelNo - 1 turns the 1-based channel number into the button list index.
        ibAllChannelImageButton.get(channelNo - 1).setImageResource(loadResourceMap.get(loadType).get(value));
    }

    private void setGlobalOnOffIcon(List<Boolean> globalOnOffState) {
        // Mixed states show shutdown, all ON shows shutdown_on and all OFF shows shutdown_off; an
        // empty list matches no branch and the background is left unchanged.
        if (globalOnOffState.contains(true) && globalOnOffState.contains(false)) {
            shutdown.setBackgroundResource(R.mipmap.shutdown);
        } else if (globalOnOffState.contains(true) && !globalOnOffState.contains(false)) {
            shutdown.setBackgroundResource(R.mipmap.shutdown_on);
        } else if (!globalOnOffState.contains(true) && globalOnOffState.contains(false)) {
            shutdown.setBackgroundResource(R.mipmap.shutdown_off);
        }
    }

    // Disables the item when offline or the device is inactive, and warns on thermal shutdown
    private void freezeViewOnStateChange() {
        // A disconnected or connecting mesh counts as offline only while MQTT is also down. The
        // checks run in order, so offline hides the inactive and overheat cases.
        if (((CommonTask.getMeshSharedPrefValue(itemView.getContext()).equals("disconnected")) || CommonTask.getMeshSharedPrefValue(itemView.getContext()).equals("connecting")) && !ConnectivityManager.isMqttConnected) {
            disableLayout.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableViews(itemView, false);
        } else if ((deviceStatusHashMap.get(StatusType.DEVICE_ACTIVE.getStatusId()).getStatusValue()) == State.OFF.getState()) {
            disableLayout.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableViews(itemView, false);
        } else if (deviceStatusHashMap.get(StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId()).getStatusValue() == State.ON.getState()) {
            disableLayout.setBackgroundColor(Color.parseColor("#30FF0000"));
            String alertMessage = device.getDeviceTitle() + " has been turned OFF due to overheat";
            // The alert is raised every time this runs while the thermal status stays ON, which
            // means on each sync.
            showAlertDialogue(alertMessage);
            enableDisableViews(itemView, false);
        } else {
            // A fully transparent colour removes the tint before the views are enabled again.
            disableLayout.setBackgroundColor(0x00000000);
            enableDisableViews(itemView, true);
        }
    }

    /**
     * Recurses through every descendant before setting the view itself, so the whole row,
     * disableLayout included, takes the same enabled state.
     */
    private void enableDisableViews(View v, boolean enableDisable) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                enableDisableViews(vg.getChildAt(i), enableDisable);
            }
        }
        v.setEnabled(enableDisable);
    }

    private void showAlertDialogue(String message) {
        new AlertDialog.Builder(itemView.getContext())
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only recolours the thumb; the indicator command is sent from onClick.
        if (isChecked) {
            indicatorButton.getThumbDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        } else {
            indicatorButton.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean consumed = false;

        if (!v.equals(shutdown)) {
            // Any view other than shutdown is a channel button, so its tag is the Integer channel
            // number set in initListeners.
            int channelNo = (int) v.getTag();
            ChannelStatusMap ch = channelMap.get(channelNo);

            // A channel with a real load gives the listener its INTERMEDIATE image, shown while a
            // command is pending. A channel set to NO_LOAD matches neither branch and the touch is
            // not consumed.
            if (ch != null && ch.channel.getLoadType() != ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad()) {
                gestureListener.setValues(device, ch, v, loadResourceMap.get(ch.channel.getLoadType()).get(State.INTERMEDIATE.getState()));
                // Move events are held back from the detector, so it sees every action except
                // moves.
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    consumed = gestureDetector.onTouchEvent(event);
                }

            } else if (ch == null) {
                // A button with no channel gets the sync image, used by the listener's long-press
                // handling.
                gestureListener.setValuesForLongPress(device, channelNo, v, R.mipmap.switch_sync);
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    consumed = gestureDetector.onTouchEvent(event);
                }
            }
        } else {

            // While the shutdown button is pressed, list scrolling and the activity pull are
            // disabled so a swipe reaches the global gesture. Both are restored on ACTION_UP or
            // ACTION_CANCEL.
            updateHomeActivityViews.setActivationPull(false);
            HomeActivity.customScrollLayoutManager.setScrollEnabled(false);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                HomeActivity.customScrollLayoutManager.setScrollEnabled(true);
                updateHomeActivityViews.setActivationPull(true);
            }

            // With no channels there is nothing to switch, so the global detector is skipped and
            // the touch is not consumed.
            if (!channelMap.isEmpty()) {
                consumed = globalGestureDetector.onTouchEvent(event);
            }
        }
        return consumed;
    }

    @Override
    public void onClick(View v) {

        if (v.equals(indicatorButton)) {
            // The current stored value is sent, and SwitchHelper inverts it, so each click asks
            // the device to toggle the indicator.
            SwitchHelper.sendIndicatorCommand(device.getDeviceId(), deviceStatusHashMap.get(StatusType.SMART_SWITCH_INDICATOR.getStatusId()).getStatusValue(), device.getFirmwareVersion());
        } else if (v.equals(allOnTextView)) {
            // The All On and All Off labels reuse the global swipe actions: right turns everything
            // on, left turns it off.
            if (!channelMap.isEmpty())
                globalOnOffGesture.onSwipeRight();
        } else if (v.equals(allOffTextView)) {
            if (!channelMap.isEmpty())
                globalOnOffGesture.onSwipeLeft();
        }
    }
}
