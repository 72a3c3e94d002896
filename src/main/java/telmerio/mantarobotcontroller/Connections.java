package telmerio.mantarobotcontroller;

import android.app.Activity;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The one connection to the robot: a WebSocket, straight to the robot or through the Mantaro
 * Connection Service. Commands go out as one text frame each, and the robot's reports come back
 * the same way and are written into BotSettings for the screens to read.
 */
class Connections {

    /**
     * Set when the robot's settings message has arrived, after AdvancedSettingsActivity asks for it.
     */
    static volatile boolean settingsReady = false;

    /**
     * Set when an open connection drops without disconnect(), so the controller signs out.
     */
    static boolean TIMEOUT = false;

    /**
     * Seconds to wait for the socket to open, and then for the answer to the login.
     */
    private static final int WAIT_SECONDS = 5;

    private static volatile WebSocketClient socket;
    private static CountDownLatch loginAnswered;
    private static int loginCode;

    /**
     * Connect and log in
     * @param botName The robot's name or address
     * @param connection 0 Auto Connect, 1 Direct Socket, 2 Mantaro Connection Service, 3 RTC, 4 Developer
     * @param username The user's name
     * @param password The user's password
     * @param activity Activity whose resources hold the robot port and the service address
     * @return a BotConstants.CONNECTION_* code
     */
    int connect(String botName, int connection, String username, String password, Activity activity) {
        Log.i("Connections", "Connecting to " + botName + " with connection type " + connection);
        disconnect();
        TIMEOUT = false;

        if (connection == 4) {
            return BotConstants.CONNECTION_DEVELOPER_MODE_CONNECTION;
        }

        int code = BotConstants.CONNECTION_TIME_OUT_ERROR;
        if (connection == 0 || connection == 1) {
            code = open("ws://" + botName + ":" + activity.getResources().getInteger(R.integer.robot_port));
        }
        // Auto Connect goes on to the connection service when the robot cannot be reached directly.
        // RTC sessions are asked of the service by their connection number, and use this socket too.
        if (connection != 1 && code != BotConstants.CONNECTION_SUCCESS) {
            code = open(activity.getString(R.string.connection_service_address));
        }
        return code == BotConstants.CONNECTION_SUCCESS ? login(botName, connection, username, password) : code;
    }

    /**
     * Open the socket
     * @param uri The ws address
     * @return CONNECTION_SUCCESS, CONNECTION_URI_SYNTAX_ERROR_WS or CONNECTION_TIME_OUT_ERROR
     */
    private static int open(String uri) {
        Log.i("Connections", "Opening " + uri);
        try {
            final WebSocketClient client = new WebSocketClient(new URI(uri)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.i("Connections", "Socket open");
                }

                @Override
                public void onMessage(String message) {
                    receive(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i("Connections", "Socket closed: " + reason);
                    if (socket == this) {
                        // The robot went away without a sign out
                        socket = null;
                        TIMEOUT = true;
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.i("Connections", "Socket error: " + e);
                }
            };
            if (client.connectBlocking(WAIT_SECONDS, TimeUnit.SECONDS)) {
                socket = client;
                return BotConstants.CONNECTION_SUCCESS;
            }
            client.close();
        } catch (URISyntaxException e) {
            Log.i("Connections", "Not a valid address: " + uri);
            return BotConstants.CONNECTION_URI_SYNTAX_ERROR_WS;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return BotConstants.CONNECTION_TIME_OUT_ERROR;
    }

    /**
     * Send the login on the open socket and wait for its answer
     * @return the answer's code, or CONNECTION_TIME_OUT_ERROR
     */
    private static int login(String botName, int connection, String username, String password) {
        loginAnswered = new CountDownLatch(1);
        loginCode = BotConstants.CONNECTION_TIME_OUT_ERROR;
        send("LOGIN:" + username + ":" + password + ":" + botName + ":" + connection);
        try {
            loginAnswered.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (loginCode != BotConstants.CONNECTION_SUCCESS) {
            disconnect();
        }
        Log.i("Connections", "Login answered with " + loginCode);
        return loginCode;
    }

    /**
     * Send one command to the robot. Without an open connection, as in developer mode, it is dropped.
     * @param message The command
     */
    static void send(String message) {
        WebSocketClient client = socket;
        if (client != null && client.isOpen()) {
            Log.i("Connections", "Sending: " + message);
            client.send(message);
        }
    }

    /**
     * Close the connection
     */
    static void disconnect() {
        WebSocketClient client = socket;
        socket = null;
        if (client != null) {
            Log.i("Connections", "Disconnecting");
            client.close();
        }
    }

    /**
     * The time now
     * @param readable true for a time of day, false for milliseconds
     * @return The timestamp
     */
    static String getTimestamp(boolean readable) {
        if (readable) {
            return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        }
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Take one message from the robot: fields split on ':', the first naming the report
     * @param message The message
     */
    static void receive(String message) {
        String[] field = message.split(":", -1);
        try {
            switch (field[0]) {
                case "LOGIN":
                    if (field.length >= 7) {
                        BotSettings.isAdmin = field[2].equals("1");
                        BotSettings.type = field[3];
                        BotSettings.laserPresent = field[4].equals("1");
                        BotSettings.apName = field[5];
                        BotSettings.mcsSubscriptionDays = Integer.parseInt(field[6]);
                    }
                    loginCode = Integer.parseInt(field[1]);
                    loginAnswered.countDown();
                    break;
                case "PING":
                    BotSettings.latency = System.currentTimeMillis() - Long.parseLong(field[1]);
                    BotSettings.timeoutWatchdog = 0;
                    break;
                case "STATUS":
                    BotSettings.wifiLevel = Integer.parseInt(field[1]);
                    BotSettings.robotBatteryLevel = Integer.parseInt(field[2]);
                    BotSettings.robotBatteryCharge = field[3].equals("1");
                    BotSettings.pcBatteryLevel = Integer.parseInt(field[4]);
                    BotSettings.pcBatteryCharge = field[5].equals("1");
                    BotSettings.killSwitch = Integer.parseInt(field[6]);
                    BotSettings.isDocked = field[7].equals("1");
                    break;
                case "IR":
                    BotSettings.frontIR = Integer.parseInt(field[1]);
                    BotSettings.backIR = Integer.parseInt(field[2]);
                    BotSettings.cliffDetectFront = field[3].equals("1");
                    BotSettings.cliffDetectBack = field[4].equals("1");
                    break;
                case "CURRENT":
                    BotSettings.lower_arm_crt = Integer.parseInt(field[1]);
                    BotSettings.middle_arm_crt = Integer.parseInt(field[2]);
                    BotSettings.upper_arm_crt = Integer.parseInt(field[3]);
                    BotSettings.tablet_tilt_crt = Integer.parseInt(field[4]);
                    break;
                case "OVERCURRENT":
                    BotSettings.overCurrentLocation = Integer.parseInt(field[1]);
                    BotSettings.overCurrentLocationMotor = Integer.parseInt(field[2]);
                    BotSettings.overCurrentFlag = true;
                    break;
                case "ARM":
                    BotSettings.lowerArmPosition = Integer.parseInt(field[1]);
                    BotSettings.middleArmPosition = Integer.parseInt(field[2]);
                    BotSettings.upperArmPosition = Integer.parseInt(field[3]);
                    BotSettings.highCameraPosition = Integer.parseInt(field[4]);
                    BotSettings.headTiltPosition = Integer.parseInt(field[5]);
                    BotSettings.armPanPosition = Integer.parseInt(field[6]);
                    BotSettings.tempCurTiltHigh = Integer.parseInt(field[7]);
                    BotSettings.armReset = Integer.parseInt(field[8]);
                    break;
                case "CAMERA":
                    BotSettings.errorCameraSwitch = Integer.parseInt(field[2]);
                    BotSettings.statusCameraSwitch = Integer.parseInt(field[1]);
                    break;
                case "DOCK":
                    BotSettings.autoDockingResponse = Integer.parseInt(field[1]);
                    BotSettings.autoDockingError = Integer.parseInt(field[2]);
                    AutoDockingActivity.response = true;
                    break;
                case "ABOUT":
                    BotSettings.about_dh = field[1];
                    BotSettings.about_sn = field[2];
                    BotSettings.about_rav = field[3];
                    BotSettings.about_fv = field[4];
                    BotSettings.about_hv = field[5];
                    BotSettings.about_hsn = field[6];
                    BotSettings.about_rs = field[7];
                    BotSettings.about_nor = field[8];
                    break;
                case "P":
                    BotSettings.changeFlag = field[1].equals("1");
                    break;
                default:
                    if (message.startsWith("#")) {
                        receiveSettings(message);
                    } else {
                        Log.i("Connections", "Unknown message: " + message);
                    }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Log.i("Connections", "Malformed message: " + message);
        }
    }

    /**
     * Take the robot's settings, in the form AdvancedSettingsActivity.generateSettingsMessage builds
     * @param message "#maxSpeed%user:password:admin%..."
     */
    private static void receiveSettings(String message) {
        String[] part = message.substring(1).split("%");
        BotSettings.maxSpeed = Integer.parseInt(part[0]);
        User.userList.clear();
        for (int i = 1; i < part.length; i++) {
            String[] user = part[i].split(":");
            User.userList.add(new User(user[0], user[1], Integer.parseInt(user[2])));
        }
        settingsReady = true;
    }
}
