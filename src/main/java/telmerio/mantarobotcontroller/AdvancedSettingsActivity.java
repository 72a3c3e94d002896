/*
 * Screen for editing robot, controller and account settings, working mostly on static state in
 * BotSettings, User and Connections rather than on its own fields. onCreate sends a request
 * string, resets the selection and the ready flag, and fills the seek bars and switches from
 * BotSettings. Switch edits are staged in tmp_ fields and user edits go straight into
 * User.userList. Only Confirm copies the staged values back, saves sensitivity, sends the two
 * messages built by the static generators and returns to ControllerActivity. Cancel and Back leave
 * the staged values uncopied. A PingThread runs between onStart and onStop.
 */
package telmerio.mantarobotcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Objects;

public class AdvancedSettingsActivity extends AppCompatActivity {
    Button button_user;
    Button button_robot;
    Button button_controller;
    Button button_add_new;
    Button button_delete_user;
    Button button_confirm;
    Button button_cancel;

    SeekBar sb_max_speed;
    SeekBar sb_acceleration;
    SeekBar sb_sensitivity;
    TextView tv_max_speed;
    TextView tv_acceleration;
    TextView tv_sensitivity;

    Switch sw_headlights_drive;
    Switch sw_laser_blink;

    ListView userList;

    /**
     * Wraps User.userList itself, so add and remove on that static list followed by
     * notifyDataSetChanged are what refresh the list view.
     */
    ArrayAdapter<User> arrayAdapter;

    SharedPreferences sharedPreferences;

    View user_layout;
    View robot_layout;
    View control_layout;
    View menu_button;

    /**
     * A new thread is created in each onStart and interrupted in onStop, since a Thread object
     * cannot be started a second time.
     */
    PingThread pingThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);
        Log.i("AdvancedSettings","Started Advanced Settings");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Cleared here so the wait loop below keeps waiting until something sets it true after
        // this point, instead of ending at once on a value left over from an earlier visit.
        Connections.settingsReady = false;
        // -1 is the "nothing selected" value that the delete handler checks before removing
        // anything.
        User.selectedUserIndex = -1;
        Connections.send("A0000000");

        Objects.requireNonNull(getSupportActionBar()).hide();

        button_user = findViewById(R.id.btnUser);
        button_robot = findViewById(R.id.btnRobot);
        button_controller = findViewById(R.id.btnControl);
        button_add_new = findViewById(R.id.btnAddNewUser);
        button_delete_user = findViewById(R.id.btnDeleteUser);
        button_confirm = findViewById(R.id.btnConfirm);
        button_cancel = findViewById(R.id.btnCancel);

        sb_max_speed = findViewById(R.id.sbMaxSpeed);
        // Range 0..99 maps one to one onto BotSettings.maxSpeed, with no offset.
        sb_max_speed.setMax(99);
        sb_max_speed.setProgress(BotSettings.maxSpeed);

        sb_acceleration = findViewById(R.id.sbAccelDeccel);
        // The bar allows 0..20, but its listener below pushes any value under 5 back up to 5.
        sb_acceleration.setMax(20);
        sb_acceleration.setProgress(BotSettings.acceleration);

        sb_sensitivity = findViewById(R.id.sbSpeedSensitivity);
        // Sensitivity is shown with an offset of 10: bar values 0..5 stand for driveSensitivity
        // 10..15, so a stored 13 appears as 3. Confirm adds the 10 back.
        sb_sensitivity.setMax(5);
        sb_sensitivity.setProgress(BotSettings.driveSensitivity - 10);

        tv_max_speed = findViewById(R.id.tvMaxSpeedDisplay);
        tv_max_speed.setText(String.valueOf(BotSettings.maxSpeed));
        tv_acceleration = findViewById(R.id.tvAccelDeccelDisplay);
        tv_acceleration.setText(String.valueOf(BotSettings.acceleration));
        tv_sensitivity = findViewById(R.id.tvSpeedSensitivityDisplay);
        tv_sensitivity.setText(String.valueOf(BotSettings.driveSensitivity - 10));
        tv_sensitivity.setTextColor(Color.RED);

        sw_headlights_drive = findViewById(R.id.switch_light_driving);
        sw_headlights_drive.setChecked(BotSettings.driveHeadLights);
        sw_laser_blink = findViewById(R.id.switch_blink_laser);
        sw_laser_blink.setChecked(BotSettings.laserBlink);

        userList = findViewById(R.id.lvAccounts);
        userList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        userList.setSelector(android.R.color.darker_gray);

        user_layout = findViewById(R.id.layout_user);
        robot_layout = findViewById(R.id.layout_robot);
        control_layout = findViewById(R.id.layout_controller);
        menu_button = findViewById(R.id.layout_button_menu);

        // The controller panel is the one shown first; the three menu buttons switch which single
        // panel is visible.
        robot_layout.setVisibility(View.GONE);
        user_layout.setVisibility(View.GONE);
        control_layout.setVisibility(View.VISIBLE);

        // The adapter is built now but attached only by the thread below, after its wait.
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, User.userList);

        // Admins wait up to about 5 seconds for the robot to report its settings, off the UI
        // thread, before the list shows the users
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs while retry is 0..50, so it sleeps at most 51 times at 100 ms,
                // about 5.1 s. Non-admins skip the wait and get the list at once.
                int retry = 0;
                if(BotSettings.isAdmin){
                    while(!Connections.settingsReady && retry <= 50){
                        try {
                            Thread.sleep(100);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        retry++;
                    }
                }
                // setAdapter touches a view, so it is posted back to the UI thread rather than
                // called from this worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userList.setAdapter(arrayAdapter);
                    }
                });
            }
        }).start();

        // Users who are neither in developer mode nor admins never see the panel menu and stay on
        // the controller panel.
        if(!BotSettings.developerMode &&
                !BotSettings.isAdmin){
            menu_button.setVisibility(View.GONE);
        }

        // The live values are copied into the tmp_ fields so the switches edit only the copies.
        // autoCenterPan has no control on this screen, so Confirm writes back the same value it
        // had here.
        BotSettings.tmp_autoCenterPan = BotSettings.autoCenterPan;
        BotSettings.tmp_laserBlink = BotSettings.laserBlink;
        BotSettings.tmp_driveHeadLights = BotSettings.driveHeadLights;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the ping watchdog has reached the no-response limit and developer mode is off, the
        // screen hands control back to ControllerActivity.
        if(BotSettings.timeoutWatchdog >= BotConstants.PING_NO_RESPONSE_TIME_OUT && !BotSettings.developerMode){
            Intent intent = new Intent(AdvancedSettingsActivity.this, ControllerActivity.class);
            startActivity(intent);
            finish();
        }

        pingThread = new PingThread();
        pingThread.start();

        button_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                robot_layout.setVisibility(View.GONE);
                user_layout.setVisibility(View.VISIBLE);
                control_layout.setVisibility(View.GONE);
            }
        });

        button_robot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                robot_layout.setVisibility(View.VISIBLE);
                user_layout.setVisibility(View.GONE);
                control_layout.setVisibility(View.GONE);
            }
        });

        button_controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                robot_layout.setVisibility(View.GONE);
                user_layout.setVisibility(View.GONE);
                control_layout.setVisibility(View.VISIBLE);
            }
        });

        button_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder addUser = new AlertDialog.Builder(AdvancedSettingsActivity.this);
                addUser.setView(R.layout.dialog_add_user);
                addUser.setTitle("Add New User");
                // The dialog's views exist only after show() inflates the layout, so the buttons
                // are looked up on the returned dialog after that call.
                final AlertDialog dNewUser = addUser.show();

                Objects.requireNonNull(dNewUser.<View>findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fields are read when Add is pressed and stored as entered. The admin
                        // checkbox becomes 1 or 0, which ends up as the third field of each user
                        // in the settings message.
                        String addUsername = ((EditText)Objects.requireNonNull(dNewUser.findViewById(R.id.etUsername))).getText().toString();
                        String addPassword = ((EditText)Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).getText().toString();
                        int addEnable = (((CheckBox) Objects.requireNonNull(dNewUser.findViewById(R.id.cbAdmin))).isChecked()) ? 1 : 0;

                        // The new user is only in the local list until Confirm sends the whole
                        // list to the robot.
                        User.userList.add(new User(addUsername, addPassword, addEnable));
                        arrayAdapter.notifyDataSetChanged();
                        dNewUser.dismiss();
                    }
                });

                Objects.requireNonNull(dNewUser.<View>findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dNewUser.dismiss();
                    }
                });

                Objects.requireNonNull(dNewUser.<View>findViewById(R.id.btnShow)).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        // The button's own label holds the state. "Show" switches the field to
                        // visible text and relabels it "Hide", and the other branch reverses this.
                        // setSelection puts the cursor back at the end after the input type
                        // changes.
                        if(((Button)Objects.requireNonNull(dNewUser.findViewById(R.id.btnShow))).getText().toString().equals("Show")) {
                            ((EditText) Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ((EditText) Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).setSelection(((EditText) Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).getText().length());
                            ((Button)Objects.requireNonNull(dNewUser.findViewById(R.id.btnShow))).setText("Hide");
                        }else{
                            ((EditText) Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ((EditText) Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).setSelection(((EditText) Objects.requireNonNull(dNewUser.findViewById(R.id.etPassword))).getText().length());
                            ((Button)Objects.requireNonNull(dNewUser.findViewById(R.id.btnShow))).setText("Show");
                        }
                    }
                });

                dNewUser.show();
            }
        });

        button_delete_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder confirmDelete = new AlertDialog.Builder(AdvancedSettingsActivity.this);
                confirmDelete.setView(R.layout.dialog_confirm_delete);
                confirmDelete.setTitle("Confirm User Delete");
                final AlertDialog dConfDelete = confirmDelete.show();

                Objects.requireNonNull(dConfDelete.<View>findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is removed unless a row was tapped. The index is reset after
                        // removal because the remaining rows shift down, so the old index would
                        // point at a different user.
                        if(User.selectedUserIndex != -1) {
                            User.userList.remove(User.selectedUserIndex);
                            User.selectedUserIndex = -1;
                            arrayAdapter.notifyDataSetChanged();
                        }
                        dConfDelete.dismiss();
                    }
                });

                Objects.requireNonNull(dConfDelete.<View>findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dConfDelete.dismiss();
                    }
                });

                dConfDelete.show();
            }
        });

        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bars are read only here, so dragging them without confirming changes
                // nothing.
                BotSettings.maxSpeed = sb_max_speed.getProgress();
                BotSettings.acceleration = sb_acceleration.getProgress();

                // Undoes the display offset, for example bar 3 gives 13.
                BotSettings.driveSensitivity = sb_sensitivity.getProgress() + 10;
                Log.i("PREFDEBUG", "SENSE: " + BotSettings.driveSensitivity);

                // Of these values only sensitivity is written to the "TabletSetting" preferences.
                // The others stay in memory and are sent to the robot.
                SharedPreferences sensitivity_settings = getSharedPreferences("TabletSetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor sensitivity_editor = sensitivity_settings.edit();
                sensitivity_editor.putInt("sensitivity", BotSettings.driveSensitivity);
                sensitivity_editor.apply();
                Log.i("PREFDEBUG", "SAVED");

                BotSettings.autoCenterPan = BotSettings.tmp_autoCenterPan;

                Log.i("AdvancedSettings","Laser Blink set to before toggle: " + BotSettings.laserBlink);
                Log.i("AdvancedSettings","Temp set to: " + BotSettings.tmp_laserBlink);
                BotSettings.laserBlink = BotSettings.tmp_laserBlink;
                Log.i("AdvancedSettings","Laser Blink set to after toggle: " + BotSettings.laserBlink);

                Log.i("AdvancedSettings","Head Lights set to before toggle: " + BotSettings.driveHeadLights);
                BotSettings.driveHeadLights = BotSettings.tmp_driveHeadLights;
                Log.i("AdvancedSettings","Head Lights set to after toggle: " + BotSettings.driveHeadLights);

                // The settings message goes first and the acceleration message second, both
                // through Connections before the screen changes.
                Connections.send(generateSettingsMessage());
                Connections.send(generateAccelerationMessage());

                Intent intent = new Intent(AdvancedSettingsActivity.this, ControllerActivity.class);
                startActivity(intent);

                finish();
            }
        });

        // Cancel does not copy the tmp_ values, so the switch edits are dropped. User list changes
        // stay, because they went straight into User.userList.
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdvancedSettingsActivity.this, ControllerActivity.class);
                startActivity(intent);

                finish();
            }
        });

        sb_max_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_max_speed.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_acceleration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int setProgress, boolean fromUser) {
                int progress = setProgress;
                // Values under 5 are clamped. Dragging to 2 shows 5 and sets the bar to 5. That
                // setProgress call runs this listener again with 5, which passes the check, so
                // there is no endless loop.
                if(progress < 5){
                    progress = 5;
                    sb_acceleration.setProgress(5);
                }
                tv_acceleration.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sb_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the raw bar value 0..5, not the offset driveSensitivity.
                tv_sensitivity.setText(String.valueOf(progress));
                tv_sensitivity.setTextColor(Color.RED);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sw_laser_blink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logged before the assignment, so this line shows the previous staged value.
                Log.i("AdvancedSettings","Blink set to: " + BotSettings.tmp_laserBlink);
                BotSettings.tmp_laserBlink = isChecked;
                Log.i("AdvancedSettings","Temp laser blink set to: " + BotSettings.tmp_laserBlink);

            }
        });

        sw_headlights_drive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the staged copy changes; driveHeadLights itself is set on Confirm.
                BotSettings.tmp_driveHeadLights = isChecked;
            }
        });

        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position becomes the delete target. The loop gives the child at that
                // index gray and clears the other created row views.
                User.selectedUserIndex = i;
                for(int n = 0; n < userList.getChildCount(); n++){
                    if(i == n){
                        userList.getChildAt(n).setBackgroundColor(Color.GRAY);
                    }else{
                        userList.getChildAt(n).setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the thread started in onStart; the next onStart creates a fresh one.
        pingThread.interrupt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds "#" + maxSpeed + "%" followed by username:password:admin% for each user. With
     * maxSpeed 40 and one user "a"/"b" with admin 1, the result is "#40%a:b:1%". An empty list
     * gives "#40%".
     */
    static public String generateSettingsMessage(){
        StringBuilder message = new StringBuilder("#" +
                String.valueOf(BotSettings.maxSpeed) + "%");
        for (User user: User.userList) {
            message.append(user.username).append(":").append(user.password).append(":").append(user.admin).append("%");
        }
        Log.i("AdvancedSettings", "Setting Message built for " + User.userList.size() + " users");
        return message.toString();
    }

    static public String generateAccelerationMessage(){
        String message = "X" +
                "E";

        // Pads acceleration to two digits, so 7 gives "XE070000" and 15 gives "XE150000". Any
        // value from 0 to 99 yields eight characters, and the bar limits acceleration to at most
        // 20.
        if(BotSettings.acceleration < 10) message = message + "0";
        message = message + String.valueOf(BotSettings.acceleration);

        message = message + "0000";

        Log.i("AdvancedSettings","Accelerometer Message: " + message);

        return message;
    }

    /**
     * Back goes to SettingsActivity, not ControllerActivity. Like Cancel, it leaves the staged
     * tmp_ values uncopied.
     */
    public void onBackPressed(){
        Intent intent = new Intent(AdvancedSettingsActivity.this, SettingsActivity.class);
        startActivity(intent);

        finish();
    }
}
