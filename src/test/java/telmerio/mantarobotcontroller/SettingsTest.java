/*
 * Drives the settings screens end to end against a robot on the loopback port. Each test signs in
 * through the chooser, reaches the controller, then follows the activities each tap starts with
 * next(), which checks the started class and pauses and stops the screen left behind. Dialog
 * fields are filled and buttons clicked by id, and the results are read from toasts, from
 * BotSettings and from the frames collected in robot.received. Because the app talks to the robot
 * on its own threads, checks go through waitFor or pass, which step the main looper in step with
 * real time.
 */
package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Settings and advanced settings, reached from the controller.
 */
public class SettingsTest extends RobotTestBase {

    /**
     * Signs in over the Direct Socket connection and taps the controller's settings button; next()
     * needs the controller it came from to look up its ActivityController.
     */
    SettingsActivity settings(String username, String password) throws InterruptedException {
        ControllerActivity controller = controller(username, password, "Direct Socket");
        controller.button_settings.performClick();
        return next(controller, SettingsActivity.class);
    }

    /**
     * Goes one screen further from the settings screen that settings() returns.
     */
    AdvancedSettingsActivity advanced(String username, String password) throws InterruptedException {
        SettingsActivity settings = settings(username, password);
        settings.findViewById(R.id.btnAdvSettings).performClick();
        return next(settings, AdvancedSettingsActivity.class);
    }

    /**
     * Works on whichever dialog is latest, so a test may call it again after a single tap on
     * btnChgPass.
     */
    static void changePassword(String old, String next, String confirm) {
        AlertDialog change = dialog();
        type(change, R.id.etOldPass, old);
        type(change, R.id.etNewPass, next);
        type(change, R.id.etConfNewPass, confirm);
        click(change, R.id.btnConfirm);
    }

    @Test
    public void changesThePasswordWhenTheOldOneIsRight() throws Exception {
        SettingsActivity settings = settings("admin", "secret");
        settings.findViewById(R.id.btnChgPass).performClick();
        // Show switches its label to Hide and turns the password fields into visible text.
        click(dialog(), R.id.btnShow);
        assertEquals("Hide", ((Button) dialog().findViewById(R.id.btnShow)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) dialog().findViewById(R.id.etOldPass)).getInputType());
        // A wrong old password and a mismatched confirmation each end with a toast, and the check
        // below proves neither reached the robot.
        changePassword("wrong", "better", "better");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        changePassword("secret", "better", "bettr");
        assertEquals("New password did not match", ShadowToast.getTextOfLatestToast());
        // The list is copied before streaming because frames are added on another thread while it
        // is read.
        assertFalse(new java.util.ArrayList<>(robot.received).stream().anyMatch(f -> f.startsWith("P:")));
        // The confirm must return within a second, so the exchange with the robot may not hold up
        // the click.
        long start = System.nanoTime();
        changePassword("secret", "better", "better");
        assertTrue("the screen is not held up", System.nanoTime() - start < 1_000_000_000L);
        // The frame carries the user, the old password and the new one, separated by colons.
        waitForFrame("P:admin:secret:better");
        waitFor("the new password", () -> BotSettings.curPassword.equals("better"));
        // The local password is made stale so the old-password check passes on the phone while the
        // robot still holds better; the robot then refuses, and after 1600 ms the flag is clear
        // and the stale password stays.
        BotSettings.curPassword = "stale";
        changePassword("stale", "best", "best");
        pass(1600);
        assertFalse("the robot refused", BotSettings.changeFlag);
        assertEquals("stale", BotSettings.curPassword);
    }

    @Test
    public void helpHasNoUserGuide() throws Exception {
        SettingsActivity settings = settings("admin", "secret");
        settings.findViewById(R.id.btnHelp).performClick();
        // Help offers no guide page, only this toast.
        click(dialog(), R.id.btnUserGuide);
        assertEquals("No User Guide Web Page Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheRobotsValues() throws Exception {
        SettingsActivity settings = settings("admin", "secret");
        // The report's eight values after ABOUT match the dialog's views in the order of the
        // arrays below; the wait keys on the last one, about_nor, before the dialog opens.
        robot.report("ABOUT:2020-01-01:SN1:1.2:3.4:5.6:HSN7:RS8:2");
        waitFor("the about report", () -> BotSettings.about_nor.equals("2"));
        settings.findViewById(R.id.btnAbout).performClick();
        int[] ids = {R.id.tvDH, R.id.tvSN, R.id.tvRAV, R.id.tvFV, R.id.tvHV, R.id.tvHSN, R.id.tvMSN, R.id.tvWR};
        String[] values = {"2020-01-01", "SN1", "1.2", "3.4", "5.6", "HSN7", "RS8", "2"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], ((TextView) dialog().findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void controllerSettingsAreSentOnConfirmOnly() throws Exception {
        // A loader with no parent and only target/classes loads BotSettings again, so reading the
        // field runs its static initialisation afresh, untouched by reset() or earlier tests in
        // this run.
        URLClassLoader fresh = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, null);
        Field acceleration = fresh.loadClass(BotSettings.class.getName()).getDeclaredField("acceleration");
        acceleration.setAccessible(true);
        assertEquals("the first session's acceleration", 20, acceleration.getInt(null));

        AdvancedSettingsActivity advanced = advanced("admin", "secret");
        assertEquals(20, advanced.sb_acceleration.getProgress());
        advanced.sb_max_speed.setProgress(50);
        // The acceleration label shows the progress plus two, so 3 shows and is sent as 5,
        // matching XE050000.
        advanced.sb_acceleration.setProgress(3);
        assertEquals("5", advanced.tv_acceleration.getText().toString());
        // Sensitivity is saved as progress plus ten, so 2 is stored as 12.
        advanced.sb_sensitivity.setProgress(2);
        advanced.sw_laser_blink.setChecked(true);
        advanced.sw_headlights_drive.setChecked(false);
        advanced.button_confirm.performClick();
        waitForFrame("XE050000");
        assertTrue(robot.received.contains("#50%admin:secret:1%guest:guest:0%"));
        assertEquals(12, advanced.getSharedPreferences("TabletSetting", Context.MODE_PRIVATE).getInt("sensitivity", 0));
        assertTrue(BotSettings.laserBlink);
        assertFalse(BotSettings.driveHeadLights);
        assertEquals(ControllerActivity.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());

        // A second screen cancelled after a change must leave maxSpeed at the confirmed 50 and
        // finish.
        AdvancedSettingsActivity again = open(AdvancedSettingsActivity.class, null);
        again.sb_max_speed.setProgress(10);
        again.button_cancel.performClick();
        assertEquals(50, BotSettings.maxSpeed);
        assertTrue(again.isFinishing());
    }

    @Test
    public void adminsEditTheRobotsUsers() throws Exception {
        AdvancedSettingsActivity advanced = advanced("admin", "secret");
        advanced.button_user.performClick();
        assertEquals(android.view.View.VISIBLE, advanced.user_layout.getVisibility());
        // The list is filled from the robot's settings, so its adapter appears only after they
        // arrive.
        waitFor("the robot's users", () -> advanced.userList.getAdapter() != null);
        assertEquals(2, advanced.userList.getAdapter().getCount());
        // Deleting with no user chosen must leave both users.
        advanced.button_delete_user.performClick();
        click(dialog(), R.id.btnConfirm);
        assertEquals("nothing chosen, nothing deleted", 2, advanced.userList.getAdapter().getCount());
        assertEquals("guest (Non-Admin)", advanced.userList.getAdapter().getItem(1).toString());

        advanced.button_add_new.performClick();
        AlertDialog add = dialog();
        type(add, R.id.etUsername, "new");
        type(add, R.id.etPassword, "pw");
        ((CheckBox) add.findViewById(R.id.cbAdmin)).setChecked(true);
        click(add, R.id.btnShow);
        assertEquals("Hide", ((Button) add.findViewById(R.id.btnShow)).getText().toString());
        click(add, R.id.btnAdd);
        assertEquals(3, advanced.userList.getAdapter().getCount());

        // The looper runs first so the list has laid out the row that getChildAt(1) returns.
        pass(100);
        advanced.userList.performItemClick(advanced.userList.getChildAt(1), 1, 0);
        advanced.button_delete_user.performClick();
        click(dialog(), R.id.btnConfirm);
        assertEquals(2, advanced.userList.getAdapter().getCount());
        // The selection is gone after a delete, so a second delete must not remove the user that
        // moved into its place.
        advanced.button_delete_user.performClick();
        click(dialog(), R.id.btnConfirm);
        assertEquals("the next user is not deleted in its place", 2, advanced.userList.getAdapter().getCount());
        advanced.button_confirm.performClick();
        // Confirming sends the maximum speed 99 and the remaining users, guest gone and new
        // flagged as admin.
        waitForFrame("#99%admin:secret:1%new:pw:1%");
    }

    @Test
    public void advancedSettingsOpenWhileTheRobotIsSilent() throws Exception {
        controller("admin", "secret", "Direct Socket");
        // With the connection closed the robot's settings never arrive, yet the screen must open
        // within four seconds and fill the list after its wait.
        Connections.disconnect();
        long start = System.nanoTime();
        AdvancedSettingsActivity advanced = open(AdvancedSettingsActivity.class, null);
        assertTrue("the screen is not held up", System.nanoTime() - start < 4_000_000_000L);
        waitFor("the user list, after the wait for the robot's settings", () -> advanced.userList.getAdapter() != null);
    }

    @Test
    public void usersAreHiddenFromOtherUsers() throws Exception {
        // A non-admin user sees no user buttons.
        Activity advanced = advanced("guest", "guest");
        assertEquals(android.view.View.GONE, advanced.findViewById(R.id.layout_button_menu).getVisibility());
    }
}
