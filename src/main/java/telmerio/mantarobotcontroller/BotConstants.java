package telmerio.mantarobotcontroller;

/**
 * Holds the values shared by the controller classes. Every field is a static final constant, so
 * the class carries no state.
 */
@SuppressWarnings ("ALL")
final class BotConstants
{
    // These are the constants relating to the X, Y, and Z axis
    static final int X_AXIS = 0;
    static final int Y_AXIS = 1;
    static final int Z_AXIS = 2;

    // These are deal with unit conversion
    static final double ANGLE_ADJUSTER = Math.PI / 4.0;

    // These are the constants relating to button/joystick movements
    static final int UP = 0;
    static final int DOWN = 1;

    // connection responses
    static final int CONNECTION_TIME_OUT_ERROR = -1;
    // These codes are the results of a connection attempt. ConnectTask.onPostExecute switches on
    // them.
    static final int CONNECTION_SUCCESS = 0;
    static final int CONNECTION_USER_PASS_ERROR = 1;
    static final int CONNECTION_ROBOT_BUSY_ERROR = 2;
    static final int CONNECTION_MCS_EXPIRED_ERROR = 3;
    static final int CONNECTION_ROBOT_NOT_FOUND_ERROR = 4;
    static final int CONNECTION_ROBOT_IN_USE_ERROR = 5;
    static final int CONNECTION_URI_SYNTAX_ERROR_WS = 6;
    static final int CONNECTION_MCS_ADMIN_LOGIN_FAIL = 7;
    static final int CONNECTION_UNKNOWN_ERROR = 8;
    static final int CONNECTION_DEVELOPER_MODE_CONNECTION = 9;

    // movement constants
    static final int MOVEMENT_DRIVE_ACTIVATOR = 10;
    static final int MOVEMENT_ARM_ACTIVATOR = 75;
    // The two stop commands are the defaults of BotSettings.curFrontDriveMessage and
    // curRearDriveMessage, which reset() also restores. They differ only in the case of the fifth
    // character.
    static final String COMMAND_DRIVE_FRONT_STOP = "L000R000";
    static final String COMMAND_DRIVE_BACK_STOP = "L000r000";

    // charge constants
    static final String COMMAND_CHARGE_ON = "XQ100000";
    static final String COMMAND_CHARGE_OFF = "XQ200000";

    // arm commands
    static final String COMMAND_ARM_GRABBER_MOVE_UP = "KGh00002";
    // Each command string here is eight characters long. The headlight levels below are
    // five-character values rather than whole commands.
    static final String COMMAND_ARM_GRABBER_MOVE_DOWN = "KGh00102";
    static final String COMMAND_ARM_GRABBER_MOVE_IN = "KGr00102";
    static final String COMMAND_ARM_GRABBER_MOVE_OUT = "KGr00002";
    static final String COMMAND_ARM_GRABBER_PAN_LEFT = "KGp00102";
    static final String COMMAND_ARM_GRABBER_PAN_RIGHT = "KGp00002";
    static final String COMMAND_ARM_HIGH_MOVE_UP = "KHh00002";
    static final String COMMAND_ARM_HIGH_MOVE_DOWN = "KHh00102";
    static final String COMMAND_ARM_HIGH_MOVE_IN = "KHr00102";
    static final String COMMAND_ARM_HIGH_MOVE_OUT = "KHr00002";
    static final String COMMAND_ARM_HIGH_PAN_LEFT = "KHp00102";
    static final String COMMAND_ARM_HIGH_PAN_RIGHT = "KHp00002";
    static final String COMMAND_ARM_REQUEST_BOT_POSITION = "RAP00000";

    static final int ACCELEROMETER_ARM_UPPER_LIMIT = 2;
    static final int ACCELEROMETER_ARM_LOWER_LIMIT = -2;

    // Headlight constants
    static final String HEADLIGHT_LEVEL_LOW = "08500";
    static final String HEADLIGHT_LEVEL_MEDIUM = "17000";
    static final String HEADLIGHT_LEVEL_HIGH = "25500";
    static final String HEADLIGHT_LEVEL_OFF = "00000";

    // Tilt constants
    static final int TILT_MIN_ANGLE_TABLET = 45;
    static final int TILT_MAX_ANGLE_TABLET = 150;
    static final int TILT_MIN_ANGLE_HIGH_CAMERA = 90;
    static final int TILT_MAX_ANGLE_HIGH_CAMERA = 225;

    // Camera Selection constants
    static final String COMMAND_CAMERA_SELECT_TABLET = "KM000100";
    static final String COMMAND_CAMERA_SELECT_AUTO_DOCKING = "KM100000";
    static final String COMMAND_CAMERA_SELECT_STEREO = "KM000010";
    static final String COMMAND_CAMERA_SELECT_HIGH = "KM000001";
    static final String COMMAND_CAMERA_SELECT_BASE_FRONT = "KM010000";
    static final String COMMAND_CAMERA_SELECT_BASE_REAR = "KM001000";

    // Camera type constants
    static final int CAMERA_SWITCH_SET = -1;
    // BotThread compares BotSettings.cameraMode to TABLET, STEREO and HIGH to choose a tilt
    // command. DRIVE, or any other value, sends no tilt command.
    static final int CAMERA_TYPE_DRIVE = 0;
    static final int CAMERA_TYPE_TABLET = 1;
    static final int CAMERA_TYPE_STEREO = 2;
    static final int CAMERA_TYPE_HIGH = 3;

    // Auto Docking Response constants;
    static final int AUTO_DOCKING_RESPONSE_STOPPED = 0;
    static final int AUTO_DOCKING_RESPONSE_IN_PROGRESS = 1;
    static final int AUTO_DOCKING_RESPONSE_CANCELLED = 2;
    static final int AUTO_DOCKING_RESPONSE_PENDING = 3;
    static final int AUTO_DOCKING_RESPONSE_ARM_RESET_IN_PROGRESS = 4;
    static final int AUTO_DOCKING_RESPONSE_ARM_RESET_COMPLETE = 5;
    static final int AUTO_DOCKING_RESPONSE_CAMERA_READY = 6;

    // Auto Docking Error constants;
    static final int AUTO_DOCKING_ERROR_NONE = 0;
    static final int AUTO_DOCKING_ERROR_UNKNOWN =1;
    static final int AUTO_DOCKING_ERROR_DOCK_NOT_FOUND =2;
    static final int AUTO_DOCKING_ERROR_CANDIDATE_OVERLOAD = 3; // too many possible dock markings found
    static final int AUTO_DOCKING_ERROR_CAMERA_FAILURE = 4; //camera failure / disconnected
    static final int AUTO_DOCKING_ERROR_DOCK_OBSCURED = 5;
    static final int AUTO_DOCKING_ERROR_ARM_RESET_FAILURE = 6;
    static final int AUTO_DOCKING_ERROR_OUT_OF_RANGE_DISTANCE = 7; // initalized marker is too far to use for docking
    static final int AUTO_DOCKING_ERROR_OUT_OF_RANGE_ANGLE = 8; // initalized marker is out of Y axis range to use for docking
    static final int AUTO_DOCKING_ERROR_ARM_UNSAFE = 9;
    static final int AUTO_DOCKING_ERROR_WAITING_FOR_CAMERA = 10;
    static final int AUTO_DOCKING_TIME_OUT_WATCHDOG = 600;

    //rate constants
    static final int PING_NO_RESPONSE_TIME_OUT = 4;

    //Button/UI constants
    static final int BUTTON_VIBRATION = 50;

    static final int TABLET_TILT_CURRENT_LIMIT = 150;
    static final int UPPER_ARM_CURRENT_LIMIT = 20;
    static final int MIDDLE_ARM_CURRENT_LIMIT = 40;
    static final int LOWER_ARM_CURRENT_LIMIT = 30;

    // BotThread sends the HEAD commands when BotSettings.laserSwitch is 1 or 3, and the HIGH
    // commands when it is 2 or more.
    static final String COMMAND_LASER_HEAD_ON = "XL110000";
    static final String COMMAND_LASER_HEAD_OFF = "XL100000";
    static final String COMMAND_LASER_HIGH_ON = "XL310000";
    static final String COMMAND_LASER_HIGH_OFF = "XL300000";

    static final String COMMAND_CLIFF_FRONT_OVERRIDE = "KOR10015";
    // The front and back cancel strings are identical, so either constant sends the same command.
    static final String COMMAND_CLIFF_FRONT_CANCEL = "KOR00000";
    static final String COMMAND_CLIFF_BACK_OVERRIDE = "KOR01015";
    static final String COMMAND_CLIFF_BACK_CANCEL = "KOR00000";
}
