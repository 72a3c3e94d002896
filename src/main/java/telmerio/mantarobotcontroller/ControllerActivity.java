/*
 * Runs the robot control screen: two on-screen joysticks, tablet tilt and a row of buttons become
 * command strings passed to Connections.send, or become arm, pan and tilt state stored in
 * BotSettings. BotSettings.cameraMode decides what each joystick does. In drive mode both
 * joysticks send wheel commands here; in tablet, stereo and high-camera modes they only set flags
 * and messages. A loop thread started in onStart polls BotSettings about every 50 ms, posts icons,
 * bars, dialogs and lock text to the UI thread, and signs out when the watchdog or
 * Connections.TIMEOUT trips. joystickLock and armResetFlag hold both joysticks still while set.
 */
package telmerio.mantarobotcontroller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.github.controlwear.virtual.joystick.android.JoystickView;

import java.util.Objects;

/**
 * The activity is its own SensorEventListener, so the same object is registered for the
 * accelerometer in onResume and unregistered in onPause and in signOut.
 */
public class ControllerActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Set false at the start of onCreate, true once the views are bound, and false again in
     * signOut. Being static, it reflects whichever instance wrote it last.
     */
    static boolean serviceReady;
    /**
     * Assigned in onCreate, before onResume uses it to register the accelerometer listener.
     */
    static SensorManager mSensorManager;
    /**
     * Latest accelerometer x, y and z, copied in by onSensorChanged and read through
     * BotConstants.X_AXIS, Y_AXIS and Z_AXIS. It is static so the static accelerometerArmControl
     * can read it. It holds zeros until the first sensor event arrives.
     */
    static final float[] mAccelerometerReading = new float[3];

    /**
     * Created in startThreads, then interrupted and set to null in stopThreads. Being static, a
     * new activity instance replaces the reference.
     */
    static BotThread botThread;
    static PingThread pingThread;

    /**
     * The "TabletSetting" preferences, holding the drive sensitivity read in onCreate and the M1
     * to M3 arm presets written by memorizeArmPosition.
     */
    SharedPreferences sharedPreferences;

    Vibrator myVib;

    Context context;

    /**
     * Set when an arm reset is confirmed. While it is true, both joystick handlers treat every
     * move as a stop. handleArmReset clears it when a failure or completion response shows up.
     */
    static boolean armResetFlag = false;

    ProgressBar lowerArm;
    ProgressBar middleArm;
    ProgressBar upperArm;
    ProgressBar tabletTilt;

    ImageButton button_dock;
    ImageButton button_charge;
    ImageButton button_reset_arm;
    ImageButton button_preset_arm;
    ImageButton button_laser;
    ImageButton button_lights;
    ImageButton button_settings;
    ImageButton button_logout;
    ImageButton button_camera_menu;
    ImageButton button_accelerometer;

    ImageView logo;
    ImageView arm_position_view;

    JoystickView joystick_left;
    JoystickView joystick_right;

    ProgressBar sensor_info_front;
    ProgressBar sensor_info_back;

    TextView status_text_latency;
    TextView notification_area_1;
    TextView notification_area_2;
    TextView notification_area_3;
    TextView notification_camera;

    ImageView status_icon_wifi;
    ImageView status_icon_battery;
    ImageView status_icon_charge;
    ImageView status_icon_battery_pc;
    ImageView status_icon_charge_pc;
    ImageView status_icon_charge_switch;
    ImageView status_icon_headlight;
    ImageView status_icon_laser;
    ImageView status_icon_kill_switch;

    /**
     * Each array is sized to the range of the BotSettings value used as its index. For example,
     * bm_laser has 4 entries for the two-bit laserSwitch mask and bm_headlights has 4 for the
     * counter that cycles modulo 4.
     */
    Bitmap[] bm_signal = new Bitmap[6];
    Bitmap[] bm_battery = new Bitmap[8];
    Bitmap[] bm_pc_battery = new Bitmap[5];
    Bitmap[] bm_laser = new Bitmap[4];
    Bitmap[] bm_charge = new Bitmap[2];
    Bitmap[] bm_headlights = new Bitmap[4];
    Bitmap[] bm_kill_switch = new Bitmap[2];
    Bitmap[] bm_accelerometer = new Bitmap[2];

    /**
     * Which base camera reverseCameraSwitch last selected while driving. Lifting either joystick
     * clears both flags. While one is set, the drive handlers zero the strength for raw angles
     * that point the other way.
     */
    boolean switchToFront = false;
    boolean switchToBack = false;

    /**
     * Blocks all joystick movement while true. onCreate sets it, and so does every camera choice
     * or base camera switch outside developer mode. Only handleCameraSwitching clears it, when the
     * camera status reports success.
     */
    boolean joystickLock = false;

    /**
     * left_count forces the first move event of a gesture to zero. It becomes 1 on the first call
     * and returns to 0 only after an enabled drive (left_js_enable) is stopped. The right-hand
     * pair works the same way.
     */
    int left_count = 0;
    boolean left_js_enable = false;
    int right_count = 0;
    boolean right_js_enable = false;

    /**
     * Last MotionEvent action seen by each joystick's touch listener.
     */
    int leftOn = 0;
    int rightOn = 0;

    /**
     * Thread running uiLoop. startThreads replaces it on each start.
     */
    Thread UIThread;

    /**
     * Status loop for UIThread. Each pass calls the update methods in a fixed order, and most of
     * them post their view changes to the UI thread with runOnUiThread. The loop ends when it
     * signs out or when an interrupt reaches its sleep.
     */
    final Runnable uiLoop = new Runnable() {
        public void run() {
            boolean keepRunning = true;
            int counter = 0;

            while (keepRunning) {
                updateIR();
                checkCurrent();
                updateRobotStatusRow();
                updateStatusIconRow();
                updateThrottle();
                updateArmPosition();
                updateJSLockoutUI();
                updateBonderUI();
                counter++;
                // Every 20th pass, about once a second given the 50 ms sleep, refreshes the slower
                // items: the latency text, the arm reset result and the camera status.
                if (counter % 20 == 0) {
                    updatePing();
                    handleArmReset();
                    handleCameraSwitching();
                }

                // Developer mode skips both automatic sign-outs. On a camera software failure,
                // handleCameraSwitching pushes timeoutWatchdog up by the full limit, and that is
                // caught here on a later pass.
                if (!BotSettings.developerMode) {
                    if (BotSettings.timeoutWatchdog >= BotConstants.PING_NO_RESPONSE_TIME_OUT) {
                        Log.i("ControllerActivity", "Ping too high, signing out");
                        signOut();
                        keepRunning = false;
                    }
                    // The flag is cleared before signing out, so this check does not fire again on
                    // the same value.
                    if (Connections.TIMEOUT) {
                        Log.i("ControllerActivity", "Camera Failure");
                        Connections.TIMEOUT = false;
                        signOut();
                        keepRunning = false;
                    }
                }

                // stopThreads interrupts this thread. An interrupt that arrives during the sleep,
                // or while the update calls run and is still pending at the next sleep, raises
                // InterruptedException here and ends the loop.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    keepRunning = false;
                }
            }
        }
    };

    /**
     * Binds every view, loads the icon bitmaps and sets the starting state: tablet camera
     * selected, joysticks locked, accelerometer control off. The threads and click listeners are
     * not set up here; onStart does that each time the screen becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller);

        Log.i("ControllerActivity", "Creating Controller Activity");

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each session starts with the watchdog at zero, so a value left over from an earlier
        // session cannot trip the sign-out check on the loop's first pass.
        BotSettings.timeoutWatchdog = 0;

        // getSupportActionBar can return null, and requireNonNull turns that case into an
        // immediate exception instead of a later one.
        Objects.requireNonNull(getSupportActionBar()).hide();

        myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        serviceReady = false;
        context = this;

        // 15 is used when no sensitivity has been saved. The value read here is copied into
        // BotSettings.driveSensitivity.
        sharedPreferences = getApplicationContext().getSharedPreferences("TabletSetting", 0);
        Log.i("PREFDEBUG", "Current sensitivity is: " + sharedPreferences.getInt("sensitivity", 15));
        BotSettings.driveSensitivity = sharedPreferences.getInt("sensitivity", 15);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // A decode failure leaves later entries null. Icons indexed to a null entry show nothing.
        try {//button drawables
            // Each array position is the value later used as the index. BotSettings values index
            // these arrays directly, so reordering these lines changes which icon each state
            // shows.
            bm_signal[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_0);
            bm_signal[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_1);
            bm_signal[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_2);
            bm_signal[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_3);
            bm_signal[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_4);
            bm_signal[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_5);
            bm_battery[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_0);
            bm_battery[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_1);
            bm_battery[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_2);
            bm_battery[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_3);
            bm_battery[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_4);
            bm_battery[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_5);
            bm_battery[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_none_gray);
            bm_battery[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.batt_empty);
            bm_pc_battery[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pcbatt_empty);
            bm_pc_battery[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pcbatt_25);
            bm_pc_battery[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pcbatt_50);
            bm_pc_battery[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pcbatt_75);
            bm_pc_battery[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pcbatt_100);
            bm_charge[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.charge_off_indicator);
            bm_charge[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.charge_on_indicator);
            bm_headlights[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.headlight_off);
            bm_headlights[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.headlight_low);
            bm_headlights[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.headlight_medium);
            bm_headlights[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.headlight_high);
            bm_laser[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_off);
            bm_laser[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_tablet_on);
            bm_laser[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_high_on);
            bm_laser[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.laser_all_on);
            bm_kill_switch[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.kill_switch_off);
            bm_kill_switch[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.kill_switch_on);
            bm_accelerometer[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.accelerometer_off);
            bm_accelerometer[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.accelerometer_on);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //get buttons
        button_dock = findViewById(R.id.btnDock);
        button_charge = findViewById(R.id.btnCharge);
        button_lights = findViewById(R.id.btnLights);
        button_preset_arm = findViewById(R.id.btnArmPre);
        button_reset_arm = findViewById(R.id.btnResetArm);
        button_laser = findViewById(R.id.btnLaser);
        button_settings = findViewById(R.id.btnSettings);
        button_logout = findViewById(R.id.btnSO);
        button_camera_menu = findViewById(R.id.btnCamMenu);
        button_accelerometer = findViewById(R.id.btnAccl);
        joystick_left = findViewById(R.id.btnJoystick);
        // A non-fixed center puts the joystick's center where the finger first touches, instead of
        // at the middle of the view.
        joystick_left.setFixedCenter(false);
        joystick_right = findViewById(R.id.btnJoystickRight);
        joystick_right.setFixedCenter(false);
        status_text_latency = findViewById(R.id.status_text_latency);
        sensor_info_front = findViewById(R.id.sensor_info_left);
        sensor_info_back = findViewById(R.id.sensor_info_right);
        notification_area_1 = findViewById(R.id.tvNotif1);
        notification_area_2 = findViewById(R.id.tvNotif2);
        notification_area_3 = findViewById(R.id.tvNotif3);
        notification_camera = findViewById(R.id.tvCameraNotif);
        status_icon_wifi = findViewById(R.id.status_icon_wifi);
        status_icon_battery = findViewById(R.id.status_icon_battery);
        status_icon_charge = findViewById(R.id.status_icon_charge);
        status_icon_battery_pc = findViewById(R.id.status_icon_battery_pc);
        status_icon_charge_pc = findViewById(R.id.status_icon_charge_pc);
        status_icon_charge_switch = findViewById(R.id.status_icon_charge_switch);
        status_icon_headlight = findViewById(R.id.status_icon_headlights);
        status_icon_laser = findViewById(R.id.status_icon_laser);
        status_icon_kill_switch = findViewById(R.id.status_icon_kill_switch);

        logo = findViewById(R.id.Logo);
        // The logo and the arm diagram share one spot. The logo shows first, and a click on either
        // swaps them. updateArmPosition draws only while the diagram is visible.
        logo.setVisibility(View.VISIBLE);
        arm_position_view = findViewById(R.id.vArmPose);
        arm_position_view.setVisibility(View.GONE);

        // The current bars start empty; checkCurrent refills them on every loop pass.
        lowerArm = findViewById(R.id.pbLowerArm);
        lowerArm.setProgress(0);
        middleArm = findViewById(R.id.pbMiddleArm);
        middleArm.setProgress(0);
        upperArm = findViewById(R.id.pbUpperArm);
        upperArm.setProgress(0);
        tabletTilt = findViewById(R.id.pbTabletTilt);
        tabletTilt.setProgress(0);

        // Starting state: the tablet camera is selected and the joysticks stay locked until
        // handleCameraSwitching sees a success status. The joystick backgrounds match the tablet
        // camera choice in cameraSwitchButton, and the accelerometer switch starts at 0. The two
        // fixed commands after this are sent on every creation.
        serviceReady = true;
        Connections.send(BotConstants.COMMAND_CAMERA_SELECT_TABLET);
        BotSettings.cameraMode = BotConstants.CAMERA_TYPE_TABLET;
        joystickLock = true;
        joystick_left.setBackground(getResources().getDrawable(R.drawable.js_left_arm));
        joystick_right.setBackground(getResources().getDrawable(R.drawable.js_right_arm));
        BotSettings.accelerometerSwitch = 0;
        Connections.send("XE10000");
        Connections.send("MKT12000");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so no readings arrive while the screen is in
        // the background. SENSOR_DELAY_UI is the platform's slower rate meant for UI updates.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Starts the loop and helper threads, then attaches every listener. onStop stops the threads,
     * so each start and stop pair leaves no old thread running. Listeners set here replace those
     * set by an earlier onStart.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("ControllerActivity", "Starting Controller Activity");
        startThreads();
        Log.i("ControllerActivity", "Finished Setting Up Controller Activity");

        // Every button gives the same short vibration before calling its handler method.
        button_dock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                autoDockingButton();
            }
        });
        button_charge.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                chargingButton();
            }
        });
        button_lights.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                headlightsButton();
            }
        });
        button_preset_arm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                armPreSetButton();
            }
        });
        // Clicking the logo shows the arm diagram, and clicking the diagram brings the logo back.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logo.setVisibility(View.GONE);
                arm_position_view.setVisibility(View.VISIBLE);
            }
        });
        arm_position_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logo.setVisibility(View.VISIBLE);
                arm_position_view.setVisibility(View.GONE);
            }
        });
        button_reset_arm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                armResetButton();
            }
        });
        button_laser.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                laserButton();
            }
        });
        button_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                settingsButton();
            }
        });
        button_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                logoutButton();
            }
        });
        button_camera_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                cameraSwitchButton();
            }
        });
        button_accelerometer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                accelerometerButton();
            }
        });
        // The interval argument is BotSettings.refreshRate as read right now. Java passes the int
        // by value, so later changes to refreshRate in the camera and tilt handlers reach these
        // listeners only when onStart registers them again.
        joystick_left.setOnMoveListener(new JoystickView.OnMoveListener() {
            @Override
            public void onMove(int angle, int strength) {
                leftJoystickControl(angle, strength);
            }
        }, BotSettings.refreshRate);

        // Lifting the finger clears the chosen base camera direction, so the next drag chooses
        // front or rear afresh. Returning false leaves the event unconsumed, so the joystick view
        // still handles the touch.
        joystick_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                leftOn = event.getAction();
                if(leftOn == MotionEvent.ACTION_UP) {
                    switchToFront = false;
                    switchToBack = false;
                }
                return false;
            }
        });

        joystick_right.setOnMoveListener(new JoystickView.OnMoveListener() {
            @SuppressLint("SetTextI18n")
            @TargetApi(24)
            @Override
            public void onMove(int angle, int strength) {
                rightJoystickControl(angle, strength);
            }
        }, BotSettings.refreshRate);

        // Same role as the left joystick's touch listener. Both joysticks clear the same two
        // direction flags.
        joystick_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rightOn = event.getAction();
                if(rightOn == MotionEvent.ACTION_UP) {
                    switchToFront = false;
                    switchToBack = false;
                }
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Stopping the threads here keeps the status loop and helpers from running while the activity
     * is hidden, for example behind settings. onStart creates new ones.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ControllerActivity", "Stopping Controller Activity");
        stopThreads();
    }

    /**
     * Opens auto docking and finishes this screen without calling signOut, so none of its stop
     * commands, disconnect or BotSettings.reset run.
     */
    void autoDockingButton() {
        Log.i("ControllerActivity", "Pressed Dock");
        try {
            startActivity(new Intent(this, AutoDockingActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TM1 robots refuse the button outside developer mode. Otherwise, while the robot is not
     * docked, each press flips chargeSwitch between 1 and 0 and sends the matching command;
     * presses while docked do nothing. chargeSwitch also indexes bm_charge in updateStatusIconRow,
     * so it must stay 0 or 1.
     */
    @SuppressLint("SetTextI18n")
    void chargingButton() {
        Log.i("ControllerActivity", "Pressed Charge Button");
        if (BotSettings.type.equals("TM1") && !BotSettings.developerMode) {
            Log.i("ControllerActivity", "Cannot Charge, Already Charging Robot");
            Toast.makeText(this, "This robot does not support the charge button", Toast.LENGTH_SHORT).show();
        } else {
            if (!BotSettings.isDocked) {
                if (BotSettings.chargeSwitch != 1) {
                    Log.i("ControllerActivity", "Started Charging");
                    Connections.send(BotConstants.COMMAND_CHARGE_ON);
                    BotSettings.chargeSwitch = 1;
                } else {
                    Log.i("ControllerActivity", "Stopped Charging");
                    Connections.send(BotConstants.COMMAND_CHARGE_OFF);
                    BotSettings.chargeSwitch = 0;
                }
            }
        }
    }

    /**
     * Cycles a level counter through 0, 1, 2, 3 and back to 0, and sends a prefix plus the
     * matching level constant. Outside high-camera mode one counter drives both the drive and
     * tablet messages; in high-camera mode a separate counter drives one message. Example:
     * headlightSwitch 3 becomes 4 % 4 = 0, which selects HEADLIGHT_LEVEL_OFF.
     */
    @SuppressLint("SetTextI18n")
    void headlightsButton() {
        Log.i("ControllerActivity", "Pressed Lights");
        if (BotSettings.cameraMode != BotConstants.CAMERA_TYPE_HIGH) {
            BotSettings.headlightSwitch++;
            BotSettings.headlightSwitch %= 4;
            // The prefixes are rebuilt on every press, so each message carries exactly one level
            // suffix instead of growing one suffix per press.
            BotSettings.headlightMessageDrive = "XH1";
            BotSettings.headlightMessageTablet = "XH2";

            switch (BotSettings.headlightSwitch) {
                case 0:
                    Log.i("ControllerActivity", "Turning Tablet/Base Headlights Off");
                    BotSettings.headlightMessageDrive = BotSettings.headlightMessageDrive + BotConstants.HEADLIGHT_LEVEL_OFF;
                    BotSettings.headlightMessageTablet = BotSettings.headlightMessageTablet + BotConstants.HEADLIGHT_LEVEL_OFF;
                    break;
                case 1:
                    Log.i("ControllerActivity", "Turning Tablet/Base Headlights Low");
                    BotSettings.headlightMessageDrive = BotSettings.headlightMessageDrive + BotConstants.HEADLIGHT_LEVEL_LOW;
                    BotSettings.headlightMessageTablet = BotSettings.headlightMessageTablet + BotConstants.HEADLIGHT_LEVEL_LOW;
                    break;
                case 2:
                    Log.i("ControllerActivity", "Turning Tablet/Base Headlights Medium");
                    BotSettings.headlightMessageDrive = BotSettings.headlightMessageDrive + BotConstants.HEADLIGHT_LEVEL_MEDIUM;
                    BotSettings.headlightMessageTablet = BotSettings.headlightMessageTablet + BotConstants.HEADLIGHT_LEVEL_MEDIUM;
                    break;
                case 3:
                    Log.i("ControllerActivity", "Turning Tablet/Base Headlights High");
                    BotSettings.headlightMessageDrive = BotSettings.headlightMessageDrive + BotConstants.HEADLIGHT_LEVEL_HIGH;
                    BotSettings.headlightMessageTablet = BotSettings.headlightMessageTablet + BotConstants.HEADLIGHT_LEVEL_HIGH;
                    break;
            }

            Connections.send(BotSettings.headlightMessageDrive);
            Connections.send(BotSettings.headlightMessageTablet);
        } else {
            // The high-camera counter is separate, so switching cameras keeps each set's own
            // level. updateStatusIconRow shows whichever counter belongs to the current mode.
            BotSettings.headlightSwitchHighCamera++;
            BotSettings.headlightSwitchHighCamera %= 4;
            BotSettings.headlightMessageHighCamera = "XH3";

            switch (BotSettings.headlightSwitchHighCamera) {
                case 0:
                    Log.i("ControllerActivity", "Turning High Camera Headlights Off");
                    BotSettings.headlightMessageHighCamera = BotSettings.headlightMessageHighCamera + BotConstants.HEADLIGHT_LEVEL_OFF;
                    break;
                case 1:
                    Log.i("ControllerActivity", "Turning High Camera Headlights Low");
                    BotSettings.headlightMessageHighCamera = BotSettings.headlightMessageHighCamera + BotConstants.HEADLIGHT_LEVEL_LOW;
                    break;
                case 2:
                    Log.i("ControllerActivity", "Turning High Camera Headlights Medium");
                    BotSettings.headlightMessageHighCamera = BotSettings.headlightMessageHighCamera + BotConstants.HEADLIGHT_LEVEL_MEDIUM;
                    break;
                case 3:
                    Log.i("ControllerActivity", "Turning High Camera Headlights High");
                    BotSettings.headlightMessageHighCamera = BotSettings.headlightMessageHighCamera + BotConstants.HEADLIGHT_LEVEL_HIGH;
                    break;
            }

            Connections.send(BotSettings.headlightMessageHighCamera);
        }
    }

    /**
     * Sends a position request, then opens the preset dialog. For each of M1 to M3, a tap sends
     * the stored pan angle through setArmPosition, and a long press stores the current BotSettings
     * positions through memorizeArmPosition under that slot.
     */
    void armPreSetButton(){
        Log.i("ControllerActivity", "Pressed PreSet");
        Connections.send(BotConstants.COMMAND_ARM_REQUEST_BOT_POSITION);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(R.layout.dialog_select_preset_arm);
        dialogBuilder.setTitle("Select Preset Arm Position");
        final Dialog preset_arm_menu = dialogBuilder.show();

        // The buttons are looked up only after show(), because the dialog's custom view is
        // inflated when it is shown. requireNonNull fails at once if an id is missing from the
        // layout.
        Objects.requireNonNull(preset_arm_menu.<View>findViewById(R.id.btnM1)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ControllerActivity", "Selecting 1");
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                setArmPosition(sharedPreferences, 1);
                Toast.makeText(ControllerActivity.this, "Moving arm to preset position", Toast.LENGTH_SHORT).show();
            }
        });

        Objects.requireNonNull(preset_arm_menu.<View>findViewById(R.id.btnM1)).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Log.i("ControllerActivity", "Setting 1");
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                memorizeArmPosition(sharedPreferences, 1);
                Toast.makeText(ControllerActivity.this, "Memorized current arm position", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        Objects.requireNonNull(preset_arm_menu.<View>findViewById(R.id.btnM2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ControllerActivity", "Selecting 2");
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                setArmPosition(sharedPreferences, 2);
                Toast.makeText(ControllerActivity.this, "Moving arm to preset position", Toast.LENGTH_SHORT).show();
            }
        });

        Objects.requireNonNull(preset_arm_menu.<View>findViewById(R.id.btnM2)).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Log.i("ControllerActivity", "Setting 2");
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                memorizeArmPosition(sharedPreferences, 2);
                Toast.makeText(ControllerActivity.this, "Memorized current arm position", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        Objects.requireNonNull(preset_arm_menu.<View>findViewById(R.id.btnM3)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ControllerActivity", "Selecting 3");
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                setArmPosition(sharedPreferences, 3);
                Toast.makeText(ControllerActivity.this, "Moving arm to preset position", Toast.LENGTH_SHORT).show();
            }
        });

        Objects.requireNonNull(preset_arm_menu.<View>findViewById(R.id.btnM3)).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                Log.i("ControllerActivity", "Setting 3");
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                memorizeArmPosition(sharedPreferences, 3);
                Toast.makeText(ControllerActivity.this, "Memorized current arm position", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        preset_arm_menu.show();
    }

    /**
     * Confirmation dialog for the arm reset. Confirm sends the reset command, sets armResetFlag so
     * both joystick handlers hold still, and writes "Resetting Arm". handleArmReset takes over
     * that text within about a second. Cancel only closes the dialog.
     */
    void armResetButton() {
        Log.i("ControllerActivity", "Pressed Arm Reset");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_confirm_arm_reset);
        builder.setTitle("Please Confirm");
        final Dialog resetMenu = builder.show();

        Objects.requireNonNull(resetMenu.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                Connections.send("D2100000");
                // This flag is what the joystick handlers check. It stays set until handleArmReset
                // sees a failure error or a completion response.
                armResetFlag = true;
                notification_area_3.setText("Resetting Arm");
                notification_area_3.setTextColor(Color.WHITE);
                resetMenu.dismiss();
            }
        });
        Objects.requireNonNull(resetMenu.<View>findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                resetMenu.dismiss();
            }
        });
        resetMenu.show();
    }

    /**
     * laserSwitch is a two-bit mask: bit 0 for the head laser, toggled in tablet and stereo modes,
     * and bit 1 for the high-camera laser, toggled in high-camera mode. In drive mode a press
     * changes nothing. Robots without a laser refuse the button outside developer mode.
     */
    @SuppressLint("SetTextI18n")
    void laserButton(){
        Log.i("ControllerActivity", "Pressed Laser Button");
        if (!BotSettings.laserPresent && !BotSettings.developerMode) {
            Toast.makeText(this, "This robot does not support the laser button", Toast.LENGTH_SHORT).show();
        } else {
            if(BotSettings.cameraMode == BotConstants.CAMERA_TYPE_TABLET || BotSettings.cameraMode == BotConstants.CAMERA_TYPE_STEREO){ //turn this on only if the cameramode aligns with the laser that mode has
                // XOR with 1 flips bit 0 and leaves bit 1 alone. The resulting bit picks the on or
                // off command.
                BotSettings.laserSwitch ^= 1;
                if ((BotSettings.laserSwitch & 1) == 1) {
                    Log.i("ControllerActivity", "Turning On Head Laser");
                    Connections.send(BotConstants.COMMAND_LASER_HEAD_ON);
                } else {
                    Log.i("ControllerActivity", "Turning Off Head Laser");
                    Connections.send(BotConstants.COMMAND_LASER_HEAD_OFF);
                }
            }
            if(BotSettings.cameraMode == BotConstants.CAMERA_TYPE_HIGH){ //same thing just for high camera laser
                // XOR with 2 flips bit 1. laserSwitch stays within 0..3, so >= 2 tests bit 1. For
                // example, 1 ^ 2 = 3 turns the high laser on, and 3 ^ 2 = 1 turns it off while the
                // head laser stays on.
                BotSettings.laserSwitch ^= 2;
                if (BotSettings.laserSwitch >= 2) {
                    Log.i("ControllerActivity", "Turning On High Camera Laser");
                    Connections.send(BotConstants.COMMAND_LASER_HIGH_ON);
                } else {
                    Log.i("ControllerActivity", "Turning Off High Camera Laser");
                    Connections.send(BotConstants.COMMAND_LASER_HIGH_OFF);
                }
            }
        }
    }

    /**
     * Opens settings over this screen without finishing it. While settings covers it, onStop stops
     * the threads, and returning runs onStart, which starts new threads and registers the
     * listeners again.
     */
    void settingsButton() {
        Log.i("ControllerActivity", "Pressed Settings Button");
        try {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void logoutButton(){
        Log.i("ControllerActivity", "Pressed Log Out Button");
        signOut();
    }

    /**
     * Disables the camera button outside developer mode until handleCameraSwitching sees a status
     * other than -1. Every choice marks the status -1, stores the mode, sends the select command,
     * sets the joystick backgrounds, locks the joysticks outside developer mode and sets
     * refreshRate to 250.
     */
    void cameraSwitchButton(){
        Log.i("ControllerActivity", "Pressed Camera Button");

        if (!BotSettings.developerMode) {
            button_camera_menu.setEnabled(false);
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(R.layout.dialog_camera_select);
        dialogBuilder.setTitle("Select Camera");
        final Dialog camMenu = dialogBuilder.show();

        Objects.requireNonNull(camMenu.<View>findViewById(R.id.btnCamHigh)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                Log.i("ControllerActivity", "Selected High Camera");
                BotSettings.statusCameraSwitch = -1;
                BotSettings.cameraMode = BotConstants.CAMERA_TYPE_HIGH;
                Connections.send(BotConstants.COMMAND_CAMERA_SELECT_HIGH);
                joystick_left.setBackground(getResources().getDrawable(R.drawable.js_left_arm));
                joystick_right.setBackground(getResources().getDrawable(R.drawable.js_right_arm));
                if (!BotSettings.developerMode) {
                    joystickLock = true;
                }
                BotSettings.refreshRate = 250;
                camMenu.dismiss();
            }
        });

        Objects.requireNonNull(camMenu.<View>findViewById(R.id.btnCamStereo)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                Log.i("ControllerActivity", "Selected Stereo Camera");
                BotSettings.statusCameraSwitch = -1;
                BotSettings.cameraMode = BotConstants.CAMERA_TYPE_STEREO;
                Connections.send(BotConstants.COMMAND_CAMERA_SELECT_STEREO);
                joystick_left.setBackground(getResources().getDrawable(R.drawable.js_left_arm));
                joystick_right.setBackground(getResources().getDrawable(R.drawable.js_right_arm));
                if (!BotSettings.developerMode) {
                    joystickLock = true;
                }
                BotSettings.refreshRate = 250;
                camMenu.dismiss();
            }
        });

        Objects.requireNonNull(camMenu.<View>findViewById(R.id.btnCamTab)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                Log.i("ControllerActivity", "Selected Tablet Camera");
                BotSettings.statusCameraSwitch = -1;
                BotSettings.cameraMode = BotConstants.CAMERA_TYPE_TABLET;
                Connections.send(BotConstants.COMMAND_CAMERA_SELECT_TABLET);
                joystick_left.setBackground(getResources().getDrawable(R.drawable.js_left_arm));
                joystick_right.setBackground(getResources().getDrawable(R.drawable.js_right_arm));
                if (!BotSettings.developerMode) {
                    joystickLock = true;
                }
                BotSettings.refreshRate = 250;
                camMenu.dismiss();
            }
        });

        // Drive mode swaps in the drive joystick backgrounds. If BotSettings.armReset is non-zero,
        // a second dialog makes the user either reset the arm, as in armResetButton, or fall back
        // to the tablet camera.
        Objects.requireNonNull(camMenu.<View>findViewById(R.id.btnCamDrive)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                Log.i("ControllerActivity", "Selected Drive Camera");
                BotSettings.statusCameraSwitch = -1;
                BotSettings.cameraMode = BotConstants.CAMERA_TYPE_DRIVE;
                Connections.send(BotConstants.COMMAND_CAMERA_SELECT_BASE_FRONT);
                joystick_left.setBackground(getResources().getDrawable(R.drawable.js_left_drive_strafe));
                joystick_right.setBackground(getResources().getDrawable(R.drawable.js_right_drive_normal2));
                if (!BotSettings.developerMode) {
                    joystickLock = true;
                }
                BotSettings.refreshRate = 250;

                if (BotSettings.armReset != 0) {
                    AlertDialog.Builder resetDialog = new AlertDialog.Builder(ControllerActivity.this);
                    resetDialog.setView(R.layout.dialog_reset_arm_for_driving);
                    resetDialog.setTitle("Reset Arm");
                    final Dialog reset = resetDialog.show();
                    // Not cancelable, so Back or a tap outside cannot close it; one of its two
                    // buttons must be pressed.
                    reset.setCancelable(false);

                    Objects.requireNonNull(reset.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                            Log.i("ControllerActivity", "Resetting arm");
                            Connections.send("D2100000");
                            armResetFlag = true;
                            notification_area_3.setText("Resetting Arm");
                            notification_area_3.setTextColor(Color.WHITE);
                            reset.dismiss();
                        }
                    });

                    Objects.requireNonNull(reset.<View>findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                        // Cancel undoes the drive choice by repeating every step of the tablet
                        // camera choice, including its select command and lock.
                        @Override
                        public void onClick(View v) {
                            myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                            Log.i("ControllerActivity", "Selected Tablet Camera");
                            BotSettings.statusCameraSwitch = -1;
                            BotSettings.cameraMode = BotConstants.CAMERA_TYPE_TABLET;
                            Connections.send(BotConstants.COMMAND_CAMERA_SELECT_TABLET);
                            joystick_left.setBackground(getResources().getDrawable(R.drawable.js_left_arm));
                            joystick_right.setBackground(getResources().getDrawable(R.drawable.js_right_arm));
                            if (!BotSettings.developerMode) {
                                joystickLock = true;
                            }
                            BotSettings.refreshRate = 250;
                            reset.dismiss();
                        }
                    });
                    reset.show();
                }
                // The camera menu closes right away. The reset dialog, if one was opened, stays up
                // on its own.
                camMenu.dismiss();
            }
        });

        camMenu.show();
    }

    /**
     * Toggles tilt control. Switching on records |z| as the neutral baseline that later handlers
     * subtract from z readings, and tints both joysticks; switching off makes them transparent
     * again. The switch value 0 or 1 also indexes bm_accelerometer for the button icon.
     */
    @SuppressLint("SetTextI18n")
    void accelerometerButton() {
        Log.i("ControllerActivity", "Pressed Accelerometer Button");

        if (BotSettings.accelerometerSwitch == 1) {
            Log.i("ControllerActivity", "Turning Accelerometer Off");
            BotSettings.accelerometerSwitch = 0;
            button_accelerometer.setImageBitmap(bm_accelerometer[BotSettings.accelerometerSwitch]);
            joystick_left.setBackgroundColor(Color.TRANSPARENT);
            joystick_left.setBorderColor(Color.TRANSPARENT);
            joystick_right.setBackgroundColor(Color.TRANSPARENT);
            joystick_right.setBorderColor(Color.TRANSPARENT);
        } else {
            Log.i("ControllerActivity", "Turning Accelerometer On");
            Toast toast = Toast.makeText(context, "Accelerometer Control Beta Mode", Toast.LENGTH_LONG);
            toast.show();
            BotSettings.accelerometerSwitch = 1;
            button_accelerometer.setImageBitmap(bm_accelerometer[BotSettings.accelerometerSwitch]);
            // The baseline comes from the last reading onSensorChanged stored, so it is 0 if no
            // sensor event has arrived since onResume.
            BotSettings.curAccelerometerTabletPosition = Math.abs(mAccelerometerReading[BotConstants.Z_AXIS]);
            joystick_left.setBackgroundColor(Color.parseColor("#88001b"));
            joystick_left.setBorderColor(Color.parseColor("#88001b"));
            joystick_right.setBackgroundColor(Color.parseColor("#88001b"));
            joystick_right.setBorderColor(Color.parseColor("#88001b"));
        }
    }

    /**
     * Handles the left joystick. In drive mode it computes four wheel speeds and sends front and
     * rear strafe messages; in tablet, stereo and high-camera modes it chooses an arm direction
     * message. Movement needs strength above the mode's activator constant with neither
     * armResetFlag nor joystickLock set; otherwise drive is stopped or arm movement is flagged
     * off.
     */
    @SuppressLint("SetTextI18n")
    void leftJoystickControl(int angle, int strength) {
        Log.i("ControllerActivity", "angle left: " + angle + "strength left: " + strength);

        //Edge Case for first time button press
        if (left_count < 1) {
            // The first event after a reset is forced to a zero move, so in drive mode it takes
            // the stop path. left_count goes back to 0 only in the drive stop path below, so in
            // arm modes only the very first event is zeroed.
            left_count++;
            angle = 0;
            strength = 0;
        }

        switch (BotSettings.cameraMode) {
            case BotConstants.CAMERA_TYPE_DRIVE:
                double throttle;
                int reconfiguredAngle;

                // Precedence groups this as (front and 188 < angle < 352) or (back and (angle <
                // 188 or angle > 352)). With the front camera chosen, raw angles 189 to 351 are
                // zeroed; with the rear camera, 1 to 187 and 353 to 359 are. Raw angle 0 skips the
                // check.
                if (angle != 0) {
                    if (switchToFront && (angle > 188 && angle < 352) || switchToBack && (angle < 188 || angle > 352)) {
                        Log.i("DEBUG", "LOCKING " + angle);
                        strength = 0;
                    }
                }
                if (BotSettings.accelerometerSwitch == 1) { //Recalculate angle and strength based on tablet tilt
                    // In tilt mode ControllerHelper supplies the angle, and throttle is z minus
                    // the baseline, divided by ten. For example, z 9.0 with a baseline of 6.0
                    // gives 0.3.
                    reconfiguredAngle = ControllerHelper.bindAngles(ControllerHelper.calculateAccelerometerAngles());
                    Log.i("ControllerActivity", "Recalculated angle to: " + reconfiguredAngle);
                    throttle = (mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) / 10.0;
                    Log.i("ControllerActivity", "Recalculated the strength to: " + throttle);
                } else {
                    reconfiguredAngle = ControllerHelper.reconfigureAngle(angle);
                    Log.i("ControllerActivity", "Recalculated angle to: " + reconfiguredAngle);
                    throttle = ControllerHelper.adjustStrength(reconfiguredAngle, strength);
                    Log.i("ControllerActivity", "Recalculated the strength to: " + throttle);
                }

                // updateThrottle shows this as a whole-number percent: a throttle of 0.3 or -0.3
                // displays 30.
                BotSettings.throttleDisplay = (100 * Math.abs(throttle));

                // Gets the raw joystick strength even in tilt mode, so the base camera only
                // switches when the joystick itself is pushed past the drive activator.
                reverseCameraSwitch(reconfiguredAngle, strength);

                // All four wheels share one angle: the reconfigured angle in radians plus
                // BotConstants.ANGLE_ADJUSTER. The lines below give diagonal wheels the same
                // function: sin for front-left and back-right, cos for front-right and back-left.
                double frontLeftWheelAngle = (reconfiguredAngle * (Math.PI / 180)) + BotConstants.ANGLE_ADJUSTER;
                double frontRightWheelAngle = (reconfiguredAngle * (Math.PI / 180)) + BotConstants.ANGLE_ADJUSTER;
                double backLeftWheelAngle = (reconfiguredAngle * (Math.PI / 180)) + BotConstants.ANGLE_ADJUSTER;
                double backRightWheelAngle = (reconfiguredAngle * (Math.PI / 180)) + BotConstants.ANGLE_ADJUSTER;

                // Example: if the angle sum is 90 degrees, sin is 1 and cos is 0, so a throttle of
                // 0.5 gives 0.5 to front-left and back-right and about 0 to the other two.
                BotSettings.rawFrontLeftWheelSpeed = throttle * Math.sin(frontLeftWheelAngle);
                BotSettings.rawFrontRightWheelSpeed = throttle * Math.cos(frontRightWheelAngle);
                BotSettings.rawBackLeftWheelSpeed = throttle * Math.cos(backLeftWheelAngle);
                BotSettings.rawBackRightWheelSpeed = throttle * Math.sin(backRightWheelAngle);

                // Drives only when strength beats the activator and nothing locks the joysticks.
                // When BotSettings.driveHeadLights is on and the headlight cycle is at 0, a fixed
                // headlight command goes out with each drive event.
                if (strength > BotConstants.MOVEMENT_DRIVE_ACTIVATOR && !armResetFlag && !joystickLock) {
                    Log.i("ControllerActivity", "Strafe Driving On");
                    if (BotSettings.driveHeadLights) {
                        if (BotSettings.headlightSwitch == 0) {
                            Log.i("ControllerActivity", "Turning On Drive Headlights");
                            Connections.send("XH108500");
                        }
                    }
                    BotSettings.driveActive = true;
                    MessageConstruction.constructStrafeDriveMessage(BotSettings.rawFrontLeftWheelSpeed, BotSettings.rawFrontRightWheelSpeed, BotSettings.rawBackLeftWheelSpeed, BotSettings.rawBackRightWheelSpeed);
                    // The front message goes first, then the rear, with the sleep keeping them at
                    // least 1 ms apart. Both are read from BotSettings after MessageConstruction
                    // fills them in.
                    Connections.send(BotSettings.curFrontDriveMessage);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Connections.send(BotSettings.curRearDriveMessage);
                    left_js_enable = true;
                } else {
                    // Stop path: sends both stop commands on every event below the activator or
                    // while locked. It also stores the stop commands as the current messages and
                    // zeroes the throttle display.
                    Connections.send(BotConstants.COMMAND_DRIVE_FRONT_STOP);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Connections.send(BotConstants.COMMAND_DRIVE_BACK_STOP);
                    Log.i("ControllerActivity", "Strafe Driving Off");
                    if (BotSettings.driveHeadLights) {
                        if (BotSettings.headlightSwitch == 0) {
                            Log.i("ControllerActivity", "Turning Off Drive Headlights as said in settings");
                            Connections.send("XH100000");
                        }
                    }
                    BotSettings.curFrontDriveMessage = BotConstants.COMMAND_DRIVE_FRONT_STOP;
                    BotSettings.curRearDriveMessage = BotConstants.COMMAND_DRIVE_BACK_STOP;
                    BotSettings.throttleDisplay = 0;
                    BotSettings.driveActive = false;
                    // Only a stop that follows an enabled drive resets left_count, so the first
                    // event of the next drag is zeroed again.
                    if (left_js_enable) {
                        left_count = 0;
                        left_js_enable = false;
                    }
                }
                break;
            case BotConstants.CAMERA_TYPE_TABLET:
            case BotConstants.CAMERA_TYPE_STEREO:
                // Arm modes only set BotSettings.armActive and armMessage. This class never sends
                // armMessage itself.
                if(strength > BotConstants.MOVEMENT_ARM_ACTIVATOR && !armResetFlag && !joystickLock) {
                    Log.i("ControllerActivity", "Moving arm for tablet/stereo camera");
                    // Tilt control acts only while the Y reading is positive. In that case the
                    // tilt, not the joystick angle, decides the direction, and armActive is left
                    // to accelerometerArmControl.
                    if (BotSettings.accelerometerSwitch == 1) {
                        if (mAccelerometerReading[BotConstants.Y_AXIS] > 0) {
                            accelerometerArmControl(1, 1);
                        }
                    } else {
                        BotSettings.armActive = true;
                        // These are separate ifs, so on a shared boundary the later one wins.
                        // Angle 45 gives IN, 135 gives OUT, 225 gives DOWN and 315 gives IN.
                        if (angle >= 45 && angle <= 135) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_UP;
                            Log.i("ControllerActivity", "Moving arm up");
                        }
                        if (angle >= 135 && angle <= 225) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_OUT;
                            Log.i("ControllerActivity", "Moving arm out");
                        }
                        if (angle >= 225 && angle <= 315) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_DOWN;
                            Log.i("ControllerActivity", "Moving arm down");
                        }
                        if (angle >= 315 || angle <= 45) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_IN;
                            Log.i("ControllerActivity", "Moving arm in");
                        }
                    }
                } else {
                    Log.i("ControllerActivity", "Arm Movement Off");
                    BotSettings.armActive = false;
                }
                break;
            case BotConstants.CAMERA_TYPE_HIGH:
                Log.i("ControllerActivity", "Moving arm high camera");
                // Same thresholds, locks and boundary rule as the tablet case, using the high-arm
                // commands and accelerometer mode 2.
                if (strength > BotConstants.MOVEMENT_ARM_ACTIVATOR && !armResetFlag && !joystickLock) {
                    if (BotSettings.accelerometerSwitch == 1) {
                        if (mAccelerometerReading[BotConstants.Y_AXIS] > 0) {
                            accelerometerArmControl(1, 2);
                        }
                    } else {
                        BotSettings.armActive = true;
                        if (angle >= 45 && angle <= 135) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_UP;
                            Log.i("ControllerActivity", "Moving arm up");
                        }
                        if (angle >= 135 && angle <= 225) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_OUT;
                            Log.i("ControllerActivity", "Moving arm out");
                        }
                        if (angle >= 225 && angle <= 315) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_DOWN;
                            Log.i("ControllerActivity", "Moving arm down");
                        }
                        if (angle >= 315 || angle <= 45) {
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_IN;
                            Log.i("ControllerActivity", "Moving arm in");
                        }
                    }
                } else {
                    Log.i("ControllerActivity", "Arm Movement Off");
                    BotSettings.armActive = false;
                }
                break;
        }
    }

    /**
     * Handles the right joystick. In drive mode it mixes x and y into left and right side values
     * for MessageConstruction.constructNormalDriveMessage and sends front and rear messages. In
     * tablet, stereo and high-camera modes it chooses head or high-camera tilt and pan, and the
     * stop path clears the arm, tilt and pan flags.
     */
    @SuppressLint("SetTextI18n")
    @TargetApi(24)
    void rightJoystickControl(int angle, int strength) {
        Log.i("ControllerActivity", "angle right: " + angle);
        Log.i("ControllerActivity", "strength right: " + strength);

        // Edge Case for first time button press
        if (right_count < 1) {
            // Same first-event zeroing as the left joystick. right_count returns to 0 only in the
            // drive stop path.
            right_count++;
            angle = 0;
            strength = 0;
        }

        switch (BotSettings.cameraMode) {
            case BotConstants.CAMERA_TYPE_DRIVE:
                double throttle = 0;
                int xCord;
                int yCord;

                // Same direction lock as the left joystick, applied to the raw angle before any
                // reconfiguration.
                if (angle != 0) {
                    if (switchToFront && (angle > 188 && angle < 352) || switchToBack && (angle < 188 || angle > 352)) {
                        Log.i("DEBUG", "LOCKING " + angle);
                        strength = 0;
                    }
                }
                if (BotSettings.accelerometerSwitch == 1) { // Recalculate angle and strength based on tablet tilt
                    // Tilt path: throttle is |z - baseline|, and each coordinate is scaled by 10
                    // and by that throttle. For example, a z delta of 2.0 and an x reading of -1.0
                    // give throttle 2.0, xCord 20 and yCord 40.
                    throttle = Math.abs(mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition);
                    xCord = (int) (-10 * mAccelerometerReading[BotConstants.X_AXIS] * throttle);
                    yCord = (int) (10 * (mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) * throttle);
                    Log.i("Debug", "DEBUG xCord: " + xCord);
                    Log.i("Debug", "DEBUG yCord: " + yCord);
                } else { //Edge Case for the center dead zone
                    // Joystick strength minus 10 gives at most 90. For example, strength 60 at
                    // angle 90 gives throttle 50, xCord 0 and yCord 50, since cos(90 degrees) in
                    // double rounds to 0 after the int cast.
                    throttle = strength - 10;
                    xCord = (int) (throttle * Math.cos(angle * Math.PI / 180));
                    yCord = (int) (throttle * Math.sin(angle * Math.PI / 180));
                    Log.i("Debug", "DEBUG xCord: " + xCord);
                    Log.i("Debug", "DEBUG yCord: " + yCord);
                }

                // The camera choice uses the reconfigured angle, even in tilt mode, while the lock
                // above uses the raw angle.
                int reconfiguredAngle = ControllerHelper.reconfigureAngle(angle);
                reverseCameraSwitch(reconfiguredAngle, strength);

                if (BotSettings.accelerometerSwitch == 1) {
                    // Scales the tilt throttle only for the on-screen figure. The side values were
                    // already computed from the unscaled throttle.
                    throttle = throttle * 20; //For tuning logic
                }
                BotSettings.throttleDisplay = throttle;

                // Integer division makes yCord / 100 and xCord / 100 equal 0 unless the value
                // reaches 100 or -100. For joystick input, at most 90, rightSide is therefore
                // yCord - xCord and leftSide is yCord + xCord. Example: xCord 50 and yCord 0 give
                // right -50 and left 50. Tilt input of 150 makes the extra terms count.
                int rightSide = yCord + ((100 - Math.abs(xCord)) * (yCord / 100)) - xCord - ((100 - Math.abs(yCord)) * (xCord / 100));
                Log.i("Debug", "DEBUG Right Side: " + rightSide);
                int leftSide = yCord + ((100 - Math.abs(xCord)) * (yCord / 100)) + xCord + ((100 - Math.abs(yCord)) * (xCord / 100));
                Log.i("Debug", "DEBUG Left Side: " + leftSide);

                // Same activator and lock checks as the left joystick. The side values go to
                // MessageConstruction, whose front and rear messages are sent at least 1 ms apart.
                if (strength > BotConstants.MOVEMENT_DRIVE_ACTIVATOR && !armResetFlag && !joystickLock) {
                    Log.i("ControllerActivity", "Turning on normal drive");
                    if (BotSettings.driveHeadLights && BotSettings.headlightSwitch == 0) {
                        Log.i("ControllerActivity", "Turning on drive headlights");
                        Connections.send("XH108500");
                    }
                    MessageConstruction.constructNormalDriveMessage(leftSide, rightSide);
                    BotSettings.driveActive = true;
                    Connections.send(BotSettings.curFrontDriveMessage);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Connections.send(BotSettings.curRearDriveMessage);
                    right_js_enable = true;
                } else {
                    // Same stop path as the left joystick, re-arming right_count after an enabled
                    // drive.
                    Connections.send(BotConstants.COMMAND_DRIVE_FRONT_STOP);
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Connections.send(BotConstants.COMMAND_DRIVE_BACK_STOP);
                    Log.i("ControllerActivity", "Turning off normal drive");
                    if (BotSettings.driveHeadLights && BotSettings.headlightSwitch == 0) {
                        Log.i("ControllerActivity", "Turning off drive headlights");
                        Connections.send("XH100000");
                    }
                    BotSettings.curFrontDriveMessage = BotConstants.COMMAND_DRIVE_FRONT_STOP;
                    BotSettings.curRearDriveMessage = BotConstants.COMMAND_DRIVE_BACK_STOP;
                    BotSettings.throttleDisplay = 0;
                    BotSettings.driveActive = false;
                    if (right_js_enable) {
                        right_count = 0;
                        right_js_enable = false;
                    }
                }
                break;
            case BotConstants.CAMERA_TYPE_TABLET:
            case BotConstants.CAMERA_TYPE_STEREO:
                Log.i("ControllerActivity", "Tilting or panning tablet/stereo camera");
                // In head modes the angle chooses tilt or pan. These are else-ifs, so the first
                // match wins: 135 tilts up instead of panning left, and 45 tilts up instead of
                // panning right. Tilt sets refreshRate to 500 and pan to 250, which only reaches
                // joystick listeners registered later.
                if(strength > BotConstants.MOVEMENT_ARM_ACTIVATOR && !armResetFlag && !joystickLock) {
                    if (BotSettings.accelerometerSwitch == 1) {
                        if (mAccelerometerReading[BotConstants.Y_AXIS] > 0) {
                            accelerometerArmControl(2, 1);
                        }
                    } else {
                        // Tilt goes through MessageConstruction with a direction constant, while
                        // pan stores a fixed command in BotSettings.panMessage. Each branch clears
                        // the other flag, so only one of tilt or pan is active at a time.
                        if (angle >= 45 && angle <= 135) {
                            Log.i("ControllerActivity", "Tilting head assembly up");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructTabletTiltMessage(BotConstants.UP);
                        } else if (angle >= 135 && angle <= 225) {
                            Log.i("ControllerActivity", "Panning head assembly left");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_GRABBER_PAN_LEFT;
                        } else if (angle >= 225 && angle <= 315) {
                            Log.i("ControllerActivity", "Tilting head assembly down");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructTabletTiltMessage(BotConstants.DOWN);
                        } else if (angle >= 315 || angle <= 45) {
                            Log.i("ControllerActivity", "Panning head assembly right");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_GRABBER_PAN_RIGHT;
                        }
                    }
                } else {
                    BotSettings.armActive = false;
                    BotSettings.tiltActive = false;
                    BotSettings.panActive = false;
                }
                break;
            case BotConstants.CAMERA_TYPE_HIGH:
                if (strength > BotConstants.MOVEMENT_ARM_ACTIVATOR && !armResetFlag && !joystickLock) {
                    // Before each accepted move, the pending high-camera angle in tempCurTiltHigh
                    // is copied into curTiltHigh, even in tilt mode.
                    BotSettings.curTiltHigh = BotSettings.tempCurTiltHigh;
                    Log.i("ControllerActivity", "Updated current high camera angle to: " + BotSettings.curTiltHigh);
                    if (BotSettings.accelerometerSwitch == 1) {
                        if (mAccelerometerReading[BotConstants.Y_AXIS] > 0) {
                            accelerometerArmControl(2, 2);
                        }
                    } else {
                        if (angle >= 45 && angle <= 135) {
                            Log.i("ControllerActivity", "Tilting high camera up");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructHighCTiltMessage(BotConstants.UP);
                        } else if (angle >= 135 && angle <= 225) {
                            Log.i("ControllerActivity", "Panning high camera left");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_HIGH_PAN_LEFT;
                        } else if (angle >= 225 && angle <= 315) {
                            Log.i("ControllerActivity", "Tilting high camera down");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructHighCTiltMessage(BotConstants.DOWN);
                        } else if (angle >= 315 || angle <= 45) {
                            Log.i("ControllerActivity", "Panning high camera right");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_HIGH_PAN_RIGHT;
                        }
                    }
                } else {
                    Log.i("ControllerActivity", "Turning arm and tilt off");
                    BotSettings.armActive = false;
                    BotSettings.tiltActive = false;
                    BotSettings.panActive = false;
                }
                break;
        }
    }

    /**
     * joystick 1 moves the arm and joystick 2 tilts or pans. mode 1 uses the grabber and head
     * commands of tablet and stereo modes, and mode 2 uses the high-camera commands. Callers use
     * it only while the Y reading is positive, and any other code values do nothing.
     */
    static void accelerometerArmControl(int joystick, int mode) {
        Log.i("ControllerActivity", "Moving arm using accelerometer");
        switch (joystick) {
            case 1: //left
                switch (mode) {
                    case 1: //tablet mode
                        // The z delta from the baseline and the raw x reading are each compared
                        // with the upper and lower limits. These are separate ifs, so when both
                        // axes are out of range the later check wins: z high and x high ends with
                        // OUT, and z low with x low ends with DOWN.
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //move arm up
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_UP;
                            Log.i("ControllerActivity", "Moving arm up");
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //move arm in
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_IN;
                            Log.i("ControllerActivity", "Moving arm in");
                        }
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //move arm down
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_DOWN;
                            Log.i("ControllerActivity", "Moving arm down");
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //move arm out
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_GRABBER_MOVE_OUT;
                            Log.i("ControllerActivity", "Moving arm out");

                        }
                        // Movement stops only when both axes lie strictly between the limits. A
                        // value exactly on a limit matches no check, so the previous state is
                        // kept.
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && (mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //no arm movement
                            Log.i("ControllerActivity", "Arm movement off");
                            BotSettings.armActive = false;
                        }
                        break;
                    case 2: //high camera mode
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //move arm up
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_UP;
                            Log.i("ControllerActivity", "Moving arm up");
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //move arm in
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_IN;
                            Log.i("ControllerActivity", "Moving arm in");
                        }
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //move arm down
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_DOWN;
                            Log.i("ControllerActivity", "Moving arm down");
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //move arm out
                            BotSettings.armActive = true;
                            BotSettings.armMessage = BotConstants.COMMAND_ARM_HIGH_MOVE_OUT;
                            Log.i("ControllerActivity", "Moving arm out");
                        }
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && (mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //no arm movement
                            Log.i("ControllerActivity", "Arm movement off");
                            BotSettings.armActive = false;
                        }
                        break;
                }
                break;
            case 2:
                switch (mode) {
                    case 1: //tablet mode
                        // For joystick 2 the z delta tilts and x pans. Unlike the arm case, x
                        // above the upper limit pans left and x below the lower limit pans right.
                        // The refresh values match those set by the right joystick's own tilt and
                        // pan branches.
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //tilt tablet up
                            Log.i("ControllerActivity", "Tilting head assembly up");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructTabletTiltMessage(BotConstants.UP);
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //pan tablet left
                            Log.i("ControllerActivity", "Panning head assembly left");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_GRABBER_PAN_LEFT;
                        }
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //tilt tablet down
                            Log.i("ControllerActivity", "Tilting head assembly down");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructTabletTiltMessage(BotConstants.DOWN);
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //pan tablet right
                            Log.i("ControllerActivity", "Panning head assembly right");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_GRABBER_PAN_RIGHT;
                        }
                        // The neutral zone clears the arm, tilt and pan flags together, the same
                        // as lifting the right joystick.
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && (mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //no tilt or pan movement
                            Log.i("ControllerActivity", "Arm and tilt movement off");
                            BotSettings.armActive = false;
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = false;
                        }
                        break;
                    case 2:
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //tilt camera up
                            Log.i("ControllerActivity", "Tilting high camera up");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructHighCTiltMessage(BotConstants.UP);
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT) { //pan camera left
                            Log.i("ControllerActivity", "Panning high camera left");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_HIGH_PAN_LEFT;
                        }
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //tilt camera down
                            Log.i("ControllerActivity", "Tilting high camera down");
                            BotSettings.panActive = false;
                            BotSettings.tiltActive = true;
                            BotSettings.refreshRate = 500;
                            MessageConstruction.constructHighCTiltMessage(BotConstants.DOWN);
                        }
                        if(mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //pan camera right
                            Log.i("ControllerActivity", "Panning high camera right");
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = true;
                            BotSettings.refreshRate = 250;
                            BotSettings.panMessage = BotConstants.COMMAND_ARM_HIGH_PAN_RIGHT;
                        }
                        if((mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && (mAccelerometerReading[BotConstants.Z_AXIS] - BotSettings.curAccelerometerTabletPosition) > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] < BotConstants.ACCELEROMETER_ARM_UPPER_LIMIT && mAccelerometerReading[BotConstants.X_AXIS] > BotConstants.ACCELEROMETER_ARM_LOWER_LIMIT) { //no tilt or pan movement
                            Log.i("ControllerActivity", "Arm and tilt movement off");
                            BotSettings.armActive = false;
                            BotSettings.tiltActive = false;
                            BotSettings.panActive = false;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Picks the base camera from the drive direction. Reconfigured angles strictly between -98 and
     * 98 select the front camera, and angles beyond those values select the rear; exactly 98 or
     * -98 changes nothing. A command is sent only when the direction changes, and outside
     * developer mode the joysticks lock until handleCameraSwitching reports success. Example:
     * angle 120 with the front selected switches to the rear.
     */
    void reverseCameraSwitch(int reconfiguredAngle, int strength) {
        if (strength > BotConstants.MOVEMENT_DRIVE_ACTIVATOR) {
            Log.i("DEBUG", "angle in reverse camera: " + reconfiguredAngle);
            Log.i("DEBUG", "strength in reverse camera: " + strength);
            if (reconfiguredAngle < 98 && reconfiguredAngle > -98) {
                if (!switchToFront) {
                    switchToFront = true;
                    switchToBack = false;
                    if (!BotSettings.developerMode) {
                        joystickLock = true;
                    }
                    Connections.send(BotConstants.COMMAND_CAMERA_SELECT_BASE_FRONT);
                    Log.i("DEBUG", "Switched to front cam");
                }
            }
            if (reconfiguredAngle > 98 || reconfiguredAngle < -98) {
                if (!switchToBack) {
                    switchToBack = true;
                    switchToFront = false;
                    if (!BotSettings.developerMode) {
                        joystickLock = true;
                    }
                    Connections.send(BotConstants.COMMAND_CAMERA_SELECT_BASE_REAR);
                    Log.i("DEBUG", "Switched to rear cam");
                }
            }
        }
    }
    //memorizing
    static void setArmPosition(SharedPreferences sharedPreferences, int position) {
        Log.i("ControllerActivity", "Moved arm position in shared preference: " + position);
        // Only the pan angle is sent back, padded to three digits. It defaults to 180 when the
        // preset was never memorized. For example, pan 180 gives "KGP18000" and pan 90 "KGP09000".
        int mArmPanPosition = sharedPreferences.getInt("M" + position + "pan", 180);
        Log.i("DEBUG", "Got angle from shared pref: " + mArmPanPosition);
        Connections.send("KGP" + (mArmPanPosition < 100 ? "0" : "") + mArmPanPosition+"00");
    }

    /**
     * Writes seven ints under keys built as "M" + position + a name. For example, position 2
     * writes "M2lower" and "M2pan", plus a "Preset" value of 1. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so setArmPosition sees the new pan
     * straight away.
     */
    static void memorizeArmPosition(SharedPreferences sharedPreferences, int position) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("M" + position + "Preset", 1);
        editor.putInt("M" + position + "lower", BotSettings.lowerArmPosition);
        editor.putInt("M" + position + "middle", BotSettings.middleArmPosition);
        editor.putInt("M" + position + "upper", BotSettings.upperArmPosition);
        editor.putInt("M" + position + "high", BotSettings.highCameraPosition);
        editor.putInt("M" + position + "head", BotSettings.headTiltPosition);
        editor.putInt("M" + position + "pan", BotSettings.armPanPosition);
        editor.apply();
        Log.i("ControllerActivity", "Set arm position in shared preference: " + position);
    }
    //update
    void updateIR() {
        // Runs on every loop pass. It updates the front and back IR bars and opens a
        // non-cancelable dialog for each cliff flag. frontCLShow and backCLShow keep a new dialog
        // from being built every 50 ms while one is open. Either button sends its cancel or
        // override command and clears both flags for that side.
        runOnUiThread(new Runnable() {
            public void run() {
                sensor_info_front.setProgress(BotSettings.frontIR);
                sensor_info_back.setProgress(BotSettings.backIR);

                // Dialog errors are caught and printed here, so they are not thrown out of this
                // runnable on the UI thread.
                try {
                    if (BotSettings.cliffDetectFront && !BotSettings.frontCLShow) { //front cliff detect
                        Log.i("ControllerActivity", "Front cliff sensor hit");
                        BotSettings.frontCLShow = true;
                        // The support AlertDialog needs an AppCompat theme, and wrapping the
                        // activity context supplies Theme_AppCompat.
                        AlertDialog.Builder frontDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                        frontDialog.setView(R.layout.dialog_front_detect);
                        frontDialog.setTitle("Detected Cliff Ahead");
                        final Dialog frontDetect = frontDialog.show();
                        frontDetect.setCancelable(false);

                        Objects.requireNonNull(frontDetect.<View>findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                Connections.send(BotConstants.COMMAND_CLIFF_FRONT_CANCEL);
                                BotSettings.frontCLShow = false;
                                BotSettings.cliffDetectFront = false;
                                // A new dialog is built on the next detection.
                                frontDetect.dismiss();
                            }
                        });
                        Objects.requireNonNull(frontDetect.<View>findViewById(R.id.btnOverride)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                Connections.send(BotConstants.COMMAND_CLIFF_FRONT_OVERRIDE);
                                BotSettings.frontCLShow = false;
                                BotSettings.cliffDetectFront = false;
                                frontDetect.dismiss();
                            }
                        });
                        frontDetect.show();
                    }
                    // The rear sensor uses the same pattern with its own flags, layout and
                    // commands. Both dialogs can be open at once.
                    if (BotSettings.cliffDetectBack && !BotSettings.backCLShow) { //back cliff detect
                        Log.i("ControllerActivity", "Back cliff sensor hit");
                        BotSettings.backCLShow = true;
                        AlertDialog.Builder rearDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                        rearDialog.setView(R.layout.dialog_rear_detect);
                        rearDialog.setTitle("Detected Cliff Behind");
                        final Dialog rearDetect = rearDialog.show();
                        rearDetect.setCancelable(false);

                        Objects.requireNonNull(rearDetect.<View>findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                Connections.send(BotConstants.COMMAND_CLIFF_BACK_CANCEL);
                                BotSettings.backCLShow = false;
                                BotSettings.cliffDetectBack = false;
                                rearDetect.dismiss();
                            }
                        });
                        Objects.requireNonNull(rearDetect.<View>findViewById(R.id.btnOverride)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                Connections.send(BotConstants.COMMAND_CLIFF_BACK_OVERRIDE);
                                BotSettings.backCLShow = false;
                                BotSettings.cliffDetectBack = false;
                                rearDetect.dismiss();
                            }
                        });
                        rearDetect.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on every loop pass, so the icons always follow the latest BotSettings values. The
     * charge icons use GONE and free their space, while the PC battery icon uses INVISIBLE and
     * keeps its slot.
     */
    void updateRobotStatusRow(){
        runOnUiThread(new Runnable() {
            public void run() {
                // Each level indexes its bitmap array directly, so a value past the array size
                // throws on the UI thread. `wifiLevel` can only be 0..5. `robotBatteryLevel`
                // runs 0..7. `pcBatteryLevel` of -1 hides its icon and otherwise runs 0..4.
                status_icon_wifi.setImageBitmap(bm_signal[BotSettings.wifiLevel]);

                if(BotSettings.pcBatteryLevel > -1){
                    status_icon_battery_pc.setVisibility(View.VISIBLE);
                    status_icon_battery_pc.setImageBitmap(bm_pc_battery[BotSettings.pcBatteryLevel]);
                }
                else{
                    status_icon_battery_pc.setVisibility(View.INVISIBLE);
                }
                status_icon_battery_pc.invalidate();

                if(BotSettings.pcBatteryCharge){
                    status_icon_charge_pc.setVisibility(View.VISIBLE);
                }
                else{
                    status_icon_charge_pc.setVisibility(View.GONE);
                }

                status_icon_battery.setImageBitmap(bm_battery[BotSettings.robotBatteryLevel]);
                if(BotSettings.robotBatteryCharge){
                    status_icon_charge.setVisibility(View.VISIBLE);
                }
                else{
                    status_icon_charge.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs about once a second. The latency number turns red above 1000 and white otherwise.
     */
    void updatePing(){
        runOnUiThread(new Runnable() {
            public void run() {
                status_text_latency.setText(String.valueOf(BotSettings.latency));
                if(BotSettings.latency > 1000){
                    status_text_latency.setTextColor(Color.RED);
                } else{
                    status_text_latency.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Runs on every pass. The throttle is truncated to an int, and the line is blank while no
     * drive is active.
     */
    void updateThrottle(){
        runOnUiThread(new Runnable() {
            public void run() {
                if (BotSettings.driveActive) {
                    notification_area_2.setText(String.valueOf("Throttle: " + (int)BotSettings.throttleDisplay));
                } else {
                    notification_area_2.setText("");
                }
            }
        });
    }

    /**
     * Turns each motor current into a percent of its limit with integer math. For example, 150
     * against a limit of 300 gives 50, and 299 against 300 gives 99. ProgressBar clamps values
     * outside its range.
     */
    void checkCurrent() {
        runOnUiThread(new Runnable() {
                          @SuppressLint("SetTextI18n")
                          public void run() {
                              int progress = ((BotSettings.lower_arm_crt * 100) / BotConstants.LOWER_ARM_CURRENT_LIMIT);
                              lowerArm.setProgress(progress);
                              progress = ((BotSettings.middle_arm_crt * 100) / BotConstants.MIDDLE_ARM_CURRENT_LIMIT);
                              middleArm.setProgress(progress);
                              progress = ((BotSettings.upper_arm_crt * 100) / BotConstants.UPPER_ARM_CURRENT_LIMIT);
                              upperArm.setProgress(progress);
                              progress = ((BotSettings.tablet_tilt_crt * 100) / BotConstants.TABLET_TILT_CURRENT_LIMIT);
                              tabletTilt.setProgress(progress);

                              // Locations 4 to 7 each have their own dialog and flag. Other
                              // location values only log. The flag keeps a dialog from being
                              // rebuilt on every pass, and this class never clears these flags, so
                              // each kind is shown at most once while its flag stays set.
                              if (BotSettings.overCurrentFlag) { //over current detection
                                  Log.i("ControllerActivity", "Over current has occurred");
                                  Log.i("ControllerActivity", "Position: " + BotSettings.overCurrentLocation);
                                  Log.i("ControllerActivity", "Motor: " + BotSettings.overCurrentLocationMotor);
                                  switch (BotSettings.overCurrentLocation) {
                                      case 4:
                                          if (!BotSettings.overCurrentInternalFlag) {
                                              BotSettings.overCurrentInternalFlag = true;
                                              AlertDialog.Builder internalDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                                              internalDialog.setView(R.layout.dialog_overcurrent_internal);
                                              internalDialog.setTitle("Internal Over Current");
                                              final Dialog overcurrent1 = internalDialog.show();
                                              overcurrent1.setCancelable(false);
                                              Objects.requireNonNull(overcurrent1.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {
                                                      myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                                      overcurrent1.dismiss();
                                                  }
                                              });
                                              overcurrent1.show();
                                          }
                                          break;
                                      case 5:
                                          if (!BotSettings.overCurrentExternalFlag) {
                                              BotSettings.overCurrentExternalFlag = true;
                                              AlertDialog.Builder externalDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                                              externalDialog.setView(R.layout.dialog_overcurrent_external);
                                              externalDialog.setTitle("External Over Current");
                                              final Dialog overcurrent2 = externalDialog.show();
                                              overcurrent2.setCancelable(false);
                                              Objects.requireNonNull(overcurrent2.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {
                                                      myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                                      overcurrent2.dismiss();
                                                  }
                                              });
                                              overcurrent2.show();
                                          }
                                          break;
                                      case 6:
                                          if (!BotSettings.overCurrentMotorFlag) {
                                              BotSettings.overCurrentMotorFlag = true;
                                              AlertDialog.Builder motorDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                                              motorDialog.setView(R.layout.dialog_overcurrent_motors);
                                              motorDialog.setTitle("Motor Over Current");
                                              final Dialog overcurrent3 = motorDialog.show();
                                              // Motor codes 1 to 5 put a motor name in tvType. Any
                                              // other code leaves the layout's own text.
                                              switch (BotSettings.overCurrentLocationMotor) {
                                                  case 1:
                                                      ((TextView) Objects.requireNonNull(overcurrent3.findViewById(R.id.tvType))).setText("Lower Arm Motor");
                                                      Log.i("ControllerActivity", "Setting Motor: Lower Arm Motor");
                                                      break;
                                                  case 2:
                                                      ((TextView) Objects.requireNonNull(overcurrent3.findViewById(R.id.tvType))).setText("Middle Arm Motor");
                                                      Log.i("ControllerActivity", "Setting Motor: Middle Arm Motor");
                                                      break;
                                                  case 3:
                                                      ((TextView) Objects.requireNonNull(overcurrent3.findViewById(R.id.tvType))).setText("Upper Arm Motor");
                                                      Log.i("ControllerActivity", "Setting Motor: Upper Arm Motor");
                                                      break;
                                                  case 4:
                                                      ((TextView) Objects.requireNonNull(overcurrent3.findViewById(R.id.tvType))).setText("Tablet Tilt Arm Motor");
                                                      Log.i("ControllerActivity", "Setting Motor: Tablet Tilt Arm Motor");
                                                      break;
                                                  case 5:
                                                      ((TextView) Objects.requireNonNull(overcurrent3.findViewById(R.id.tvType))).setText("Pan Motor");
                                                      Log.i("ControllerActivity", "Setting Motor: Pan Motor");
                                                      break;
                                              }
                                              overcurrent3.setCancelable(false);
                                              Objects.requireNonNull(overcurrent3.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {
                                                      myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                                      overcurrent3.dismiss();
                                                  }
                                              });
                                              overcurrent3.show();
                                          }
                                          break;
                                      case 7: //Bonder overcurrent
                                          if (!BotSettings.overCurrentBonderFlag) {
                                              BotSettings.overCurrentBonderFlag = true;
                                              AlertDialog.Builder motorDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat));
                                              motorDialog.setView(R.layout.dialog_overcurrent_bonder);
                                              motorDialog.setTitle("Bonder Over Current");
                                              final Dialog overcurrent4 = motorDialog.show();
                                              overcurrent4.setCancelable(false);
                                              Objects.requireNonNull(overcurrent4.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View v) {
                                                      myVib.vibrate(BotConstants.BUTTON_VIBRATION);
                                                      overcurrent4.dismiss();
                                                  }
                                              });
                                              overcurrent4.show();
                                          }
                                          break;
                                  }
                              }
                          }
                      }
        );
    }

    @SuppressLint("SetTextI18n")
    void handleArmReset(){
        // The text only updates while a reset is flagged. Error 6 means failed and response 5
        // means complete. Either ends the reset, so the result is not blanked here.
        if(armResetFlag){
            runOnUiThread(new Runnable() {
                public void run() {
                    // The error is checked first, so a failure wins when both are set. Only the
                    // completion response is set back to 0 here.
                    if (BotSettings.autoDockingError == BotConstants.AUTO_DOCKING_ERROR_ARM_RESET_FAILURE) {
                        Log.i("ControllerActivity", "Arm Reset Failed");
                        notification_area_3.setText("Arm Reset Failed");
                        armResetFlag = false;
                    } else if (BotSettings.autoDockingResponse == BotConstants.AUTO_DOCKING_RESPONSE_ARM_RESET_COMPLETE) {
                        Log.i("ControllerActivity", "Arm Reset Complete");
                        notification_area_3.setText("Arm Reset Complete");
                        BotSettings.autoDockingResponse = 0;
                        armResetFlag = false;
                    } else {
                        notification_area_3.setText("");
                    }
                }
            });
        }
    }

    /**
     * Runs about once a second. It labels the current camera, then reads statusCameraSwitch. -1,
     * set by every camera choice, keeps the menu button disabled and the joysticks locked outside
     * developer mode; any other value enables the button. 0 unlocks, 2 locks with "Camera Not
     * Available", and 3 is either treated as success or as a software failure.
     */
    void handleCameraSwitching(){
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                switch (BotSettings.cameraMode) {
                    case BotConstants.CAMERA_TYPE_DRIVE:
                        notification_camera.setText("Drive Camera");
                        break;
                    case BotConstants.CAMERA_TYPE_TABLET:
                        notification_camera.setText("Tablet Camera");
                        break;
                    case BotConstants.CAMERA_TYPE_STEREO:
                        notification_camera.setText("Stereo Camera");
                        break;
                    case BotConstants.CAMERA_TYPE_HIGH:
                        notification_camera.setText("High Camera");
                        break;
                }
                if (BotSettings.statusCameraSwitch != -1) {
                    button_camera_menu.setEnabled(true);
                    switch (BotSettings.statusCameraSwitch) {
                        case 0:
                            Log.i("ControllerActivity", "Camera switch success and on");
                            // post queues the change behind the work already on the UI thread
                            // instead of applying it inside this runnable.
                            notification_area_3.post(new Runnable() {
                                public void run() {
                                    notification_area_3.setText("");
                                    joystickLock = false;
                                }
                            });
                            break;
                        case 2:
                            Log.i("ControllerActivity", "Camera not available");
                            notification_area_3.post(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                public void run() {
                                    notification_area_3.setText("Camera Not Available");
                                    joystickLock = true;
                                }
                            });
                            break;
                        case 3:
                            // With errorCameraSwitch 0, status 3 is treated as success: the status
                            // is rewritten to 0 and the joysticks unlock. Any other error value
                            // locks them.
                            if (BotSettings.errorCameraSwitch == 0) {
                                Log.i("ControllerActivity", "Already switched to selected camera");
                                notification_area_3.post(new Runnable() {
                                    @SuppressLint("SetTextI18n")
                                    public void run() {
                                        notification_area_3.setText("Already Switched to Selected Camera");
                                        BotSettings.statusCameraSwitch = 0;
                                        joystickLock = false;
                                    }
                                });
                            } else {
                                Log.i("ControllerActivity", "Camera Switching Software Failure");
                                notification_area_3.post(new Runnable() {
                                    @SuppressLint("SetTextI18n")
                                    public void run() {
                                        notification_area_3.setText("Camera Switching Software Failure");
                                        joystickLock = true;
                                        Toast toast = Toast.makeText(ControllerActivity.this, "Camera switching software has failed. Please login again in a few minutes to continue using the robot.", Toast.LENGTH_LONG);
                                        toast.show();
                                        // Adding the full limit makes uiLoop sign out on a later
                                        // pass, unless developer mode is on.
                                        BotSettings.timeoutWatchdog += BotConstants.PING_NO_RESPONSE_TIME_OUT;
                                    }
                                });
                            }
                            break;
                    }
                } else {
                    if (!BotSettings.developerMode) {
                        button_camera_menu.setEnabled(false);
                        joystickLock = true;
                    }
                }
            }
        });
    }

    /**
     * Indexes the icon arrays directly with BotSettings values: chargeSwitch 0 or 1, the headlight
     * counter for the current mode, the two-bit laserSwitch mask (1 head, 2 high camera, 3 both),
     * and killSwitch in a two-entry array. Drive mode shows the base headlight counter.
     */
    void updateStatusIconRow(){
        runOnUiThread(new Runnable() {
            public void run() {
                status_icon_charge_switch.setImageBitmap(bm_charge[BotSettings.chargeSwitch]);
                switch(BotSettings.cameraMode){
                    case BotConstants.CAMERA_TYPE_DRIVE: case BotConstants.CAMERA_TYPE_TABLET: case BotConstants.CAMERA_TYPE_STEREO:
                        status_icon_headlight.setImageBitmap(bm_headlights[BotSettings.headlightSwitch]);
                        break;
                    case BotConstants.CAMERA_TYPE_HIGH:
                        status_icon_headlight.setImageBitmap(bm_headlights[BotSettings.headlightSwitchHighCamera]);
                        break;
                }
                status_icon_laser.setImageBitmap(bm_laser[BotSettings.laserSwitch]);
                status_icon_kill_switch.setImageBitmap(bm_kill_switch[BotSettings.killSwitch]);
            }
        });
    }

    /**
     * Does work only while the arm diagram is visible, and builds a new bitmap on every pass.
     * Drawing happens on the loop thread at the view's measured size; only setImageBitmap is
     * posted to the UI thread.
     */
    void updateArmPosition(){
        if((arm_position_view.getVisibility()) == View.VISIBLE ) {
            Log.i("ControllerActivity", "Building Arm Picture");
            Bitmap arm_bitmap = Bitmap.createBitmap(arm_position_view.getMeasuredWidth(), arm_position_view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(arm_bitmap);
            Paint p1 = new Paint();
            Paint p2 = new Paint();
            p1.setColor(Color.parseColor("#0358b6"));
            p2.setColor(Color.parseColor("#000000"));
            p1.setStrokeWidth(2);
            p2.setStrokeWidth(2);
            // Black border along the four edges, drawn before the arm.
            myCanvas.drawLine(0, 0, arm_position_view.getWidth(), 0, p2);
            myCanvas.drawLine(0, 0, 0, arm_position_view.getHeight(), p2);
            myCanvas.drawLine(0, arm_position_view.getHeight(), arm_position_view.getWidth(), arm_position_view.getHeight(), p2);
            myCanvas.drawLine(arm_position_view.getWidth(), 0, arm_position_view.getWidth(), arm_position_view.getHeight(), p2);
            // Must run before the arm lines, because it writes the coordinate arrays and the robot
            // box they read.
            calculateArmPosition(arm_position_view);
            myCanvas.drawLine(BotSettings.upperArmCoordinates[0], BotSettings.upperArmCoordinates[1], BotSettings.upperArmCoordinates[2], BotSettings.upperArmCoordinates[3], p1);
            myCanvas.drawLine(BotSettings.middleArmCoordinates[0], BotSettings.middleArmCoordinates[1], BotSettings.middleArmCoordinates[2], BotSettings.middleArmCoordinates[3], p1);
            myCanvas.drawLine(BotSettings.lowerArmCoordinates[0], BotSettings.lowerArmCoordinates[1], BotSettings.lowerArmCoordinates[2], BotSettings.lowerArmCoordinates[3], p1);
            // The robot body is drawn last, over the lower arm's starting point.
            myCanvas.drawRect(BotSettings.robotBox[0], BotSettings.robotBox[1], BotSettings.robotBox[2], BotSettings.robotBox[3], p1);

            runOnUiThread(new Runnable() {
                public void run() {
                    arm_position_view.setImageBitmap(arm_bitmap);
                }
            });
        }
    }

    /**
     * Shares notification_area_1 with updateBonderUI, which runs right after it on each pass. When
     * the joysticks are unlocked, this blanks the line and the bonder message, if any, replaces
     * it.
     */
    void updateJSLockoutUI(){
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                if (joystickLock) {
                    notification_area_1.setText("JoySticks Locked");
                    notification_area_1.setTextColor(Color.RED);
                } else {
                    notification_area_1.setText("");
                }
            }
        });
    }

    /**
     * String.contains is case-sensitive, so only names with "Bonder" in exactly that case show the
     * message, and only while the joysticks are unlocked.
     */
    void updateBonderUI(){
        runOnUiThread(new Runnable() {
            public void run() {
                if(BotSettings.apName.contains("Bonder")){
                    if(!joystickLock){
                        notification_area_1.setText("Connected to Bonder");
                        notification_area_1.setTextColor(Color.RED);
                    }
                }
            }
        });
    }

    /**
     * Computes three chained segments of equal length and the robot body rectangle from the view
     * size and the BotSettings joint angles, in degrees. It writes the results into the
     * BotSettings coordinate arrays. Each segment starts where the previous one ended.
     */
    private void calculateArmPosition(View arm_position_view) {

        int lengthOfArms;
        int xStart;
        int yStart;
        int xEnd;
        int yEnd;

        int mArmLowerPosition = BotSettings.lowerArmPosition;
        int mArmMiddlePosition = BotSettings.middleArmPosition;
        int mArmUpperPosition = BotSettings.upperArmPosition;

        // The robot body covers the middle half of the width, from 30 px to 10 px above the
        // bottom. For a 200 by 100 view that is (50, 70) to (150, 90).
        BotSettings.robotBox[0] = (arm_position_view.getWidth() / 4);
        BotSettings.robotBox[1] = (arm_position_view.getHeight()-30);
        BotSettings.robotBox[2] = (arm_position_view.getWidth() - BotSettings.robotBox[0]);
        BotSettings.robotBox[3] = (arm_position_view.getHeight()-10);

        Log.i("Coord", "robotBox: " + BotSettings.robotBox[0] + ", " + BotSettings.robotBox[1] + ", " + BotSettings.robotBox[2] + ", " + BotSettings.robotBox[3]);

        // Every segment is as long as the body width plus one, 150 - 50 + 1 = 101 px in the
        // example.
        lengthOfArms = ((BotSettings.robotBox[2] - BotSettings.robotBox[0])+1);
        Log.i("Coord", "armLength: " + lengthOfArms);

        // The lower arm starts 5 px inside the body's left edge, on its top line. Using sin(360 -
        // a) makes the segment rise, since canvas y grows downward. With a lower angle of 90 the
        // example gives (55, 70) to (55, -31).
        xStart = BotSettings.robotBox[0]+5;
        yStart = BotSettings.robotBox[1];
        xEnd = (int)(xStart+(lengthOfArms * Math.cos(Math.toRadians(mArmLowerPosition))));
        yEnd = (int)(yStart+(lengthOfArms * Math.sin(Math.toRadians(360-mArmLowerPosition))));
        BotSettings.lowerArmCoordinates[0] = xStart;
        BotSettings.lowerArmCoordinates[1] = yStart;
        BotSettings.lowerArmCoordinates[2] = xEnd;
        BotSettings.lowerArmCoordinates[3] = yEnd;
        Log.i("Coord", "lowerArmCoordinates: " + BotSettings.lowerArmCoordinates[0] + ", " + BotSettings.lowerArmCoordinates[1] + ", " + BotSettings.lowerArmCoordinates[2] + ", " + BotSettings.lowerArmCoordinates[3]);

        // The middle segment uses d = |middle - lower|: x from cos(180 - d) and y from sin(360 -
        // d). With middle equal to lower, d is 0, so in the example it runs 101 px straight left
        // from (55, -31) to (-46, -31).
        xStart = BotSettings.lowerArmCoordinates[2];
        yStart = BotSettings.lowerArmCoordinates[3];
        xEnd = (int)(xStart+(lengthOfArms * Math.cos(Math.toRadians(180-Math.abs(mArmMiddlePosition-mArmLowerPosition)))));
        yEnd = (int)(yStart+(lengthOfArms * Math.sin(Math.toRadians(360-Math.abs(mArmMiddlePosition-mArmLowerPosition)))));
        BotSettings.middleArmCoordinates[0] = xStart;
        BotSettings.middleArmCoordinates[1] = yStart;
        BotSettings.middleArmCoordinates[2] = xEnd;
        BotSettings.middleArmCoordinates[3] = yEnd;
        Log.i("Coord", "middleArmCoordinates: " + BotSettings.middleArmCoordinates[0] + ", " + BotSettings.middleArmCoordinates[1] + ", " + BotSettings.middleArmCoordinates[2] + ", " + BotSettings.middleArmCoordinates[3]);

        // The upper segment's angle is upper - d, with the same 360-minus form for y. For example,
        // upper 90 with d 0 points it straight up.
        xStart = BotSettings.middleArmCoordinates[2];
        yStart = BotSettings.middleArmCoordinates[3];
        xEnd = (int)(xStart+(lengthOfArms * Math.cos(Math.toRadians(mArmUpperPosition-Math.abs(mArmMiddlePosition-mArmLowerPosition)))));
        yEnd = (int)(yStart+((lengthOfArms) * Math.sin(Math.toRadians(360-(mArmUpperPosition-Math.abs(mArmMiddlePosition-mArmLowerPosition))))));
        BotSettings.upperArmCoordinates[0] = xStart;
        BotSettings.upperArmCoordinates[1] = yStart;
        BotSettings.upperArmCoordinates[2] = xEnd;
        BotSettings.upperArmCoordinates[3] = yEnd;
        Log.i("Coord", "upperArmCoordinates: " + BotSettings.upperArmCoordinates[0] + ", " + BotSettings.upperArmCoordinates[1] + ", " + BotSettings.upperArmCoordinates[2] + ", " + BotSettings.upperArmCoordinates[3]);
    }

    /**
     * `UIThread`, `botThread` and `pingThread` are new objects on each start, as `stopThreads`
     * interrupts them and a thread cannot be started twice.
     */
    private void startThreads(){
        Log.i("ControllerActivity", "Starting Threads");
        UIThread = new Thread(uiLoop);
        UIThread.start();
        botThread = new BotThread();
        botThread.start();
        pingThread = new PingThread();
        pingThread.start();
    }

    /**
     * Interrupts each thread and drops the reference without waiting for the thread to end. The
     * null checks make a second call a no-op, such as onStop running after signOut has already
     * stopped the threads.
     */
    private void stopThreads(){
        Log.i("ControllerActivity", "Stopping Threads");

        if(UIThread != null){
            UIThread.interrupt();
            UIThread = null;
        }

        if(botThread != null){
            botThread.interrupt();
            botThread = null;
        }

        if(pingThread != null){
            pingThread.interrupt();
            pingThread = null;
        }
    }

    /**
     * Shutdown order: both lasers and all three headlight channels off, a 500 ms pause, then front
     * and rear drive stops at least 1 ms apart. After that the threads are stopped, another 500 ms
     * passes, and it disconnects, resets BotSettings, unregisters the sensor and returns to the
     * bot chooser. It runs from the sign-out button or from uiLoop.
     */
    void signOut() {
        Log.i("ControllerActivity", "Logging Out");

        Connections.send(BotConstants.COMMAND_LASER_HEAD_OFF);
        Connections.send(BotConstants.COMMAND_LASER_HIGH_OFF);
        // These three strings use the same XH1, XH2 and XH3 prefixes that headlightsButton builds
        // its messages from.
        Connections.send("XH100000");
        Connections.send("XH200000");
        Connections.send("XH300000");
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Connections.send(BotConstants.COMMAND_DRIVE_FRONT_STOP);
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Connections.send(BotConstants.COMMAND_DRIVE_BACK_STOP);

        // The threads are interrupted before the second pause and the disconnect, so the loop is
        // asked to stop before the connection closes.
        stopThreads();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Connections.disconnect();

        BotSettings.reset();

        mSensorManager.unregisterListener(this);

        serviceReady = false;

        Log.i("ControllerActivity", "Returning to Bot Chooser");
        try {
            // finish() removes this screen, so Back from the chooser does not return to a
            // disconnected controller.
            startActivity(new Intent(this, BotChooserActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Registered only for the accelerometer, whose events carry x, y and z. The three values are
     * copied into the shared static array that the joystick handlers and accelerometerArmControl
     * read.
     */
    @Override
    public void onSensorChanged(SensorEvent event){
        mAccelerometerReading[0] = event.values[0];
        mAccelerometerReading[1] = event.values[1];
        mAccelerometerReading[2] = event.values[2];
    }

    /**
     * super is not called, so Back never finishes the activity and cannot skip signOut's stop
     * commands and disconnect.
     */
    @Override
    public void onBackPressed() {
        Toast toast = Toast.makeText(context, "Please Press Sign Out Button", Toast.LENGTH_SHORT);
        toast.show();
    }
}
