/*
 * Binds one RGBW device card's controls (color wheel, brightness bar with plus and minus buttons,
 * RGB/white toggle, power button, preset boxes and saved-color boxes) to the device's stored RGBW
 * statuses and to mesh commands. Handlers update local state (wheel channels, mode, power flag)
 * and the views, build command arrays with the RGBW*Api classes and send them through
 * MeshCommandSender. While a finger is held down, the shared executeTimer resends without
 * feedback, and the release sends once with feedback. Call setDeviceStatus, then
 * setStatusArrayValues, then both ...ToArray methods before anything that reads the maps or walks
 * the boxes.
 */
package com.solleria.greenhouse.adapters.holders.rgb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.RGBWColorSetApi;
import com.solleria.greenhouse.api.RGBWDimmingSetApi;
import com.solleria.greenhouse.api.RGBWModeSetApi;
import com.solleria.greenhouse.api.RGBWPowerSetApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.DeviceStatus;
import com.solleria.greenhouse.entities.database.RGBWstatus;
import com.solleria.greenhouse.enums.RGBWstatusType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.mesh.MeshCommandSender;
import com.solleria.greenhouse.repositories.RGBWrepository;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.ExecuteTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGBHolderHelper {
    /**
     * Preset colors indexed in parallel with defaultColorImageViews: box i sends
     * allDefaultColors[i], except the box that starts party mode.
     */
    final int[] allDefaultColors = ColorUtils.getAllEnumDefaultColors();
    /**
     * Last known device mode, using the MODE_* values; MODE_PARTY here makes the next power, color
     * or dimming command send a switch back to RGB first.
     */
    int mode;
    /**
     * Channels that sendRGBCommand transmits and the save button stores; only setRgbValues writes
     * them.
     */
    int wheelRed;
    int wheelGreen;
    int wheelBlue;
    /**
     * Status-type keys of the saved-color slots, used in parallel with rlCustomColors. The save
     * handler maps a key to a box by subtracting customColorEnums[0], so the keys must be
     * consecutive and ascending.
     */
    int[] customColorEnums = ColorUtils.getCustomColorEnums();
    List<RelativeLayout> rlCustomColors = new ArrayList<>();
    List<ImageView> defaultColorImageViews = new ArrayList<>();

    /**
     * isWhiteInUse chooses white or RGB mode and whether the wheel takes touches; isOn drives the
     * power icon and the power toggle.
     */
    boolean
            isWhiteInUse = false,
            isOn = false;
    /**
     * Static, so every RGBHolderHelper instance reads and writes the same last picked color.
     */
    static int mCurrentColor;
    List<DeviceStatus> dvStatus;
    List<RGBWstatus> rgbwStatuses;
    Device device;
    View itemView;
    CustomScrollLayoutManager layoutManager;
    HSVCircle mColorWheel;
    SeekBar seekBar;
    /**
     * Lookups built by setStatusArrayValues, keyed by status type; a missing key means the device
     * has no stored value of that type.
     */
    Map<Integer, DeviceStatus> deviceStatus;
    Map<Integer, RGBWstatus> rgbwStatus;
    Context context;
    ImageView onOffImage;
    List<View>
            disableViewElements,
            customColorVisibilityElements;
    private HomeActivity homeActivity;
    RelativeLayout rlSaveCustomColor;
    private final static int
            MODE_RGB = 0,
            MODE_WHITE = 1,
            MODE_PARTY = 2;

    private final static String
            MODE_SWITCH_NOTIFICATION_TITLE = "Wrong Mode!",
            MODE_SWITCH_NOTIFICATION_MESSAGE = "Switch to RGB Mode";

    /**
     * Wait before the first timed resend, so a short tap sends only the single command on release.
     */
    private int TIMER_INIT_DELAY = 250;
    /**
     * One timer is shared by the wheel, the seekbar and both step buttons, so only one held
     * gesture drives resends at a time; freezeViewOnStateChange also cancels it.
     */
    private ExecuteTimer executeTimer = new ExecuteTimer();

    public RGBHolderHelper(View itemView, Device device, CustomScrollLayoutManager layoutManager, HSVCircle mColorWheel, SeekBar seekBar,
                           RelativeLayout rlSaveCustomColor, ImageView onOffImage, List<View> disableViewElements, List<View> customColorVisibilityElements,
                           Context context) {
        this.itemView = itemView;
        this.device = device;
        this.layoutManager = layoutManager;
        this.mColorWheel = mColorWheel;
        this.seekBar = seekBar;
        this.rlSaveCustomColor = rlSaveCustomColor;
        this.disableViewElements = disableViewElements;
        this.customColorVisibilityElements = customColorVisibilityElements;
        // this.context comes from the item view, but homeActivity is cast from the passed context,
        // which must therefore be a HomeActivity or the constructor throws ClassCastException.
        this.context = itemView.getContext();
        this.onOffImage = onOffImage;

        homeActivity = (HomeActivity) context;
        // Resends are spaced by the app's default command delay and start TIMER_INIT_DELAY after
        // the press.
        executeTimer.setDelay(CommonTask.COMMAND_SEND_DELAY_DEFAULT);
        executeTimer.setInitDelay(TIMER_INIT_DELAY);
    }

    public String getTitleText() {
        return  device.getDeviceTitle();
    }

    /**
     * Fills rlCustomColors in slot order 1 to 4; must run once before setCustomColorsView or
     * setCustomColorBoxOnClickListeners, or they see an empty list. Calling it twice would add
     * duplicates.
     */
    public void setCustomColorRlsToArray() {
        rlCustomColors.add((RelativeLayout) itemView.findViewById(R.id.rlCustomColor1));
        rlCustomColors.add((RelativeLayout) itemView.findViewById(R.id.rlCustomColor2));
        rlCustomColors.add((RelativeLayout) itemView.findViewById(R.id.rlCustomColor3));
        rlCustomColors.add((RelativeLayout) itemView.findViewById(R.id.rlCustomColor4));
    }

    /**
     * Fills defaultColorImageViews in box order, which must match allDefaultColors; run it once
     * before setDefaultColorBoxOnClickListeners.
     */
    public void setDefaultColorImageViewsToArray() {
        defaultColorImageViews.add((ImageView) itemView.findViewById(R.id.predefined_color1));
        defaultColorImageViews.add((ImageView) itemView.findViewById(R.id.predefined_color2));
        defaultColorImageViews.add((ImageView) itemView.findViewById(R.id.predefined_color3));
        defaultColorImageViews.add((ImageView) itemView.findViewById(R.id.predefined_color4));
    }

    /**
     * Drives the color pick. DOWN locks page scrolling and the activity pull, and starts timed
     * resends of the current wheel color. MOVE samples the pixel under the finger. UP or CANCEL
     * stops the resends and unlocks the page.
     */
    public View.OnTouchListener getColorWheelOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                final HSVCircle circleView = (HSVCircle) v;
                boolean validTouch = true;

                // Returning true for DOWN and MOVE keeps the gesture coming to this view; UP,
                // CANCEL and other actions return false.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        homeActivity.setActivationPull(false);
                        layoutManager.setScrollEnabled(false);
                        CustomLog.print("rgb xy index down ");
                        // The task resends whatever wheelRed/Green/Blue hold when it fires, so
                        // moving the finger changes what the following resends carry.
                        executeTimer.startTimer(getNewCommandSendWithDelayTimerTask());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x,
                                y,
                                newPixel;

                        x = (int) event.getX();
                        y = (int) event.getY();

                        try {
                            newPixel = circleView.getPixelColorAt(x, y);
                        } catch (IndexOutOfBoundsException | NullPointerException e) {
                            e.printStackTrace();
                            CustomLog.print("rgb xy index out ");
                            return true;
                        }

                        CustomLog.print("rgb xy index move ");
                        // Pixels that are not fully opaque are skipped, leaving the cursor and
                        // color where they were.
                        if (Color.alpha(newPixel) < 255) {
                            CustomLog.print("rgb xy alpha < ");
                            break;
                        }
                        mColorWheel.setCursor(x, y);
                        mColorWheel.invalidate();
                        mCurrentColor = newPixel;
                        // Stores the channels, moves the cursor to the color's hue and saturation
                        // and paints the save preview.
                        setWheelColorIncludingSaveRlColor(mCurrentColor);
                        break;
                    case MotionEvent.ACTION_UP:
                        executeTimer.cancelTimer();
                        layoutManager.setScrollEnabled(true);

                        x = (int) event.getX();
                        y = (int) event.getY();
                        // Fallback if sampling throws: 250 is 0x000000FA, whose alpha is 0, so the
                        // check below fails, the cursor stays put and the color from the last
                        // valid MOVE is sent.
                        newPixel = 250;
                        try {
                            newPixel = circleView.getPixelColorAt(x, y);
                        } catch (IndexOutOfBoundsException | NullPointerException e) {
                            e.printStackTrace();
                            CustomLog.print("rgb xy index out ");
                        }
                        if (Color.alpha(newPixel) < 255) {
                            CustomLog.print("rgb xy alpha < ");
                        } else {
                            mColorWheel.setCursor(x, y);
                            mColorWheel.invalidate();
                            mCurrentColor = newPixel;
                            setWheelColorIncludingSaveRlColor(mCurrentColor);
                        }
                        CustomLog.print("rgb xy index up ");
                        CustomLog.print("continuous command sending up");
                        // One final send with feedback after the timed resends, even if the
                        // release point was invalid.
                        sendRGBCommand(true);
                        homeActivity.setActivationPull(true);
                        // Scrolling and the pull are re-enabled on UP and CANCEL so an ended
                        // gesture never leaves the list locked.
                        validTouch = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        CustomLog.print("rgb xy index cancel ");
                        executeTimer.cancelTimer();
                        layoutManager.setScrollEnabled(true);
                        homeActivity.setActivationPull(true);
                        validTouch = false;
                        break;
                    default:
                        validTouch = false;
                        break;
                }
                return validTouch;
            }
        };
    }

    /**
     * Saves the current wheel color into the first empty slot, in customColorEnums order. A slot
     * with no status counts as empty, since R, G and B stay 0. If all slots hold colors, a toast
     * is shown and nothing is stored.
     */
    public View.OnClickListener getCustomColorSaveOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSet = false;

                for (int enumValue : customColorEnums) {

                    RGBWstatus rgbWstatus;
                    int R = 0,
                            G = 0,
                            B = 0;

                    rgbWstatus = rgbwStatus.get(enumValue);
                    if (rgbWstatus != null) {
                        R = rgbWstatus.getR();
                        G = rgbWstatus.getG();
                        B = rgbWstatus.getB();
                    }

                    // Only an empty (black) slot can take the new color
                    if (R != 0 || G != 0 || B != 0) continue;

                    // Persists the wheel channels, then keeps the in-memory map in step so the
                    // next save sees this slot as taken.
                    rgbWstatus = new RGBWrepository().insertOrUpdateCustomColor(device, enumValue, wheelRed, wheelGreen, wheelBlue);
                    rgbwStatus.put(enumValue, rgbWstatus);
                    // Example: with keys 10..13, key 12 paints box 2; the box shows mCurrentColor
                    // while the store holds wheelRed/Green/Blue.
                    rlCustomColors.get(enumValue - customColorEnums[0]).setBackgroundColor(mCurrentColor);

                    isSet = true;
                    break;
                }
                if (!isSet) {
                    Toast.makeText(context, R.string.four_color_already_saved_msg, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Keeps the percent label in step with the bar and sends one dimming command with feedback
     * when the user lets go.
     */
    public SeekBar.OnSeekBarChangeListener getSeekbarOnChangeListener(final TextView tvSeekbar) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgressBar clamps to 1..100, so a bar dragged to 0 is raised to 1 and the
                // label never shows 0.
                setProgressBar(seekBar.getProgress(), tvSeekbar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendRgbwDimmingCommand(true);
            }

        };
    }

    /**
     * Returns false so the SeekBar still handles the touch itself. This listener only locks page
     * scrolling and runs timed dimming resends while the thumb is held.
     */
    public View.OnTouchListener getSeekbarOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layoutManager.setScrollEnabled(false);
                    executeTimer.startTimer(getSeekbarSlideTimerTask());
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    executeTimer.cancelTimer();
                    layoutManager.setScrollEnabled(true);
                }

                return false;
            }
        };
    }

    /**
     * Each press steps brightness up by 10 at once, then keeps stepping on each timer run while
     * held. Release sends a final dimming command with feedback. Example: 95 steps to 105, which
     * setProgressBar clamps to 100.
     */
    public View.OnTouchListener getPlusOnClickListener(final TextView tvSeekbar) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    executeTimer.startTimer(getPlusPressTimerTask(tvSeekbar));
                    int progress = getPlusProgressValue();
                    setProgressBar( progress, tvSeekbar);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    executeTimer.cancelTimer();
                    sendRgbwDimmingCommand(true);
                }
                return true;
            }
        };
    }

    /**
     * Same as the plus button but downward. Example: 5 minus 10 gives -5, getMinusProgressValue
     * floors it to 0 and setProgressBar raises it to 1.
     */
    public View.OnTouchListener getMinusOnClickListener(final TextView tvSeekbar) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    executeTimer.startTimer(getMinusPressTimerTask(tvSeekbar));
                    int progress = getMinusProgressValue();
                    setProgressBar(progress, tvSeekbar);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    executeTimer.cancelTimer();

                    sendRgbwDimmingCommand(true);
                }
                return true;
            }
        };
    }

    public View.OnClickListener getOnOffOnclickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler already runs on the UI thread, so runOnUiThread executes the
                // runnable at once and isOn has flipped before the icon is chosen below.
                sendOnOffCommand(!isOn, true);
                if (isOn) {
                    onOffImage.setImageResource(R.mipmap.dim_light_center_on);
                } else {
                    onOffImage.setImageResource(R.mipmap.dim_light_center_off);
                }
            }
        };
    }

    private void getColorSwipeValues() {
        JSONArray horizontalColorArray = new JSONArray();
        JSONArray verticalColorArray = new JSONArray();
        JSONArray radialColorArray = new JSONArray();

        int radius = mColorWheel.mCanvasMin/2;
        int innerRadius = mColorWheel.mCanvasMin/10;

        for (int i = 0; i < radius*2; i++) {
            try {
                JSONObject j = new JSONObject();
                j.put("R", setCursor(i, radius)[0]);
                j.put("G", setCursor(i, radius)[1]);
                j.put("B", setCursor(i, radius)[2]);
                horizontalColorArray.put(j);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < radius*2; i++) {
            try {
                JSONObject j = new JSONObject();
                j.put("R", setCursor(radius, i)[0]);
                j.put("G", setCursor(radius, i)[1]);
                j.put("B", setCursor(radius, i)[2]);
                verticalColorArray.put(j);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Integer> pointsX = new ArrayList<>();
        List<Integer>  pointsY = new ArrayList<>();

        for (int i = 0; i < 360; i++) {
            int x = (int) Math.round(innerRadius*Math.cos(i)) + radius; // X coordinate on circle
            int y = (int) Math.round(innerRadius*Math.sin(i)) + radius; // Y coordinate on circle

            pointsX.add(x);
            pointsY.add(y);

            try {
                JSONObject j = new JSONObject();
                j.put("R", setCursor(x, y)[0]);
                j.put("G", setCursor(x, y)[1]);
                j.put("B", setCursor(x, y)[2]);
                radialColorArray.put(j);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CustomLog.print("Color Array H : " + horizontalColorArray.toString());
        CustomLog.print("Color Array V : " + verticalColorArray.toString());
        CustomLog.print("Color Array R : " + radialColorArray.toString());
    }

    private int[] setCursor(int x, int y) {
        int color = 0;
        int[] returnedArray = new int[3];

        try {
            color = mColorWheel.getPixelColorAt(x, y);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }

        mColorWheel.setCursor(x, y);
        mColorWheel.invalidate();

        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);

        returnedArray[0] = R;
        returnedArray[1] = G;
        returnedArray[2] = B;

        CustomLog.print("red: " + R + " green: " + G + " blue: " + B);

        return returnedArray;
    }

    /**
     * Acts only on UP. Leaving white restores the full-opacity wheel, the save views, the stored
     * color and the wheel listener; entering white detaches the listener. The flag flips before
     * the mode is sent, so the command carries the new mode.
     */
    public View.OnTouchListener getRGBWhiteToggleOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (isWhiteInUse) {
                        ((ImageView) v).setImageResource(R.mipmap.rgb);
                        setColorWheelAlpha(1.0f);
                        setVisibilityOfCustomColorSaveViews(View.VISIBLE);
                        setWheelColorIncludingSaveRlColor(mCurrentColor);
                        mColorWheel.setOnTouchListener(getColorWheelOnTouchListener());
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.rgb_white);
                        mColorWheel.setOnTouchListener(null);
                    }
                    mColorWheel.invalidate();
                    isWhiteInUse = !isWhiteInUse;
                    sendModeSetCommand(getCurrentMode(), true);
                }
                return true;
            }
        };
    }

    /**
     * Never returns MODE_PARTY; party mode is entered only by the preset box.
     */
    private int getCurrentMode() {
        return isWhiteInUse ? MODE_WHITE : MODE_RGB;
    }

    /**
     * Must run before setStatusArrayValues, which iterates both lists.
     */
    public void setDeviceStatus() {
        dvStatus = device.getDeviceStatuses();
        rgbwStatuses = device.getAllRgbwStatuses();
    }

    /**
     * Rebuilds both maps from the device's lists; if two entries share a status type, the later
     * one wins.
     */
    public void setStatusArrayValues() {
        deviceStatus = new HashMap<>();
        for (DeviceStatus status : dvStatus) {
            deviceStatus.put(status.getStatusType(), status);
        }

        rgbwStatus = new HashMap<>();
        for(RGBWstatus rgbWstatus : rgbwStatuses) {
            rgbwStatus.put(rgbWstatus.getStatusType(), rgbWstatus);
        }
    }

    /**
     * Long press asks for confirmation and deletes the slot's saved color. A short press sends the
     * box's color, unless the box is empty or white mode is on.
     */
    public void setCustomColorBoxOnClickListeners() {
        for (int i = 0; i < rlCustomColors.size(); i++) {
            final int iterator = i;
            rlCustomColors.get(i).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {
                    final Dialog alertDialog = new Dialog(context);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_layout);

                    TextView tvMessaage = (TextView) alertDialog.findViewById(R.id.title_tv);
                    tvMessaage.setText(Html.fromHtml("<b>Are you sure?</b><br/><br/> Selected color will be deleted."));
                    TextView retry = (TextView) alertDialog.findViewById(R.id.retry_tv);
                    retry.setText("Delete");
                    TextView cancel = (TextView) alertDialog.findViewById(R.id.cancel_tv);
                    cancel.setText("Cancel");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears storage, the box and the map together; the null entry is read
                            // as empty by the save handler and by setCustomColorsView.
                            new RGBWrepository().deleteRgbwStatus(device, customColorEnums[iterator]);
                            rlCustomColors.get(iterator).setBackgroundColor(0);

                            rgbwStatus.put(customColorEnums[iterator], null);

                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    return true;
                }
            });
            rlCustomColors.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the color back from the box background, where 0 marks an empty slot,
                    // so boxes must have been painted by setCustomColorsView first.
                    int rlColorInt = getColorFromRl(iterator);

                    if (rlColorInt != 0) {
                        if (!isWhiteInUse) {
                            // Loads the saved color into the wheel channels before sending, so the
                            // command carries it.
                            setWheelColorIncludingSaveRlColor(rlColorInt);
                            CustomLog.print("continuous command sending custom");
                            sendRGBCommand(true);
                        } else {
                            new CustomToast(context).showToast(MODE_SWITCH_NOTIFICATION_TITLE,
                                    MODE_SWITCH_NOTIFICATION_MESSAGE,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Assumes the background is a ColorDrawable, as set by setBackgroundColor; any other
     * background throws ClassCastException.
     */
    private int getColorFromRl(int index) {
        RelativeLayout rlCustom = rlCustomColors.get(index);
        ColorDrawable drawable = (ColorDrawable) rlCustom.getBackground();
        return drawable.getColor();
    }

    /**
     * In RGB mode, preset boxes send their fixed colors, except predefined_color2, which switches
     * the device into party mode and marks it on. In white mode, a toast asks for RGB mode.
     */
    public void setDefaultColorBoxOnClickListeners() {
        for (int i = 0; i < defaultColorImageViews.size(); i++) {
            final int x = i;
            defaultColorImageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isWhiteInUse) {
                        if (!defaultColorImageViews.get(x).equals(itemView.findViewById(R.id.predefined_color2))) {
                            setWheelColorIncludingSaveRlColor(allDefaultColors[x]);
                            CustomLog.print("continuous command sending default");
                            sendRGBCommand(true);
                        } else {
                            // Recording MODE_PARTY makes the next power, color or dimming command
                            // switch the device back to RGB before sending.
                            mode = 2;
                            sendModeSetCommand(2, true);
                            isOn = true;
                            onOffImage.setImageResource(R.mipmap.dim_light_center_on);
                        }
                    } else {
                        new CustomToast(context).showToast(MODE_SWITCH_NOTIFICATION_TITLE,
                                MODE_SWITCH_NOTIFICATION_MESSAGE,
                                Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    private void startPartyMode() {

        executeTimer.setDelay(50);
        executeTimer.setInitDelay(0);
        executeTimer.startTimer(getPartyModeTimerTask());
    }

    /**
     * Restores the mode, brightness, wheel and power icon from the main RGBW status. If there is
     * none, the views are left unchanged.
     */
    public void setInitViewExceptCustomColor(ImageView rgbWhiteToggleButton, TextView tvSeekbarProgress) {
        RGBWstatus rgbWstatus = rgbwStatus.get(RGBWstatusType.RGBW_STATUS.getStatusId());
        if (rgbWstatus != null) {
            mode = rgbWstatus.getMode();
            int color = Color.rgb(rgbWstatus.getR(), rgbWstatus.getG(), rgbWstatus.getB());

            setProgressBar(rgbWstatus.getDimmingValue(), tvSeekbarProgress);

            // White mode dims the wheel to 0.2 alpha, blocks wheel touches and hides the save
            // views; the invalidate waits until the wheel has drawn.
            if (rgbWstatus.getMode() == 1) {  // White mode
                rgbWhiteToggleButton.setImageResource(R.mipmap.rgb_white);
                setColorWheelAlpha(0.2f);
                setOpacityIfCanvasReady();
                mColorWheel.setOnTouchListener(null);
                setVisibilityOfCustomColorSaveViews(View.INVISIBLE);
                isWhiteInUse = true;
            } else { // Color mode
                rgbWhiteToggleButton.setImageResource(R.mipmap.rgb);
                setColorWheelAlpha(1.0f);
                // The cursor can only be placed once the wheel has drawn, so this polls instead of
                // setting it now.
                setWheelCursorIfCanvasReady(color);
                setSaveRlColor(color);
                isWhiteInUse = false;
            }

            isOn = rgbWstatus.isPowerOn();
            setOnOffImageResource(rgbWstatus.isPowerOn());
        }
    }

    /**
     * Paints each saved-color box from its status; missing or black entries become 0, which the
     * box click handler treats as empty.
     */
    public void setCustomColorsView() {
        for (int j = 0; j < rlCustomColors.size(); j++) {
            RGBWstatus colorStatus = rgbwStatus.get(customColorEnums[j]);
            if (colorStatus != null) {
                int R = colorStatus.getR();
                int G = colorStatus.getG();
                int B = colorStatus.getB();

                if (R == 0 && G == 0 && B == 0) {

                    // if colors are 0,0,0, then leave the color box empty
                    rlCustomColors.get(j).setBackgroundColor(0);
                } else {
                    rlCustomColors.get(j).setBackgroundColor(Color.rgb(R, G, B));
                }
            } else {
                rlCustomColors.get(j).setBackgroundColor(0);
            }
        }
    }
    /**
     * Enables the card only when mesh or MQTT is connected and the device-active status exists and
     * is not OFF; otherwise it tints the overlay and disables controls.
     */
    public void freezeViewOnStateChange() {
        RelativeLayout disableLayout;
        disableLayout = (RelativeLayout) itemView.findViewById(R.id.rlLayoutDisabledRgb);
        DeviceStatus status = deviceStatus.get(StatusType.DEVICE_ACTIVE.getStatusId());
        // The mesh state is read from shared preferences: any value other than "disconnected" or
        // "connecting" counts as connected.
        if ((((!CommonTask.getMeshSharedPrefValue(itemView.getContext()).equals("disconnected")) &&
                (!CommonTask.getMeshSharedPrefValue(itemView.getContext()).equals("connecting"))) || ConnectivityManager.isMqttConnected)
                && status != null && status.getStatusValue() != State.OFF.getState()) { // If mesh or mqtt is connected and device state is on
            disableLayout.setBackgroundColor(Color.TRANSPARENT);
            enableDisableFrameElements(true);
        } else { // If not connected or device state is off

            disableLayout.setBackgroundColor(Color.parseColor("#3000FF00"));
            enableDisableFrameElements(false);
            // Disabling mid-gesture would leave resends running and the page locked, so the timer
            // is cancelled and scrolling and the pull are restored.
            executeTimer.cancelTimer();
            homeActivity.setActivationPull(true);
            layoutManager.setScrollEnabled(true);
        }
    }

    private void setColorWheelAlpha(float v) {

        mColorWheel.setAlpha(v);
    }

    /**
     * The device's mode is first set back to RGB if it was in party mode, then the power command
     * is sent. isOn is updated after the send, on the UI thread.
     */
    private void sendOnOffCommand(final boolean onOff, final boolean feedbackRequired) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRgbModeSetCommand();

                int[] data = RGBWPowerSetApi.getRGBWPowerSetCommand(device.getFirmwareVersion(), onOff);
                MeshCommandSender.sendCommand(device.getDeviceId(), data, feedbackRequired);
                isOn = onOff;
            }
        });
    }

    /**
     * Sends the mode together with the current seekbar level, passed through
     * convertLevelIntoZeroToTwoFiftyFive. Shown callers reach it from the UI thread.
     */
    private void sendModeSetCommand(final int mode, boolean feedbackRequired) {

        int level = CommonTask.convertLevelIntoZeroToTwoFiftyFive(seekBar.getProgress());
        int[] data = RGBWModeSetApi.getRGBWModeSetCommand(device.getFirmwareVersion(), mode, level);
        MeshCommandSender.sendCommand(device.getDeviceId(), data, feedbackRequired);
    }

    /**
     * isOn is set before the post, so it is true even while the command is still queued. Timer
     * tasks call this off the UI thread; the runnable touches views only on the UI thread.
     */
    private void sendRGBCommand(final boolean feedbackRequired) {
        isOn = true;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRgbModeSetCommand();

                onOffImage.setImageResource(R.mipmap.dim_light_center_on);
                int[] data = RGBWColorSetApi.getRGBWColorSetCommand(device.getFirmwareVersion(), wheelRed, wheelGreen, wheelBlue);
                MeshCommandSender.sendCommand(device.getDeviceId(), data, feedbackRequired);
            }
        });

    }

    /**
     * Sends the bar's progress, passed through convertLevelIntoZeroToTwoFiftyFive. Like
     * sendRGBCommand, it marks the light on and shows the on icon.
     */
    private void sendRgbwDimmingCommand(final boolean feedbackRequired) {

        isOn = true;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendRgbModeSetCommand();

                onOffImage.setImageResource(R.mipmap.dim_light_center_on);
                CustomLog.print("progress " + seekBar.getProgress());
                int convertedLevel = CommonTask.convertLevelIntoZeroToTwoFiftyFive(seekBar.getProgress());
                int[] data = RGBWDimmingSetApi.getRGBWDimmingSetCommand(device.getFirmwareVersion(), convertedLevel);
                MeshCommandSender.sendCommand(device.getDeviceId(), data, feedbackRequired);
            }
        });
    }

    /**
     * mode is reset before sending, so a party mode is left only once even when many resends
     * follow.
     */
    private void sendRgbModeSetCommand() {
        if(mode == MODE_PARTY) { // Leave party mode before any other command is sent
            mode = MODE_RGB;
            sendModeSetCommand(MODE_RGB, false);
        }
    }

    private void setVisibilityOfCustomColorSaveViews(int visibleInvisible) {
        for (View v: customColorVisibilityElements) {
            v.setVisibility(visibleInvisible);
        }
    }

    /**
     * Each run picks a color from ColorUtils.getPartyColors: an even value is sent as the new
     * color, an odd value switches the light off.
     */
    private TimerTask getPartyModeTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                int randomColor = ColorUtils.getPartyColors();

                if (randomColor % 2 == 0) {
                    setRgbValues(randomColor);
                    CustomLog.print("continuous command sending up party timer");
                    sendRGBCommand(false);
                } else {
                    sendOnOffCommand(false, false);
                }
            }
        };
    }

    /**
     * Each run resends the current wheel channels without feedback while the wheel is held.
     */
    private TimerTask getNewCommandSendWithDelayTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                CustomLog.print("continuous command sending delay timer");
                sendRGBCommand(false);
            }
        };
    }

    private TimerTask getPlusPressTimerTask(final TextView tvSeekbar) {
        return new TimerTask() {
            @Override
            public void run() {
                // Stops stepping at 100 but keeps running until release cancels the timer.
                if (seekBar.getProgress() < 100) {
                    int progress = getPlusProgressValue();
                    setProgressBar(progress, tvSeekbar);
                    sendRgbwDimmingCommand(false);
                }
            }
        };
    }

    private TimerTask getMinusPressTimerTask(final TextView tvSeekbar) {
        return new TimerTask() {
            @Override
            public void run() {
                // Steps only while progress is above 1, matching the floor of 1 that
                // setProgressBar enforces.
                if (seekBar.getProgress() - 1 > 0) {
                    int progress = getMinusProgressValue();
                    setProgressBar(progress, tvSeekbar);
                    sendRgbwDimmingCommand(false);
                }
            }
        };
    }

    /**
     * Sends the bar's current level without feedback on each run while the thumb is held.
     */
    private TimerTask getSeekbarSlideTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {

                sendRgbwDimmingCommand(false);
            }
        };
    }

    /**
     * May exceed 100; setProgressBar clamps it.
     */
    private int getPlusProgressValue() {
        return seekBar.getProgress() + 10;
    }

    private int getMinusProgressValue() {
        int progress = seekBar.getProgress() - 10;
        if(progress <= 0) progress = 0;
        return progress;
    }

    /**
     * Updates the wheel, channels and save preview together so they always show the same color.
     */
    private void setWheelColorIncludingSaveRlColor(final int rlColorInt) {
        setWheelColor(rlColorInt);
        setSaveRlColor(rlColorInt);
    }

    /**
     * Places the cursor from hue and saturation rather than from a touch point, so stored or
     * preset colors land on the wheel. The channels change only when the runnable runs, which is
     * at once on the UI thread.
     */
    private void setWheelColor(final int rlColorInt) {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float[] hsv = ColorUtils.getRGBtoHSV(Color.red(rlColorInt), Color.green(rlColorInt), Color.blue(rlColorInt));
                mColorWheel.setCursor(hsv[0], hsv[1]);
                mColorWheel.invalidate();
                setRgbValues(rlColorInt);
            }
        });
    }

    /**
     * rlSaveCustomColor may be null; the catch lets the rest of the update go on.
     */
    private void setSaveRlColor(int color) {

        try {
            rlSaveCustomColor.setBackgroundColor(color);
        } catch(IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setRgbValues(int rlColorInt) {
        wheelRed = Color.red(rlColorInt);
        wheelGreen = Color.green(rlColorInt);
        wheelBlue = Color.blue(rlColorInt);
        mCurrentColor = rlColorInt;
    }

    /**
     * Clamps to 1..100 on the UI thread, so timer tasks may call it. Example: 105 shows "100 %", 0
     * or -3 shows "1 %".
     */
    private void setProgressBar(final int value, final TextView tvSeekbarProgress) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int progress = value;
                if(progress > 100) progress = 100;
                else if (progress <= 0) progress = 1;
                seekBar.setProgress(progress);
                tvSeekbarProgress.setText(progress + " %");
            }
        });
    }

    /**
     * Polls every 100 ms from a new Timer thread until the wheel has drawn, then sets the color,
     * stops polling and turns the cursor on.
     */
    private void setWheelCursorIfCanvasReady(final int color) {

        final Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                if(mColorWheel.drawComplete) {
                    setWheelColor(color);
                    t.cancel();
                    mColorWheel.mShowCursor = true;
                }
            }
        }, 0, 100);
    }

    /**
     * Polls every 100 ms, checking on the UI thread, and redraws the wheel once it has drawn so
     * the reduced alpha is shown.
     */
    private void setOpacityIfCanvasReady() {
        final Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mColorWheel.drawComplete) {
                            mColorWheel.invalidate();
                            t.cancel();
                        }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * The wheel listener is reattached only when enabling in RGB mode; white mode keeps the wheel
     * inert even when the card is enabled.
     */
    private void enableDisableFrameElements(boolean enableDisable) {
        if (enableDisable && !isWhiteInUse) {
            mColorWheel.setOnTouchListener(getColorWheelOnTouchListener()); // Enable color wheel
        } else {
            mColorWheel.setOnTouchListener(null);  // Disable color wheel
        }
        for (View element : disableViewElements) {
            element.setEnabled(enableDisable);
        }
        for (View element : defaultColorImageViews) {
            element.setEnabled(enableDisable);
        }
        for (View element : rlCustomColors) {
            element.setEnabled(enableDisable);
        }
    }

    private void setOnOffImageResource(boolean onOff) {
        if (onOff) {
            onOffImage.setImageResource(R.mipmap.dim_light_center_on);
        } else {
            onOffImage.setImageResource(R.mipmap.dim_light_center_off);
        }
    }
}
