package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Auto docking, started from the controller's dock button, and the robot's DOCK reports.
 */
public class AutoDockingTest extends RobotTestBase {

    /**
     * Shared start for all five tests: the controller must finish as the docking screen opens, the
     * camera frame KM100000 must sit directly before the start frame D1000000 in the received
     * list, and the title must show progress.
     */
    AutoDockingActivity dock() throws InterruptedException {
        ControllerActivity controller = controller("admin", "secret", "Direct Socket");
        controller.button_dock.performClick();
        assertTrue(controller.isFinishing());
        AutoDockingActivity dock = next(controller, AutoDockingActivity.class);
        waitForFrame("D1000000");
        assertEquals(robot.received.indexOf("KM100000") + 1, robot.received.indexOf("D1000000"));
        assertEquals("AUTO DOCKING IN PROGRESS", dock.title.getText().toString());
        return dock;
    }

    @Test
    public void dockingHoldsTheRobotStillUntilComplete() throws Exception {
        AutoDockingActivity dock = dock();
        // The hold must survive the screen being left and returned to; at least three stop pairs
        // L000r000 prove it, and the list is copied before streaming because frames keep arriving.
        leaveAndReturn(dock);
        waitFor("stop pairs", () -> new java.util.ArrayList<>(robot.received).stream().filter("L000r000"::equals).count() >= 3);
        robot.report("DOCK:0:0");
        waitFor("the complete screen", () -> dock.title.getText().toString().equals("AUTO DOCKING COMPLETE"));
        assertEquals(View.VISIBLE, dock.layout_complete_button.getVisibility());
        waitForFrame("KM000100");
        pass(300);
        // Frames counted after a short pause mark the point after completion; none of the frames
        // arriving later may be a stop pair, so the hold ends with completion.
        int stops = robot.received.size();
        pass(600);
        assertFalse("no more stop pairs", new java.util.ArrayList<>(robot.received).subList(stops, robot.received.size()).contains("L000r000"));
        dock.button_complete.performClick();
        assertEquals(ControllerActivity.class.getName(), shadowOf(dock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dockingErrorsAreExplained() throws Exception {
        AutoDockingActivity dock = dock();
        // The third field is the error code, stored as autoDockingError = 2, which the screen
        // shows as Dock Not Found with its tip.
        robot.report("DOCK:0:2");
        waitFor("the error screen", () -> dock.title.getText().toString().equals("Error"));
        assertEquals("Error: Dock Not Found. \n Tip: Please move the robot in front of the dock with a clear line of sight.",
                dock.errorDisplay.getText().toString());
        assertEquals(View.VISIBLE, dock.layout_error_button.getVisibility());
    }

    @Test
    public void stopAsksAndWaitsForTheRobotsCancel() throws Exception {
        AutoDockingActivity dock = dock();
        dock.button_stop_auto_docking.performClick();
        click(dialog(), R.id.btnConfirm);
        waitForFrame("D0000000");
        waitFor("the canceled screen", () -> dock.title.getText().toString().equals("AUTO DOCKING CANCELED"));
        assertEquals(View.INVISIBLE, dock.layout_complete_image.getVisibility());
    }

    @Test
    public void armResetRequestResetsTheArmAndCarriesOn() throws Exception {
        AutoDockingActivity dock = dock();
        // Response 3 with error 10 only shows the camera-wait toast; error 9 then raises the arm
        // reset dialog, and confirming sends D2000000 before docking carries on.
        robot.report("DOCK:3:10");
        waitFor("the camera wait", () -> "Waiting For Auto Docking Camera".equals(ShadowToast.getTextOfLatestToast()));
        robot.report("DOCK:3:9");
        waitFor("the reset request", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(dialog(), R.id.btnConfirm);
        waitForFrame("D2000000");
        waitFor("the reset's end", () -> "Arm Reset Complete\nStarting Auto Docking".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AUTO DOCKING IN PROGRESS", dock.title.getText().toString());
    }

    @Test
    public void dockingTimesOutAfterTenMinutes() throws Exception {
        AutoDockingActivity dock = dock();
        // Setting the elapsed seconds just under 600 lets the ten-minute limit pass almost at once
        // instead of in real time; the screen then cancels with D0000000.
        dock.seconds = 599.75;
        waitFor("the time-out", () -> "Auto Docking Timed Out".equals(ShadowToast.getTextOfLatestToast()));
        waitForFrame("D0000000");
        waitFor("the canceled screen", () -> dock.title.getText().toString().equals("AUTO DOCKING CANCELED"));
    }
}
