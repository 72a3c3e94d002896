/*
 * Holds the controller's robot state as static fields shared by the whole app, so every class
 * reads and writes the same values without an instance. ConnectTask writes developerMode and reads
 * mcsSubscriptionDays, ControllerHelper reads maxSpeed and driveSensitivity when scaling joystick
 * input, and BotThread polls the active flags, cameraMode, laser fields and command strings from
 * its own thread every 50 ms. reset() writes starting values back into almost every field.
 */
package telmerio.mantarobotcontroller;

class BotSettings
{
    static String      type = "";
    static String      IP = "";
    static String      apName = "";
    static String      about_dh = "";
    static String      about_sn = "";
    static String      about_rav = "";
    static String      about_fv = "";
    static String      about_hv = "";
    static String      about_hsn = "";
    static String      about_rs = "";
    static String      about_nor = "";
    /**
     * ConnectTask shows it in the expired-subscription message as the count of days since expiry;
     * reset() sets it back to 0.
     */
    static int         mcsSubscriptionDays;
    /**
     * ControllerHelper.speedLimit caps wheel speeds at this value after limitNumber has already
     * held them to 99, so the default 99 adds no further cap and only a smaller value lowers top
     * speed.
     */
    static int         maxSpeed = 99;
    static int         acceleration = 20;
    static boolean     autoCenterPan = true;
    static boolean     laserBlink = false;
    static boolean     driveHeadLights = true;
    /**
     * ControllerHelper.adjustStrength divides joystick strength by driveSensitivity * 10; with the
     * default 10 a strength of 50 becomes 0.5, which convertRawToAdjusted turns back into a speed
     * of 50. A value of 0 would make that divisor zero.
     */
    static int         driveSensitivity = 10;
    static int         tmp_maxSpeed = 0;
    static boolean     tmp_autoCenterPan = false;
    static boolean     tmp_laserBlink = false;
    static boolean     tmp_driveHeadLights = false;
    static boolean     isAdmin = false;
    static boolean     changeFlag = false;
    static String      curUsername = "";
    static String      curPassword = "";
    static boolean     laserPresent = false;
    static boolean     panPresent = false;
    static boolean     pan360Present = false;
    static boolean     multipleRadioPresent = false;
    static boolean     headlightPresent = false;
    static int         wifiLevel;
    static int         robotBatteryLevel = 7;
    static boolean     robotBatteryCharge = false;
    static int         pcBatteryLevel = 0;
    static int         killSwitch;
    static boolean     pcBatteryCharge = false;
    static boolean     driveActive;
    /**
     * BotThread sends armMessage, panMessage and the tilt messages only while the matching flag is
     * true, so clearing a flag stops the repeats from the next pass.
     */
    static boolean     tiltActive;
    static boolean     panActive;
    static boolean     armActive;
    static long        latency;
    static int         timeoutWatchdog;
    static int         chargeSwitch;
    static int         headlightSwitch;
    static int         headlightSwitchHighCamera;
    /**
     * During blinking BotThread reads 1 as the head laser, 2 as the high laser and 3 as both; 0 or
     * less blinks nothing.
     */
    static int         laserSwitch;
    static int         accelerometerSwitch;
    /**
     * ConnectTask sets it true on a developer-mode result and false on a normal successful
     * connection.
     */
    static boolean     developerMode;//default to false, true if in developerMode
    static int         lowerArmPosition;
    static int         middleArmPosition;
    static int         upperArmPosition;
    static int         highCameraPosition;
    static int         headTiltPosition;
    static int         armPanPosition;
    static double      curAccelerometerTabletPosition;
    static boolean     autoDocking;
    static int         autoDockingResponse;
    static int         autoDockingError;
    static boolean     isDocked;
    static double      throttleDisplay;
    //cameraMode 1 = Tablet, cameraMode 2 =Stereo, cameraMode 3 = HighCamera
    static int         cameraMode = 100;
    //sensor
    static int         backIR;
    static int         frontIR;
    static int         lower_arm_crt;
    static int         middle_arm_crt;
    static int         upper_arm_crt;
    static int         tablet_tilt_crt;
    static boolean     cliffDetectFront;
    static boolean     cliffDetectBack;
    static boolean     frontCLShow;
    static boolean     backCLShow;
    static boolean     overCurrentFlag;
    static boolean     overCurrentInternalFlag;
    static boolean     overCurrentExternalFlag;
    static boolean     overCurrentBonderFlag;
    static boolean     overCurrentMotorFlag;
    static int         overCurrentLocation;
    static int         overCurrentLocationMotor;
    static int         cameraSwitch;
    static int         statusCameraSwitch;
    static int         errorCameraSwitch;
    /**
     * A fresh state holds the stop commands.
     */
    static String      curFrontDriveMessage = BotConstants.COMMAND_DRIVE_FRONT_STOP;
    static String      curRearDriveMessage = BotConstants.COMMAND_DRIVE_BACK_STOP;
    /**
     * BotThread reads this at send time every 10th pass, so a new value takes effect on the next
     * send without restarting the thread.
     */
    static String      armMessage = "";
    static String      headlightMessageDrive = "";
    static String      headlightMessageTablet = "";
    static String      headlightMessageHighCamera = "";
    /**
     * BotThread sends tiltMessageTablet in tablet or stereo camera mode and tiltMessageHigh in
     * high camera mode.
     */
    static String      tiltMessageHigh = "";
    static String      tiltMessageTablet = "";
    static String      panMessage = "";
    static int         tempCurTiltHigh;
    static int         armReset;
    static int         refreshRate = 250;
    static int         curTiltHigh = 100;
    static int         curTiltTablet = 120;

    static double      rawFrontRightWheelSpeed;
    static double      rawFrontLeftWheelSpeed;
    static double      rawBackRightWheelSpeed;
    static double      rawBackLeftWheelSpeed;

    static int[] robotBox = new int[]{0, 0, 0, 0};
    static int[] lowerArmCoordinates = new int[]{0, 0, 0, 0};
    static int[] middleArmCoordinates = new int[]{0, 0, 0, 0};
    static int[] upperArmCoordinates = new int[]{0, 0, 0, 0};


    /**
     * Resets the botSettings (default)
     */
    static void reset()
    {
        // Not every field is restored here: panMessage keeps whatever value it had.
        IP = "";
        maxSpeed = 99;
        acceleration = 20;
        autoCenterPan = true;
        laserBlink = false;
        driveHeadLights = true;
        driveSensitivity = 10;
        tmp_maxSpeed = 0;
        tmp_autoCenterPan = false;
        tmp_laserBlink = false;
        tmp_driveHeadLights = false;
        isAdmin = false;
        laserPresent = false;
        panPresent = false;
        pan360Present = false;
        multipleRadioPresent = false;
        headlightPresent = false;
        about_dh = "";
        about_sn = "";
        about_rav = "";
        about_fv = "";
        about_hv = "";
        about_hsn = "";
        about_rs = "";
        about_nor = "";
        apName = "";
        mcsSubscriptionDays = 0;
        type = "";
        curUsername = "";
        curPassword = "";
        changeFlag = false;
        robotBatteryLevel = 7;
        robotBatteryCharge = false;
        pcBatteryLevel = 0;
        pcBatteryCharge = false;
        wifiLevel = 0;
        latency = 0;
        timeoutWatchdog = 0;
        chargeSwitch = 0;
        headlightSwitch = 0;
        headlightSwitchHighCamera = 0;
        laserSwitch = 0;
        killSwitch = 0;
        accelerometerSwitch = 0;
        driveActive = false;
        tiltActive = false;
        armActive = false;
        panActive = false;
        developerMode = false;
        lowerArmPosition = 0;
        middleArmPosition = 0;
        upperArmPosition = 0;
        highCameraPosition = 0;
        headTiltPosition = 0;
        armPanPosition = 0;
        lower_arm_crt = 0;
        middle_arm_crt = 0;
        upper_arm_crt = 0;
        tablet_tilt_crt = 0;
        curAccelerometerTabletPosition = 0;
        autoDocking = false;
        autoDockingResponse = 0;
        autoDockingError = 0;
        isDocked = false;
        throttleDisplay = 0.0;
        // 100 matches none of the camera type codes 0 to 3, so after a reset BotThread sends no
        // tilt command until a camera mode is set.
        cameraMode = 100;
        backIR = 0;
        frontIR = 0;
        cliffDetectFront = false;
        cliffDetectBack = false;
        frontCLShow = false ;
        backCLShow = false;
        overCurrentFlag =false;
        overCurrentInternalFlag =false;
        overCurrentExternalFlag =false;
        overCurrentBonderFlag =false;
        overCurrentMotorFlag =false;
        overCurrentLocation = 0;
        overCurrentLocationMotor = 0;
        cameraSwitch = 0;
        statusCameraSwitch = 0;
        errorCameraSwitch =0;
        curFrontDriveMessage = BotConstants.COMMAND_DRIVE_FRONT_STOP;
        curRearDriveMessage = BotConstants.COMMAND_DRIVE_BACK_STOP;
        armMessage = "";
        headlightMessageDrive = "";
        headlightMessageTablet = "";
        headlightMessageHighCamera = "";
        tiltMessageHigh = "";
        tiltMessageTablet = "";
        rawFrontRightWheelSpeed = 0;
        rawFrontLeftWheelSpeed = 0;
        rawBackRightWheelSpeed = 0;
        rawBackLeftWheelSpeed = 0;
        // The field starts at 120 when the class loads but reset() writes 90, so the tablet tilt
        // before any reset differs from the one after.
        curTiltTablet = 90;
        curTiltHigh = 100;
        tempCurTiltHigh =0;
        armReset = 0;
        refreshRate = 250;
        // New arrays replace the old ones instead of being zeroed in place, so any code still
        // holding a reference to an old array keeps its old values.
        robotBox = new int[]{0, 0, 0, 0};
        lowerArmCoordinates = new int[]{0, 0, 0, 0};
        middleArmCoordinates = new int[]{0, 0, 0, 0};
        upperArmCoordinates = new int[]{0, 0, 0, 0};
    }
}
