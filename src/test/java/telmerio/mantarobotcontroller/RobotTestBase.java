package telmerio.mantarobotcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.RobotStandIn;

/**
 * Runs the app under Robolectric against the robot stand-in on its loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobotTestBase {
    RobotStandIn robot;
    private final Map<Activity, ActivityController<?>> opened = new LinkedHashMap<>();

    @Before
    public void startRobot() throws Exception {
        BotSettings.reset();
        ControllerActivity.armResetFlag = false;
        User.userList.clear();
        robot = new RobotStandIn("--users", "admin:secret:1,guest:guest:0", "--type", "TM2", "--laser", "1",
                "--arm", "30:60:90:100:1").open();
    }

    @After
    public void stopRobot() throws Exception {
        for (ActivityController<?> controller : opened.values()) {
            try {
                controller.close();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        Connections.disconnect();
        robot.stop(1000);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.put(controller.get(), controller);
        return controller.get();
    }

    /** Opens the activity that the given one started, which stops, as the platform does */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<?> previous = opened.get(from);
        previous.pause();
        T next = open(type, intent);
        previous.stop();
        if (from.isFinishing()) {
            previous.destroy();
        }
        return next;
    }

    /** Leaves the activity and comes back to it, as when the user switches to another app and back */
    void leaveAndReturn(Activity activity) {
        opened.get(activity).pause().stop().restart().resume();
    }

    /** Runs the main looper, in step with real time for the app's threads, until the condition holds */
    void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets the app run for a while */
    void pass(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    void waitForFrame(String frame) throws InterruptedException {
        waitFor(frame, () -> robot.received.contains(frame));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void click(AlertDialog dialog, int id) {
        dialog.<View>findViewById(id).performClick();
    }

    BotChooserActivity chooser(String... bots) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("botSet", new HashSet<>(Arrays.asList(bots))).commit();
        return open(BotChooserActivity.class, null);
    }

    /** Logs in to the first robot through the login dialog, and returns the toast shown */
    String login(BotChooserActivity chooser, String username, String password, String connection) throws InterruptedException {
        ShadowToast.reset();
        chooser.botListView.performItemClick(null, 0, 0);
        AlertDialog login = dialog();
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        Spinner spinner = login.findViewById(R.id.spnConn);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(connection)) {
                spinner.setSelection(i);
            }
        }
        assertEquals(connection, spinner.getSelectedItem());
        click(login, R.id.btnSignIn);
        waitFor("the connection's toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in to the robot at localhost and opens the controller that the login starts */
    ControllerActivity controller(String username, String password, String connection) throws InterruptedException {
        BotChooserActivity chooser = chooser("Robot:localhost");
        // The stand-in's WebSocket server now and then leaves its answer to the login unsent, so the
        // app reports a time-out; the user then signs in again.
        if (login(chooser, username, password, connection).endsWith("Timed Out")) {
            login(chooser, username, password, connection);
        }
        ControllerActivity controller = next(chooser, ControllerActivity.class);
        if (!BotSettings.developerMode) {
            waitFor("the camera report to unlock the joysticks", () -> !controller.joystickLock);
        }
        return controller;
    }
}
