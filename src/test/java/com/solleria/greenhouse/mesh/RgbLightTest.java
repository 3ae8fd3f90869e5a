/*
 * Walks one RGBW light through its card in a fixed order: power on, a colour picked by touching
 * the drawn wheel, that colour saved as custom colour 1, reapplied after a preset and then
 * deleted, party mode, brightness by slider and by plus button, white mode and its refusal of
 * presets, and power off. Each action is checked both on the simulated light and in the stored
 * RGBW_STATUS row, which status reads afresh on every call. custom scans all stored statuses for
 * the device's CUSTOM_COLOR1 row. Later steps rely on earlier ones: the saved colour must equal
 * the picked one, and the refused preset needs white mode on.
 */
package com.solleria.greenhouse.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.adapters.holders.rgb.HSVCircle;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.RGBWstatus;
import com.solleria.greenhouse.enums.RGBWstatusType;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.RGBWrepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.UUID;

import stubs.mesh.SimulatedMesh;

import static com.solleria.greenhouse.Session.toast;
import static com.solleria.greenhouse.mesh.MeshHome.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The RGBW card: power, the colour wheel, a preset and party mode, brightness, white mode, a custom colour
 * saved and deleted. The wheel is drawn for real (native graphics) so a touch on it picks a colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RgbLightTest {

    @Test
    public void rgbwCard() throws Exception {
        // The mesh simulator is static; clearing it keeps other tests' devices out.
        SimulatedMesh.clear();
        SimulatedMesh.Device light = SimulatedMesh.add("SMRB12", "02", UUID.randomUUID(), "A4:0B:00:1F:22:9C");
        HomeActivity home = signIn(home(light));
        connect(home, light);
        // Looked up once after connect; its id keys every status lookup below.
        Device device = new DeviceRepository().getDevice(light.getDeviceId());

        click(card(home).findViewById(R.id.on_off_image));
        // Both the light and the stored status must report power on before the wheel is used.
        waitFor(() -> light.isOn(1) && status(device).isPowerOn(), 3000);

        // the colour wheel: a finger on the ring, right of the hub (hue 0: red, lighter towards the hub)
        HSVCircle wheel = (HSVCircle) card(home).findViewById(R.id.color_wheel);
        // Drawing into an offscreen bitmap fills in the wheel's size fields and the pixels that
        // getPixelColorAt reads; the native graphics mode is what makes those pixels real colours.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor(() -> wheel.mShowCursor, 3000); // the card's timer has put the stored colour on the drawn wheel
        // A further 100 ms lets pending main-thread work finish before the touch.
        run(100);
        // The point lies right of the centre by two fifths of the shorter side, with integer
        // division; with mCanvasMin 500, x = 250 + 200 = 450 and y = 250.
        int x = wheel.mCanvasMin / 2 + wheel.mCanvasMin * 2 / 5, y = wheel.mCanvasMin / 2;
        // The expected colour is read from the drawn pixels before the touch, so the test expects
        // whatever the wheel shows there rather than a fixed constant.
        int picked = wheel.getPixelColorAt(x, y);
        // Down, move and up at one point imitate a finger resting on the wheel; each touch runs
        // the looper for 100 ms.
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_MOVE, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
        int[] rgb = {Color.red(picked), Color.green(picked), Color.blue(picked)};
        // The picked colour must reach both the light and the stored R, G and B.
        waitFor(() -> Arrays.equals(light.getColor(), rgb) && status(device).getR() == rgb[0]
                && status(device).getG() == rgb[1] && status(device).getB() == rgb[2], 3000);
        assertTrue(rgb[0] == 255 && rgb[1] < 100 && rgb[2] < 100); // a light red

        // a custom colour saved from the wheel, applied after a preset, then deleted
        click(card(home).findViewById(R.id.save_custom_color));
        // Checked at once, without a wait, against the stored CUSTOM_COLOR1 row.
        RGBWstatus saved = custom(device);
        assertArrayEquals(rgb, new int[]{saved.getR(), saved.getG(), saved.getB()});
        // A preset first changes the light's colour, so that applying the custom colour afterwards
        // shows a real change.
        click(card(home).findViewById(R.id.predefined_color1));
        waitFor(() -> !Arrays.equals(light.getColor(), rgb), 3000);
        click(card(home).findViewById(R.id.rlCustomColor1));
        waitFor(() -> Arrays.equals(light.getColor(), rgb), 3000);
        // A long press on the custom swatch offers deletion, and confirm accepts it.
        card(home).findViewById(R.id.rlCustomColor1).performLongClick();
        confirm(); // "Delete"
        assertNull(custom(device));
        // After deletion the swatch background is colour 0, fully transparent.
        assertEquals(0, ((ColorDrawable) card(home).findViewById(R.id.rlCustomColor1).getBackground()).getColor());

        click(card(home).findViewById(R.id.predefined_color2)); // party mode
        waitFor(() -> light.getMode() == 2 && status(device).getMode() == 2, 3000);

        SeekBar brightness = (SeekBar) card(home).findViewById(R.id.seekbar_rgb);
        // The listener is called by hand with onStopTrackingTouch, as when a user lifts the finger
        // off the slider.
        brightness.setProgress(40);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // 40 % of 255 gives 102 on the light, with 1 of slack for rounding; setting brightness
        // also leaves party mode, so the mode returns to 0.
        waitFor(() -> Math.abs(light.getLevel() - 102) <= 1 && light.getMode() == 0 && status(device).getDimmingValue() == 40, 3000);
        // The plus button gets raw touch events rather than a click; here it moves brightness from
        // 40 to 50, and 50 % of 255 gives 127.
        touch(card(home).findViewById(R.id.plus_rgb), MotionEvent.ACTION_DOWN, 5, 5);
        touch(card(home).findViewById(R.id.plus_rgb), MotionEvent.ACTION_UP, 5, 5);
        waitFor(() -> Math.abs(light.getLevel() - 127) <= 1 && status(device).getDimmingValue() == 50, 3000);
        assertEquals("50 %", ((TextView) card(home).findViewById(R.id.tvProgressValue)).getText().toString());

        // Only an up event is sent to the white mode switch.
        touch(card(home).findViewById(R.id.rgb_white_mode_switch), MotionEvent.ACTION_UP, 5, 5); // white mode
        waitFor(() -> light.getMode() == 1 && status(device).getMode() == 1, 3000);
        // In white mode a preset is refused: a toast asks for RGB mode and the light stays in mode
        // 1.
        click(card(home).findViewById(R.id.predefined_color3));
        assertTrue(toast(), toast().contains("Switch to RGB Mode"));
        assertEquals(1, light.getMode());

        // Power off must reach both the light and the store.
        click(card(home).findViewById(R.id.on_off_image));
        waitFor(() -> !light.isOn(1) && !status(device).isPowerOn(), 3000);
    }

    /**
     * Down time, event time and meta state are all 0; the fixed 100 ms run after each event lets
     * the card react before the next one.
     */
    private static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        run(100);
    }

    /**
     * A new repository on every call, so each poll in waitFor reads freshly stored values.
     */
    private static RGBWstatus status(Device device) {
        return new RGBWrepository().getRgbwStatus(device, RGBWstatusType.RGBW_STATUS.getStatusId());
    }

    /**
     * Linear scan over every stored RGBW status; returns null when the device has no custom colour
     * 1, which the test expects after the deletion.
     */
    private static RGBWstatus custom(Device device) {
        for (RGBWstatus status : new RGBWrepository().getAllRgbwStatuses()) {
            if (status.getStatusType() == RGBWstatusType.CUSTOM_COLOR1.getStatusId() && status.getDevice().getId().equals(device.getId())) {
                return status;
            }
        }
        return null;
    }
}
