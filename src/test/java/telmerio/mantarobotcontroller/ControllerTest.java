package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.github.controlwear.virtual.joystick.android.JoystickView;

/**
 * Driving, the arm, the cameras and the controller's buttons, as the robot stand-in receives them.
 */
public class ControllerTest extends RobotTestBase {

    /** Touches the stick at its centre and moves it by dx, dy radii (up is -1) */
    static void push(JoystickView stick, float dx, float dy) {
        // The centre is the view's middle and r the smaller half-side, so a push of 1 reaches the
        // nearer edge; a 200 by 100 view gives x = 100, y = 50, r = 50, and push(stick, 0, -1)
        // moves to (100, 0).
        float x = stick.getWidth() / 2f, y = stick.getHeight() / 2f, r = Math.min(x, y);
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx * r, y + dy * r, 0));
    }

    static void release(JoystickView stick) {
        // Ends the touch that push began, after which the tests expect the stick's stop frames.
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static boolean shows(ImageView icon, Object bitmap) {
        // Compares by identity, so the icon must show the very bitmap object held in the
        // controller's array; a null entry never matches.
        return bitmap != null && ((BitmapDrawable) icon.getDrawable()).getBitmap() == bitmap;
    }

    List<String> framesSince(int index) {
        synchronized (robot.received) {
            return new ArrayList<>(robot.received.subList(index, robot.received.size()));
        }
    }

    void chooseCamera(ControllerActivity controller, int button) throws InterruptedException {
        controller.button_camera_menu.performClick();
        click(dialog(), button);
        // A camera choice must lock the sticks at once, and the wait returns only after the
        // robot's camera report clears the lock, so later drags act on the new camera.
        assertTrue("locked until the robot reports the camera", controller.joystickLock);
        waitFor("the camera report", () -> !controller.joystickLock);
    }

    @Test
    public void strafeDrivesWithTheLeftStickAndStopsOnRelease() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        chooseCamera(controller, R.id.btnCamDrive);
        push(controller.joystick_left, 0, -1);
        // Drive commands come in pairs, first with capital R and then with lower-case r; the regex
        // waits for a second half, and the frame after the first half must be its twin with the
        // same values, as L150R150 then L150r150.
        waitFor("a drive pair", () -> framesSince(0).stream().anyMatch(f -> f.matches("L1\\d\\dr1\\d\\d")));
        List<String> frames = framesSince(0);
        String front = frames.stream().filter(f -> f.matches("L1\\d\\dR1\\d\\d")).findFirst().get();
        assertEquals(front.substring(0, 4) + "r" + front.substring(5), frames.get(frames.indexOf(front) + 1));
        // Strafing on the drive camera switches the headlights to the first level, XH108500, and
        // the release must later turn them off with XH100000.
        assertTrue("drive headlights on", frames.contains("XH108500"));
        waitFor("the throttle", () -> controller.notification_area_2.getText().toString().startsWith("Throttle: "));
        // The mark splits stop frames from drive frames: the first frame after the release must be
        // L000R000, and the lower-case stop L000r000 follows.
        int mark = robot.received.size();
        release(controller.joystick_left);
        waitFor("the stop pair", () -> framesSince(mark).contains("L000r000"));
        assertEquals("L000R000", framesSince(mark).get(0));
        waitForFrame("XH100000");
    }

    @Test
    public void normalDriveMixesTheRightStickAndKeepsChosenHeadlights() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        chooseCamera(controller, R.id.btnCamDrive);
        // Two presses choose the second headlight level, so releasing must not send the off frame
        // that strafing sends, and the icon keeps bm_headlights[2].
        controller.button_lights.performClick();
        controller.button_lights.performClick();
        // Full forward on the right stick gives equal sides, L190 and R190, in both halves of the
        // pair.
        push(controller.joystick_right, 0, -1);
        waitFor("a drive pair", () -> robot.received.contains("L190r190"));
        assertTrue(robot.received.contains("L190R190"));
        int mark = robot.received.size();
        release(controller.joystick_right);
        waitFor("the stop pair", () -> framesSince(mark).contains("L000r000"));
        pass(300);
        assertFalse("chosen headlights stay on", framesSince(0).contains("XH100000"));
        assertTrue(shows(controller.status_icon_headlight, controller.bm_headlights[2]));
    }

    @Test
    public void reverseDrivingSwitchesToTheRearCamera() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        chooseCamera(controller, R.id.btnCamDrive);
        // Pulling back switches to the rear camera with KM001000, then a stop pair and frames
        // whose direction digit is 0 but whose speed is not zero; a later forward push returns to
        // the front camera with KM010000.
        push(controller.joystick_left, 0, 1);
        waitForFrame("KM001000");
        waitFor("driving backwards", () -> robot.received.contains("L000R000") && framesSince(0).stream().anyMatch(f -> f.matches("L0\\d\\dR0\\d\\d") && !f.equals("L000R000")));
        release(controller.joystick_left);
        int mark = robot.received.size();
        push(controller.joystick_left, 0, -1);
        waitFor("the front camera", () -> framesSince(mark).contains("KM010000"));
    }

    @Test
    public void leftStickMovesTheArmWhileHeld() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // With no camera chosen the left stick moves the arm: holding it up must repeat KGh00002,
        // and after the release armActive must be false. On the high camera the same stick pushed
        // right sends KHr00102 instead.
        push(controller.joystick_left, 0, -1);
        waitFor("the arm command twice", () -> framesSince(0).stream().filter("KGh00002"::equals).count() >= 2);
        release(controller.joystick_left);
        pass(200);
        assertFalse(BotSettings.armActive);
        chooseCamera(controller, R.id.btnCamHigh);
        push(controller.joystick_left, 1, 0);
        waitForFrame("KHr00102");
    }

    @Test
    public void rightStickTiltsAndPans() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Up on the right stick tilts the head with MKT04500 and left pans with KGp00102; on the
        // high camera, down sends KHT09000 and right sends KHp00002.
        push(controller.joystick_right, 0, -1);
        waitForFrame("MKT04500");
        release(controller.joystick_right);
        push(controller.joystick_right, -1, 0);
        waitForFrame("KGp00102");
        release(controller.joystick_right);
        chooseCamera(controller, R.id.btnCamHigh);
        push(controller.joystick_right, 0, 1);
        waitForFrame("KHT09000");
        release(controller.joystick_right);
        push(controller.joystick_right, 1, 0);
        waitForFrame("KHp00002");
    }

    @Test
    public void tiltControlMovesTheArmFromTheTabletsTilt() throws Exception {
        // The accelerometer is registered before the controller is created, and each event below
        // reaches whatever listeners are registered at that moment.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 5, 5}).build());
        controller.button_accelerometer.performClick();
        assertEquals("Accelerometer Control Beta Mode", ShadowToast.getTextOfLatestToast());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 5, 8}).build());
        push(controller.joystick_left, 0, -1);
        waitForFrame("KGh00002");
        release(controller.joystick_left);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 5, 5}).build());
        push(controller.joystick_right, 0, -1);
        waitForFrame("KGp00102");
        release(controller.joystick_right);
        // headTiltPosition is set directly, as an ARM report would set it, and the tilt frame
        // follows it: MKT10200 here, against MKT04500 from the plain stick.
        BotSettings.headTiltPosition = 100;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 5, 8}).build());
        push(controller.joystick_right, 0, -1);
        waitForFrame("MKT10200");
    }

    @Test
    public void cameraChoiceLocksTheSticksAndTheArmOutAsksForAReset() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // The stereo camera is chosen with KM000010; the CAMERA report then stores status 2 and
        // error 0, which the screen shows as Camera Not Available with the sticks locked.
        chooseCamera(controller, R.id.btnCamStereo);
        assertTrue(robot.received.contains("KM000010"));
        waitFor("the camera name", () -> controller.notification_camera.getText().toString().equals("Stereo Camera"));
        robot.report("CAMERA:2:0");
        waitFor("the camera's failure", () -> controller.notification_area_3.getText().toString().equals("Camera Not Available"));
        waitFor("the lock text", () -> controller.notification_area_1.getText().toString().equals("JoySticks Locked"));
        // The eighth value of an ARM report fills armReset; with it at 1, the next camera change
        // asks for confirmation and then sends the reset frame D2100000.
        robot.report("ARM:30:60:90:100:120:180:100:1");
        waitFor("the arm report", () -> BotSettings.armReset == 1);
        controller.button_camera_menu.performClick();
        click(dialog(), R.id.btnCamDrive);
        click(dialog(), R.id.btnConfirm);
        waitForFrame("D2100000");
    }

    @Test
    public void headlightsCycleThroughTheirLevels() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Each press sends both an XH2 and an XH1 frame with the same value, and the fourth press
        // wraps back to off, so the icon index is (i + 1) % 4: at i = 3 it returns to
        // bm_headlights[0]. On the high camera the prefix becomes XH3.
        String[] levels = {"08500", "17000", "25500", "00000"};
        for (int i = 0; i < 4; i++) {
            controller.button_lights.performClick();
            waitForFrame("XH2" + levels[i]);
            assertTrue(robot.received.contains("XH1" + levels[i]));
            int level = (i + 1) % 4;
            waitFor("the headlight icon", () -> shows(controller.status_icon_headlight, controller.bm_headlights[level]));
        }
        chooseCamera(controller, R.id.btnCamHigh);
        controller.button_lights.performClick();
        waitForFrame("XH308500");
    }

    @Test
    public void laserTogglesAndBlinks() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // The first press turns the head laser on with XL110000; setting laserBlink then makes the
        // controller send the off frame XL100000 without a press.
        controller.button_laser.performClick();
        waitForFrame("XL110000");
        waitFor("the laser icon", () -> shows(controller.status_icon_laser, controller.bm_laser[1]));
        BotSettings.laserBlink = true;
        waitForFrame("XL100000");
        BotSettings.laserBlink = false;
        // On the high camera a press sends XL310000 and the icon shows both lasers.
        chooseCamera(controller, R.id.btnCamHigh);
        controller.button_laser.performClick();
        waitForFrame("XL310000");
        waitFor("both lasers' icon", () -> shows(controller.status_icon_laser, controller.bm_laser[3]));
        chooseCamera(controller, R.id.btnCamTab);
        // Clearing the list lets the count below see only the frames from the three presses on the
        // tablet camera.
        robot.received.clear();
        for (int press = 0; press < 3; press++) {
            controller.button_laser.performClick();
        }
        // The head laser goes off, on and off again while the high laser stays on.
        waitFor("three head laser frames", () -> new ArrayList<>(robot.received).stream().filter(f -> f.startsWith("XL1")).count() == 3);
        assertEquals(List.of("XL100000", "XL110000", "XL100000"),
                new ArrayList<>(robot.received).stream().filter(f -> f.startsWith("XL1")).toList());
        waitFor("the high laser's icon", () -> shows(controller.status_icon_laser, controller.bm_laser[2]));
        // With laserPresent false the press is refused with a toast instead of a frame.
        BotSettings.laserPresent = false;
        controller.button_laser.performClick();
        assertEquals("This robot does not support the laser button", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chargeToggles() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Charge alternates between XQ100000 and XQ200000; while docked a press must leave
        // chargeSwitch at 0, and a TM1 robot refuses it with a toast.
        controller.button_charge.performClick();
        waitForFrame("XQ100000");
        waitFor("the charge icon", () -> shows(controller.status_icon_charge_switch, controller.bm_charge[1]));
        controller.button_charge.performClick();
        waitForFrame("XQ200000");
        BotSettings.isDocked = true;
        controller.button_charge.performClick();
        assertEquals(0, BotSettings.chargeSwitch);
        BotSettings.type = "TM1";
        controller.button_charge.performClick();
        assertEquals("This robot does not support the charge button", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void armResetLocksTheSticksUntilTheRobotReports() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        List<String> shown = new ArrayList<>();
        // Records every text shown, because the reset result may already be replaced by the time
        // the wait below looks at the field.
        controller.notification_area_3.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        controller.button_reset_arm.performClick();
        click(dialog(), R.id.btnConfirm);
        assertEquals("Resetting Arm", controller.notification_area_3.getText().toString());
        // The flag is set as soon as the reset is confirmed and must be cleared after the robot's
        // answer; the left stick is pushed at the end to show the arm moves again.
        assertTrue(ControllerActivity.armResetFlag);
        waitForFrame("D2100000");
        waitFor("the reset result", () -> shown.contains("Arm Reset Complete"));
        assertFalse("the sticks work again", ControllerActivity.armResetFlag);
        push(controller.joystick_left, 0, -1);
        waitForFrame("KGh00002");
    }

    @Test
    public void presetStoresTheArmAndSendsItsPan() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Opening the presets sends RAP00000, and the ARM report sets armPanPosition to 90; a long
        // press on M1 stores it under M1pan, and a short press sends it back as KGP09000.
        controller.button_preset_arm.performClick();
        waitForFrame("RAP00000");
        robot.report("ARM:30:60:90:100:120:90:100:0");
        View m1 = dialog().findViewById(R.id.btnM1);
        waitFor("the arm report", () -> BotSettings.armPanPosition == 90);
        m1.performLongClick();
        m1.performClick();
        waitForFrame("KGP09000");
        assertEquals(90, controller.sharedPreferences.getInt("M1pan", 0));
    }

    @Test
    public void logoTapShowsTheArmPicture() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Tapping the logo swaps it for the arm picture, whose drawable is awaited rather than
        // checked at once; tapping the picture brings the logo back and hides the picture.
        controller.logo.performClick();
        assertEquals(View.VISIBLE, controller.arm_position_view.getVisibility());
        waitFor("the arm picture", () -> controller.arm_position_view.getDrawable() != null);
        controller.arm_position_view.performClick();
        assertEquals(View.VISIBLE, controller.logo.getVisibility());
        assertEquals(View.GONE, controller.arm_position_view.getVisibility());
    }
}
