/*
 * Checks the app's conversion rules directly, with no screen or connection: joystick angles into
 * robot directions, speeds into signed and capped values, accelerometer readings into a tilt,
 * drive and tilt frames, the settings and arm reports, and saved-password encryption. The rules
 * read and write static fields in BotSettings and ControllerActivity, so every test starts from
 * BotSettings.reset() and sets only the fields it needs before calling the helper under test.
 */
package telmerio.mantarobotcontroller;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that driving, the arm and the robot's reports rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Runs before every test so that a field one test changes, such as maxSpeed, does not carry
     * over into the next.
     */
    @Before
    public void reset() {
        BotSettings.reset();
    }

    @Test
    public void anglesTurnIntoRobotDirectionsAndSnap() {
        // The expected pairs fit 90 minus the angle, with 360 added when the result drops below
        // -180: 300 gives 90 - 300 = -210, then 150.
        assertEquals(90, ControllerHelper.reconfigureAngle(0));
        assertEquals(0, ControllerHelper.reconfigureAngle(90));
        assertEquals(-90, ControllerHelper.reconfigureAngle(180));
        assertEquals(-180, ControllerHelper.reconfigureAngle(270));
        assertEquals(150, ControllerHelper.reconfigureAngle(300));
        // Angles within four degrees of a multiple of 90 snap to it, while 5 is kept as it is;
        // -176 is expected to snap to 180, not -180.
        assertEquals(0, ControllerHelper.bindAngles(4));
        assertEquals(5, ControllerHelper.bindAngles(5));
        assertEquals(90, ControllerHelper.bindAngles(94));
        assertEquals(-90, ControllerHelper.bindAngles(-86));
        assertEquals(180, ControllerHelper.bindAngles(-176));
    }

    @Test
    public void speedsAreScaledSignedAndCapped() {
        // A strength of 50 becomes the fraction 0.5, and the angle picks its sign: 180 gives plus,
        // 270 gives minus; 1e-9 absorbs floating-point rounding.
        assertEquals(-0.5, ControllerHelper.adjustStrength(270, 50), 1e-9);
        assertEquals(0.5, ControllerHelper.adjustStrength(180, 50), 1e-9);
        // Values are capped at plus or minus 99 and cut toward zero, so 42.9 becomes 42.
        assertEquals(99, ControllerHelper.limitNumber(150));
        assertEquals(-99, ControllerHelper.limitNumber(-150));
        assertEquals(42, ControllerHelper.limitNumber(42.9));
        assertEquals(45, ControllerHelper.convertRawToAdjusted(-0.45));
        // With maxSpeed at 30 the result is capped there: 0.8 would give 80, so 30 comes back,
        // while -0.45 above gives 45 under the reset cap.
        BotSettings.maxSpeed = 30;
        assertEquals(30, ControllerHelper.convertRawToAdjusted(0.8));
    }

    @Test
    public void tiltFollowsTheAccelerometer() {
        // The helper takes no argument and reads this static array, so the test writes into it;
        // with all three at 1 the tilt is 45, and turning the third to -1 gives 135.
        ControllerActivity.mAccelerometerReading[0] = 1;
        ControllerActivity.mAccelerometerReading[1] = 1;
        ControllerActivity.mAccelerometerReading[2] = 1;
        assertEquals(45, ControllerHelper.calculateAccelerometerAngles());
        ControllerActivity.mAccelerometerReading[2] = -1;
        assertEquals(135, ControllerHelper.calculateAccelerometerAngles());
    }

    @Test
    public void driveMessagesCarrySignAndTwoDigits() {
        // In the expected frames each value is a digit, 1 when positive and 0 otherwise, then two
        // digits capped at 99: 0.05 gives 105, -0.5 gives 050, 1.5 gives 199; the rear frame uses
        // a lowercase r, and a normal drive gives both frames the same two values.
        MessageConstruction.constructStrafeDriveMessage(0.05, -0.5, 1.5, 0);
        assertEquals("L105R050", BotSettings.curFrontDriveMessage);
        assertEquals("L199r000", BotSettings.curRearDriveMessage);
        MessageConstruction.constructNormalDriveMessage(-7, 120);
        assertEquals("L007R199", BotSettings.curFrontDriveMessage);
        assertEquals("L007r199", BotSettings.curRearDriveMessage);
    }

    @Test
    public void tiltMessagesStayInTheirRanges() {
        // In each case the start sits one step from the expected result, so 1 moves the position
        // down by one and 0 up by one, here landing on 45 and 150 for the tablet and 90 and 225
        // for the high camera.
        BotSettings.headTiltPosition = 46;
        MessageConstruction.constructTabletTiltMessage(1);
        assertEquals("MKT04500", BotSettings.tiltMessageTablet);
        BotSettings.headTiltPosition = 149;
        MessageConstruction.constructTabletTiltMessage(0);
        assertEquals("MKT15000", BotSettings.tiltMessageTablet);
        BotSettings.curTiltHigh = 91;
        MessageConstruction.constructHighCTiltMessage(1);
        assertEquals("KHT09000", BotSettings.tiltMessageHigh);
        BotSettings.curTiltHigh = 224;
        MessageConstruction.constructHighCTiltMessage(0);
        assertEquals("KHT22500", BotSettings.tiltMessageHigh);
    }

    @Test
    public void settingsMessagesRoundTrip() {
        // userList is static, so it is cleared first; otherwise users from earlier tests would
        // appear in the regenerated message.
        User.userList.clear();
        // The report holds the maximum speed, then each user as name:password:admin flag, all
        // separated by percent signs.
        Connections.receive("#42%ann:pw:1%bob:x:0%");
        assertTrue(Connections.settingsReady);
        assertEquals(42, BotSettings.maxSpeed);
        assertEquals("#42%ann:pw:1%bob:x:0%", AdvancedSettingsActivity.generateSettingsMessage());
        // The acceleration is written as two zero-padded digits followed by 0000, so 7 becomes
        // XE070000.
        BotSettings.acceleration = 7;
        assertEquals("XE070000", AdvancedSettingsActivity.generateAccelerationMessage());
        BotSettings.acceleration = 15;
        assertEquals("XE150000", AdvancedSettingsActivity.generateAccelerationMessage());
    }

    @Test
    public void armReportsFillTheirJointsInOrder() {
        // The eight numbers fill the joints in the order listed below, the last one being
        // armReset.
        Connections.receive("ARM:1:2:3:4:5:6:7:1");
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 1}, new int[]{BotSettings.lowerArmPosition, BotSettings.middleArmPosition,
                BotSettings.upperArmPosition, BotSettings.highCameraPosition, BotSettings.headTiltPosition,
                BotSettings.armPanPosition, BotSettings.tempCurTiltHigh, BotSettings.armReset});
        // The test expects the short arm report with a non-number and the unknown HELLO frame to
        // leave the joints as they were, checked on the middle joint.
        Connections.receive("ARM:9:x");
        Connections.receive("HELLO:1");
        assertEquals(2, BotSettings.middleArmPosition);
    }

    @Test
    public void savedPasswordsDecryptToWhatWasTyped() {
        // The stored form must differ from the text typed and decrypt back to it exactly.
        String saved = Security.encrypt("s3cret:pass");
        assertNotEquals("s3cret:pass", saved);
        assertEquals("s3cret:pass", Security.decrypt(saved));
    }
}
