/*
 * Binds one RGB lighting device row. The constructor locates the row's controls, including the
 * HSVCircle color wheel, and hands them, with the device and the home screen's shared scroll
 * layout manager, to an RGBHolderHelper that holds the device logic. The holder itself only wires
 * things together. After the helper loads its color box arrays, initRGBView sets device status and
 * view state, and then the helper's listeners are attached to each control. syncData does nothing,
 * so the row's state is set up only when the holder is constructed.
 */
package com.solleria.greenhouse.adapters.holders.rgb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.BatteryState;
import com.solleria.greenhouse.interfaces.UpdateDeviceData;

import java.util.Arrays;
import java.util.List;

public class RGBItemHolder extends RecyclerView.ViewHolder implements UpdateDeviceData {

    ImageView    saveCustomImage;
    SeekBar      seekbar;
    ImageView    plus, minus;
    HSVCircle    mColorWheel;
    TextView     title;
    ImageView    rgbWhiteToggleButton;
    ImageView    onOffImage;
    RelativeLayout  rlSaveCustomColor;
    TextView    tvSeekbarProgress;

    RGBHolderHelper rgbHelper;
    public BatteryState batteryState;

    public RGBItemHolder(View view, Device device) {
        super(view);
        saveCustomImage = (ImageView) view.findViewById(R.id.save_custom_color);
        seekbar = (SeekBar) view.findViewById(R.id.seekbar_rgb);
        plus = (ImageView) view.findViewById(R.id.plus_rgb);
        minus = (ImageView) view.findViewById(R.id.minus_rgb);
        mColorWheel = (HSVCircle) view.findViewById(R.id.color_wheel);
        title = (TextView) view.findViewById(R.id.bottomViewTitle);
        rgbWhiteToggleButton = (ImageView) view.findViewById(R.id.rgb_white_mode_switch);
        onOffImage = (ImageView) view.findViewById(R.id.on_off_image);
        rlSaveCustomColor = (RelativeLayout) view.findViewById(R.id.rlSaveCustomColor);
        tvSeekbarProgress = (TextView) view.findViewById(R.id.tvProgressValue);

        // The white-mode toggle is made visible only for this device type; other types keep the
        // visibility set in the layout.
        if (device.getDeviceType() == DeviceType.SMART_RAINBOW_12.getDeviceType()) {
            rgbWhiteToggleButton.setVisibility(View.VISIBLE);
        }

        // The save image appears in both grouped lists, so the helper treats it as part of each
        // group.
        List<View> disableElementList = Arrays.asList(seekbar, rgbWhiteToggleButton,
                saveCustomImage, onOffImage, plus, minus, title);
        List<View> customColorVisibilityElements = Arrays.asList(rlSaveCustomColor,
                saveCustomImage);

        rgbHelper = new RGBHolderHelper(view, device, HomeActivity.customScrollLayoutManager,
                mColorWheel, seekbar, rlSaveCustomColor, onOffImage, disableElementList,
                customColorVisibilityElements, view.getContext());

        rgbHelper.setCustomColorRlsToArray();
        rgbHelper.setDefaultColorImageViewsToArray();

        // A NullPointerException during initialization is only printed. The listeners below are
        // still attached even if the view state was not fully set.
        try {
            initRGBView();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        CustomLog.print("rgbw dimming init");
        rgbHelper.setDefaultColorBoxOnClickListeners();
        rgbHelper.setCustomColorBoxOnClickListeners();

        title.setText(rgbHelper.getTitleText());
        saveCustomImage.setOnClickListener(rgbHelper.getCustomColorSaveOnClickListener());
        seekbar.setOnTouchListener(rgbHelper.getSeekbarOnTouchListener());
        seekbar.setOnSeekBarChangeListener(rgbHelper.getSeekbarOnChangeListener(tvSeekbarProgress));
        // The plus and minus handlers are registered as touch listeners, not click listeners, and
        // they receive the same progress label as the seekbar listener.
        plus.setOnTouchListener(rgbHelper.getPlusOnClickListener(tvSeekbarProgress));
        minus.setOnTouchListener(rgbHelper.getMinusOnClickListener(tvSeekbarProgress));
        onOffImage.setOnClickListener(rgbHelper.getOnOffOnclickListener());
        rgbWhiteToggleButton.setOnTouchListener(rgbHelper.getRGBWhiteToggleOnTouchListener());
    }

    private void initRGBView() {
        rgbHelper.setDeviceStatus();
        rgbHelper.setStatusArrayValues();
        rgbHelper.setInitViewExceptCustomColor(rgbWhiteToggleButton, tvSeekbarProgress);
        rgbHelper.setCustomColorsView();
        rgbHelper.freezeViewOnStateChange();
    }

    @Override
    public void syncData(){}
}
