package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import standin.RobotStandIn;

/**
 * Choosing, adding and deleting saved robots, and logging in with each connection type.
 */
public class BotChooserTest extends RobotTestBase {

    @Test
    public void listsSavedRobotsByAliasWithTheAddRowLast() {
        // Four entries are saved but only three rows show: the entries without a colon or with an
        // empty address are dropped, the two valid robots sort by alias, Lab before Zeta, and the
        // add row comes last at position 2.
        BotChooserActivity chooser = chooser("Zeta:zeta-robot", "Lab:lab-robot", "no colon", "empty:");
        assertEquals(3, chooser.botListView.getCount());
        assertEquals("Lab", ((Bot) chooser.botListAdapter.getItem(0)).getAlias());
        assertEquals("Zeta", ((Bot) chooser.botListAdapter.getItem(1)).getAlias());
        assertEquals(chooser.footer, chooser.botListView.getAdapter().getView(2, null, chooser.botListView));
    }

    @Test
    public void addsARobotOnlyWithBothFieldsFilled() {
        BotChooserActivity chooser = chooser();
        // The last row opens the add dialog; with only an alias typed, Add keeps the dialog open
        // with a toast, and the robot is stored as Office:localhost only once both fields are
        // filled.
        chooser.botListView.performItemClick(null, chooser.botListView.getCount() - 1, 0);
        AlertDialog add = dialog();
        type(add, R.id.etAlias, "Office");
        click(add, R.id.btnAdd);
        assertEquals("Please Fill In The Required Fields", ShadowToast.getTextOfLatestToast());
        type(add, R.id.etNameOrIp, "localhost");
        click(add, R.id.btnAdd);
        assertFalse(add.isShowing());
        assertEquals(2, chooser.botListView.getCount());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(chooser).getStringSet("botSet", null).contains("Office:localhost"));
    }

    @Test
    public void deletesARobot() {
        BotChooserActivity chooser = chooser("Lab:lab-robot", "Office:localhost");
        chooser.botListView.performItemClick(null, 0, 0);
        click(dialog(), R.id.btnDelete);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(chooser).getStringSet("botSet", null).contains("Lab:lab-robot"));
        // Deleting restarts the chooser rather than updating the list in place, so the new
        // activity is the one checked: Office plus the add row.
        assertTrue(chooser.isFinishing());
        BotChooserActivity again = next(chooser, BotChooserActivity.class);
        assertEquals(2, again.botListView.getCount());
        assertEquals("Office", ((Bot) again.botListAdapter.getItem(0)).getAlias());
    }

    @Test
    public void directLoginOpensTheController() throws Exception {
        BotChooserActivity chooser = chooser("Office:localhost");
        assertEquals("Connected to: localhost", login(chooser, "admin", "secret", "Direct Socket"));
        assertTrue(robot.received.contains("LOGIN:admin:secret:localhost:1"));
        assertTrue(BotSettings.isAdmin);
        assertTrue(BotSettings.laserPresent);
        assertEquals("TM2", BotSettings.type);
        next(chooser, ControllerActivity.class);
        assertFalse(BotSettings.developerMode);
    }

    @Test
    public void loginNeedsUsernameAndPasswordAndRemembersThem() throws Exception {
        BotChooserActivity chooser = chooser("Office:localhost");
        chooser.botListView.performItemClick(null, 0, 0);
        type(dialog(), R.id.etUsername, "admin");
        // A missing password is refused before anything is sent, so the robot has received no
        // frame.
        click(dialog(), R.id.btnSignIn);
        assertEquals("Please Fill In Username Or Password", ShadowToast.getTextOfLatestToast());
        assertTrue(robot.received.isEmpty());
        click(dialog(), R.id.btnCancel);

        // A wrong password comes back as error code 1; it is not stored in lastPassword, yet
        // reopening the sign-in dialog still fills in both typed values.
        assertEquals("Error code 1 Username/Password Error", login(chooser, "admin", "wrong", "Direct Socket"));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(chooser);
        assertNotEquals("wrong", pref.getString("lastPassword", null));
        chooser.botListView.performItemClick(null, 0, 0);
        assertEquals("admin", ((EditText) dialog().findViewById(R.id.etUsername)).getText().toString());
        assertEquals("wrong", ((EditText) dialog().findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void directLoginFailures() throws Exception {
        assertEquals("Error code 6 Robot IP Did Not Connect With Direct Socket",
                login(chooser("Bad:my robot"), "admin", "secret", "Direct Socket"));
        robot.stop(1000);
        assertEquals("Error code -1 Connection Attempt Has Timed Out",
                login(chooser("Office:localhost"), "admin", "secret", "Direct Socket"));
    }

    @Test
    public void serviceConnectionsAreRefusedForTheExpiredSubscription() throws Exception {
        RobotStandIn service = new RobotStandIn("--service", "--expiry", "2026-01-01").open();
        try {
            long days = ChronoUnit.DAYS.between(LocalDate.of(2026, 1, 1), LocalDate.now());
            String refused = "Error code 3 MCS Subscription Has Expired " + days + " Days ago. Connection Cannot Be Established.";
            assertEquals(refused, login(chooser("Office:localhost"), "admin", "secret", "Mantaro Connection Service"));
            // RTC also goes through the service, which refuses it the same way and records
            // connection 3.
            assertEquals(refused, login(chooser("Office:localhost"), "admin", "secret", "RTC"));
            assertTrue(service.received.contains("LOGIN:admin:secret:localhost:3"));
            // With the robot up, Auto Connect reaches it directly; after the robot stops, connect
            // falls back to the service, which refuses with the same text and records connection
            // 0.
            assertEquals("Connected to: localhost", login(chooser("Office:localhost"), "admin", "secret", "Auto Connect"));
            robot.stop(1000);
            assertEquals(refused, login(chooser("Office:localhost"), "admin", "secret", "Auto Connect"));
            assertTrue(service.received.contains("LOGIN:admin:secret:localhost:0"));
        } finally {
            service.stop(1000);
        }
    }

    @Test
    public void developerModeOpensTheControllerWithoutARobot() throws Exception {
        BotChooserActivity chooser = chooser("Office:localhost");
        // Connection 4 returns the developer-mode code without opening a socket, so the robot
        // receives nothing, yet the controller opens and its buttons still change BotSettings.
        assertEquals("Error code 9 Developer Mode", login(chooser, "dev", "dev", "Developer"));
        assertTrue(BotSettings.developerMode);
        assertTrue(robot.received.isEmpty());
        ControllerActivity controller = next(chooser, ControllerActivity.class);
        controller.button_lights.performClick();
        assertEquals(1, BotSettings.headlightSwitch);
    }
}
