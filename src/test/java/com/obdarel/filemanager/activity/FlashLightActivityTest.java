/*
 * Tests the flashlight screen against a fake camera that has one camera "0" with a flash unit.
 * `setUp` registers that camera, turns its torch off and then builds the screen, so every test
 * starts from a known torch state. Each test reads two things: the torch mode through the shadow
 * camera manager, and the stored flag that the screen keeps in `FeatureSwitch`. Blinking runs on
 * main-looper delays, so `waitMs` moves the paused looper clock forward instead of sleeping.
 */
package com.obdarel.filemanager.activity;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.notify.quick.QuickNotifyBarTest;
import com.ralrobex.spaceplus.util.FeatureSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class FlashLightActivityTest {

    ShadowCameraManager camera;
    ActivityController<FlashLightActivity> controller;
    FlashLightActivity screen;

    @Before
    public void setUp() throws Exception {
        QuickNotifyBarTest.resetBar();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        camera = shadowOf(manager);
        camera.addCamera("0", characteristics);
        // Sets a defined off state before the screen starts, so the first tap can only turn the
        // torch on.
        manager.setTorchMode("0", false);
        controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        screen = controller.get();
    }

    boolean stored() {
        // The stored torch flag is read with false as its default, so a screen that never wrote it
        // also reads as off.
        return (Boolean) FeatureSwitch.getValue("notify_tool_bar", "notify_flashlight_open", false, 3);
    }

    void waitMs(long ms) {
        // Advances the looper clock by exactly `ms` and runs whatever falls due, which makes the
        // blink timing deterministic.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void centreTapTurnsTheTorchOnAndOffAndStoresIt() {
        TextView status = (TextView) screen.findViewById(R.id.tv_on_or_off);
        screen.findViewById(R.id.ll_click_touch).performClick();
        assertTrue(camera.getTorchMode("0"));
        assertTrue(stored());
        assertEquals("ON", status.getText().toString());

        screen.findViewById(R.id.ll_click_touch).performClick();
        assertFalse(camera.getTorchMode("0"));
        assertFalse(stored());
        assertEquals("OFF", status.getText().toString());
    }

    @Test
    public void mediumBlinkTogglesTheTorchEvery300Ms() {
        screen.findViewById(R.id.ll_camber_three).performClick();
        // At 299 ms the torch is still off and at 300 ms it is on, so the first toggle comes a
        // whole 300 ms after the tap and not at once; after that it flips on every further 300 ms.
        waitMs(299);
        assertFalse(camera.getTorchMode("0"));
        waitMs(1);
        assertTrue(camera.getTorchMode("0"));
        waitMs(300);
        assertFalse(camera.getTorchMode("0"));
        waitMs(300);
        assertTrue(camera.getTorchMode("0"));
        assertTrue(stored());
    }

    @Test
    public void leavingTheScreenTurnsTheTorchOffAndStopsBlinking() {
        screen.findViewById(R.id.ll_click_touch).performClick();
        screen.findViewById(R.id.ll_camber_four).performClick();
        // Leaving runs pause, stop and destroy in order, as the system would.
        controller.pause().stop().destroy();
        assertFalse(camera.getTorchMode("0"));
        assertFalse(stored());
        // Another second of looper time brings no toggle back, so the blink task was cancelled and
        // not merely interrupted once.
        waitMs(1000);
        assertFalse(camera.getTorchMode("0"));
        assertFalse(SpaceApplication.flashLightShowing);
    }
}
