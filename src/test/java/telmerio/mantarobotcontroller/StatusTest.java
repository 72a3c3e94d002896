/*
 * Checks how the controller screen reacts to what the robot sends: status, IR and current reports,
 * the access point, cliff and over-current alerts, the ping echo, and signing out. Each test signs
 * in through RobotTestBase.controller, has the robot send report frames with robot.report, then
 * waits on the main looper until the screen or BotSettings shows the result. Frames the app sends
 * back are checked in robot.received. Icons are compared by identity with the bitmaps held in the
 * controller's arrays.
 */
package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.RobotStandIn;

/**
 * What the robot reports, shown on the controller, its alerts, the keep-alive and signing out.
 */
public class StatusTest extends RobotTestBase {

    /**
     * Assumes the icon holds a BitmapDrawable and returns its bitmap, so it can be compared with
     * assertSame.
     */
    static Object bitmap(android.widget.ImageView icon) {
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    @Test
    public void statusReportsFillTheIconsAndBars() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Signal 5, battery 3 and kill switch 1 are expected to pick entries 5, 3 and 1 of the
        // matching arrays, and -1 in the fourth place hides the PC battery icon.
        robot.report("STATUS:5:3:1:-1:0:1:0");
        robot.report("IR:40:60:0:0");
        robot.report("CURRENT:15:20:10:75");
        // Each report is its own frame, so all three are waited for.
        waitFor("the status icons and bars", () -> bitmap(controller.status_icon_wifi) == controller.bm_signal[5]
                && controller.sensor_info_front.getProgress() == 40 && controller.tabletTilt.getProgress() == 50);
        // Without this, a missing bitmap would make the identity checks above pass on null against
        // null.
        assertNotNull("the best signal has an icon", controller.bm_signal[5]);
        assertSame(controller.bm_battery[3], bitmap(controller.status_icon_battery));
        assertSame(controller.bm_kill_switch[1], bitmap(controller.status_icon_kill_switch));
        assertEquals(View.VISIBLE, controller.status_icon_charge.getVisibility());
        assertEquals(View.INVISIBLE, controller.status_icon_battery_pc.getVisibility());
        assertEquals(View.GONE, controller.status_icon_charge_pc.getVisibility());
        assertEquals(60, controller.sensor_info_back.getProgress());
        assertEquals(50, controller.lowerArm.getProgress());
        assertEquals(50, controller.middleArm.getProgress());
        assertEquals(50, controller.upperArm.getProgress());
        // After leaving the screen and coming back, a new status must still reach it: 4 in the
        // fourth place shows the PC battery icon from entry 4.
        leaveAndReturn(controller);
        robot.report("STATUS:0:7:0:4:1:0:1");
        waitFor("the PC battery", () -> bitmap(controller.status_icon_battery_pc) == controller.bm_pc_battery[4]);
        assertEquals(View.VISIBLE, controller.status_icon_charge_pc.getVisibility());
        assertTrue(BotSettings.isDocked);
    }

    @Test
    public void bonderAccessPointIsShown() throws Exception {
        // The robot is restarted with a single user and a Bonder access point, which the
        // controller must report in its first notification area.
        robot.stop(1000);
        robot = new RobotStandIn("--users", "admin:secret:1", "--ap", "Bonder-2").open();
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        waitFor("the bonder note", () -> controller.notification_area_1.getText().toString().equals("Connected to Bonder"));
    }

    @Test
    public void cliffAlertsOverrideOrCancel() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // A 1 in the third IR place raises the front alert and in the fourth the rear one;
        // override answers KOR10015 or KOR01015, and cancel answers KOR00000.
        robot.report("IR:10:10:1:0");
        waitFor("the front cliff alert", () -> BotSettings.frontCLShow);
        click(dialog(), R.id.btnOverride);
        waitForFrame("KOR10015");
        assertFalse(BotSettings.cliffDetectFront);
        robot.report("IR:10:10:0:1");
        waitFor("the rear cliff alert", () -> BotSettings.backCLShow);
        AlertDialog rear = dialog();
        click(rear, R.id.btnOverride);
        waitForFrame("KOR01015");
        robot.report("IR:10:10:0:1");
        waitFor("the rear cliff alert again", () -> BotSettings.backCLShow);
        click(dialog(), R.id.btnCancel);
        waitForFrame("KOR00000");
    }

    @Test
    public void overCurrentAlertsNameTheirPlace() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Code 6 with 2 names the middle arm motor, while codes 4, 5 and 7 set the internal,
        // external and bonder flags.
        robot.report("OVERCURRENT:6:2");
        waitFor("the motor alert", () -> BotSettings.overCurrentMotorFlag);
        assertEquals("Middle Arm Motor", ((TextView) dialog().findViewById(R.id.tvType)).getText().toString());
        click(dialog(), R.id.btnConfirm);
        robot.report("OVERCURRENT:4:0");
        waitFor("the internal alert", () -> BotSettings.overCurrentInternalFlag);
        robot.report("OVERCURRENT:5:0");
        waitFor("the external alert", () -> BotSettings.overCurrentExternalFlag);
        robot.report("OVERCURRENT:7:0");
        waitFor("the bonder alert", () -> BotSettings.overCurrentBonderFlag);
        assertTrue(dialog().isShowing());
        // Signing out clears the bonder flag so the next session shows that alert again.
        controller.button_logout.performClick();
        assertFalse("the next session shows it again", BotSettings.overCurrentBonderFlag);
    }

    @Test
    public void pingEchoSetsTheLatencyAndALostRobotSignsOut() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // A raised watchdog must return to 0 once the robot echoes a PING frame, and the latency
        // text must show BotSettings.latency.
        BotSettings.timeoutWatchdog = 2;
        waitFor("the echo", () -> new java.util.ArrayList<>(robot.received).stream().anyMatch(f -> f.startsWith("PING:")) && BotSettings.timeoutWatchdog == 0);
        waitFor("the latency", () -> controller.status_text_latency.getText().toString().equals(String.valueOf(BotSettings.latency)));
        // Once the robot stops, the controller must finish and start the chooser.
        robot.stop(1000);
        waitFor("the sign out", controller::isFinishing);
        Intent next = shadowOf(controller).getNextStartedActivity();
        assertEquals(BotChooserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void missedPingsSignOutExceptInDeveloperMode() throws Exception {
        // The dev user on the Developer connection turns on developerMode, so controller() skips
        // the wait for the joysticks and a watchdog of 4 does not sign out within 300 ms.
        ControllerActivity developer = controller("dev", "dev", "Developer");
        BotSettings.timeoutWatchdog = 4;
        pass(300);
        assertFalse(developer.isFinishing());
        BotSettings.developerMode = false;
        waitFor("the sign out", developer::isFinishing);
        assertEquals(BotChooserActivity.class.getName(), shadowOf(developer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutSwitchesOffStopsAndDisconnects() throws Exception {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        // Signing out must send these seven frames in this order, starting where XL100000 first
        // appears, then clear the user name and return to the chooser.
        controller.button_logout.performClick();
        int at = robot.received.indexOf("XL100000");
        assertEquals(java.util.Arrays.asList("XL100000", "XL300000", "XH100000", "XH200000", "XH300000", "L000R000", "L000r000"),
                robot.received.subList(at, at + 7));
        assertEquals("", BotSettings.curUsername);
        assertTrue(controller.isFinishing());
        assertEquals(BotChooserActivity.class.getName(), shadowOf(controller).getNextStartedActivity().getComponent().getClassName());
        int frames = robot.received.size();
        // A frame sent after signing out must not reach the robot, so the count stays the same
        // after 200 ms.
        Connections.send("XQ100000");
        pass(200);
        assertEquals("nothing is sent after signing out", frames, robot.received.size());
    }
}
