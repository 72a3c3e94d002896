/*
 * Runs the auto-docking screen: it asks the robot to start docking, then polls shared state every
 * 250 ms and switches the screen between in-progress, complete, canceled and error views. onCreate
 * selects the docking camera, sends the start command and sets BotSettings.autoDocking. onStart
 * starts a ping thread and a UI loop thread, and onStop interrupts both. On each pass the loop
 * reads the latest robot response, sends stop drive commands while docking is active, and checks
 * two timeouts. Every view change is posted to the UI thread, because the loop runs on its own
 * thread.
 */
package telmerio.mantarobotcontroller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Objects;

public class AutoDockingActivity extends AppCompatActivity {

    /**
     * The three button groups below each have a matching layout pair, and exactly one group is
     * made visible by each of the four screen-state methods.
     */
    Button button_stop_auto_docking, button_complete, button_error_return_docking;
    View layout_complete_button, layout_complete_image, layout_error_button, layout_error_tv, layout_incomplete_button, layout_incomplete_pb;
    TextView title, errorDisplay;
    /**
     * Static, so it outlives this activity. It is only ever cleared here: onCreate resets it and
     * updateAutoDocking clears it after each pass that acts on a response, so only a new true
     * value gets through.
     */
    static boolean response;
    PingThread pingThread;

    /**
     * Counts loop passes in quarter seconds, not wall-clock time. It is not reset in onStart, so
     * it keeps counting across stop and start until the timeout branch sets it to 0.
     */
    double seconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_docking);
        Log.i("AutoDockingActivity", "Started Auto Docking Activity");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Disable Sleep Mode While Screen On

        getSupportActionBar().hide(); //Hide ActionBar


        //Find variables in layout
        button_stop_auto_docking = findViewById(R.id.btnStopDocking);
        button_complete = findViewById(R.id.btnCompleteDocking);
        button_error_return_docking = findViewById(R.id.btnReturn);

        layout_incomplete_pb = findViewById(R.id.layout_in_progress);
        layout_complete_image = findViewById(R.id.layout_complete);
        layout_incomplete_button = findViewById(R.id.layout_inprogress_button);
        layout_complete_button = findViewById(R.id.layout_complete_button);
        layout_error_tv = findViewById(R.id.layout_error);
        layout_error_button = findViewById(R.id.layout_error_button);

        title = findViewById(R.id.tvTitleAD);
        errorDisplay = findViewById(R.id.tvError);

        // Clears any response left over from an earlier docking session, so the first loop pass
        // does not act on it.
        response = false;

        // Called on the UI thread, so runOnUiThread runs the layout change at once, before any
        // command is sent.
        startedAutoDocking();

        Connections.send(BotConstants.COMMAND_CAMERA_SELECT_AUTO_DOCKING);

        // Blocks the UI thread for 100 ms between the camera select and the start command, so the
        // two sends go out in that order with a gap.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Connections.send("D1000000"); //Enable Auto Docking
        // Turns on the stop drive commands and the timeout check in the loop before the loop
        // thread starts in onStart.
        BotSettings.autoDocking = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // New threads each time, because onStop interrupts the previous ones and a Java thread
        // cannot be started twice.
        pingThread  = new PingThread(); //Start new Ping thread
        pingThread.start();

        UIThread = new Thread(uiLoop);
        UIThread.start(); //Start the UI thread


        // Listeners are set again on every onStart, and each new setting replaces the previous
        // listener.
        button_stop_auto_docking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(AutoDockingActivity.this);
                builder.setView(R.layout.dialog_confirm_auto_dock_stop);
                builder.setTitle("Please Confirm");
                final AlertDialog stopMenu = builder.show(); //Create dialog window
                stopMenu.setCancelable(false); //Make dialog non-cancelable

                //Display and activate button
                final View button = Objects.requireNonNull(stopMenu.findViewById(R.id.btnConfirm));
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // In developer mode the canceled screen is shown at once. Otherwise the
                        // screen waits for the robot's CANCELLED response, which updateAutoDocking
                        // turns into the same cancelAutoDocking call.
                        if(BotSettings.developerMode)
                            cancelAutoDocking();
                        Log.i("AutoDockingActivity", "Auto Docking Canceled");
                        Connections.send("D0000000");
                        stopMenu.dismiss();
                    }
                });

                //Find and activate button
                final View CancelButton = Objects.requireNonNull(stopMenu.findViewById(R.id.btnCancel));
                CancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        stopMenu.dismiss();
                    }
                });

                //Show dialog
                stopMenu.show();
            }
        });

        button_complete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AutoDockingActivity.this, ControllerActivity.class);
                startActivity(intent);
                finish();
            }
        });

        button_error_return_docking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AutoDockingActivity.this, ControllerActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStop(){
        // An interrupt that arrives while the loop is not sleeping stays pending, so the next
        // Thread.sleep throws at once and the loop still ends.
        super.onStop();

        //Stop threads
        UIThread.interrupt();
        pingThread.interrupt();
    }

    Thread UIThread;

    /**
     * Each pass runs in a fixed order: handle the response, hold the robot still, then check the
     * timeouts. So a STOPPED or CANCELLED response clears autoDocking before the stop commands and
     * the docking timeout are checked in the same pass.
     */
    final Runnable uiLoop = new Runnable() {
        @Override
        public void run() {
            boolean loop = true;
            while(loop) //Loop until thread is interrupted
            {
                updateAutoDocking(); //Call update auto docking function

                sendRobotDriveCommand(); //Call send robot drive command to hold the robot still

                timeoutWatchdog();  //Call timeout watchdog

                try {
                    // Sets the pass length that timeoutWatchdog assumes when it adds 0.25 per
                    // call.
                    Thread.sleep(250); //pause the loop for 250 ms
                } catch (InterruptedException e) {
                    loop = false; //Break out of the loop
                    e.printStackTrace();
                }
            }
        }
    };

    @SuppressLint("SetTextI18n")
    void completedAutoDocking()
    {
        Log.i("AutoDockingActivity", "Auto Docking Complete Invoked");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText("AUTO DOCKING COMPLETE"); //Set title
                title.setTextColor(Color.RED);

                //Hide layouts
                layout_incomplete_pb.setVisibility(View.GONE);
                layout_incomplete_button.setVisibility(View.GONE);
                layout_error_tv.setVisibility(View.GONE);
                layout_error_button.setVisibility(View.GONE);

                //Show Layouts
                layout_complete_image.setVisibility(View.VISIBLE);
                layout_complete_button.setVisibility(View.VISIBLE);

                Connections.send(BotConstants.COMMAND_CAMERA_SELECT_TABLET);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    void cancelAutoDocking()
    {
        Log.i("AutoDockingActivity", "Auto Docking Canceled Invoked");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText("AUTO DOCKING CANCELED"); //Set title
                title.setTextColor(Color.RED);

                //Hide layouts
                layout_incomplete_pb.setVisibility(View.GONE);
                layout_incomplete_button.setVisibility(View.GONE);
                layout_error_tv.setVisibility(View.GONE);
                layout_error_button.setVisibility(View.GONE);

                //Hide Layout
                layout_complete_image.setVisibility(View.INVISIBLE);

                //Show Layout
                layout_complete_button.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    void startedAutoDocking()
    {
        Log.i("AutoDockingActivity", "Auto Docking Started Invoked");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setText("AUTO DOCKING IN PROGRESS"); //Set title
                title.setTextColor(Color.RED);

                //Hide layouts
                layout_complete_image.setVisibility(View.GONE);
                layout_complete_button.setVisibility(View.GONE);
                layout_error_tv.setVisibility(View.GONE);
                layout_error_button.setVisibility(View.GONE);

                //Show Layouts
                layout_incomplete_pb.setVisibility(View.VISIBLE);
                layout_incomplete_button.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    void invokeError(final String message)
    {
        Log.i("AutoDockingActivity", "Auto Docking Error Invoked");
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                title.setText("Error");
                title.setTextColor(Color.RED);

                //Hide layouts
                layout_complete_image.setVisibility(View.GONE);
                layout_complete_button.setVisibility(View.GONE);
                layout_incomplete_pb.setVisibility(View.GONE);
                layout_incomplete_button.setVisibility(View.GONE);

                //Show layouts
                layout_error_tv.setVisibility(View.VISIBLE);
                layout_error_button.setVisibility(View.VISIBLE);

                errorDisplay.setText(message); //Display error message
            }
        });
    }

    /**
     * Runs on the loop thread but posts the decision to the UI thread. The posted code reads
     * BotSettings when it runs, not when it is posted. The response flag is cleared right after
     * posting, before the posted code has run.
     */
    void updateAutoDocking()
    {

        Log.i("AutoDockingActivity", "Auto Docking Response Boolean: " + response);
        Log.i("AutoDockingActivity", "Auto Docking Response Message: " + BotSettings.autoDockingResponse);
        Log.i("AutoDockingActivity", "Auto Docking Error Message: " + BotSettings.autoDockingError);
        Log.i("AutoDockingActivity", "Auto Docking Boolean: " + BotSettings.autoDocking);

        // With autoDocking false, a STOPPED or CANCELLED response that is already handled is not
        // shown again. Only the IN_PROGRESS case or the arm reset dialog sets autoDocking back to
        // true.
        if(!BotSettings.autoDocking || !response) //Don't send duplicate responses
        {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (BotSettings.autoDockingResponse) {
                    case BotConstants.AUTO_DOCKING_RESPONSE_STOPPED: //Auto Docking Stopped
                        Log.i("AutoDockingActivity", "Auto Docking Stopped");
                        // Cleared before the error switch, so an error code with no matching case
                        // still ends the stop commands and the docking timeout, but leaves the
                        // screen as it was.
                        BotSettings.autoDocking = false;
                        switch (BotSettings.autoDockingError) {
                            case BotConstants.AUTO_DOCKING_ERROR_NONE: //COMPLETED
                                Log.i("AutoDockingActivity", "Docking No Error");
                                completedAutoDocking();
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_UNKNOWN: //Unknown Error
                                Log.i("AutoDockingActivity", "Unknown Error");
                                invokeError("Error: Auto Docking Failed. \n Reason: Unknown");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_DOCK_NOT_FOUND: //Dock Not Found
                                Log.i("AutoDockingActivity", "Dock Not Found");
                                invokeError("Error: Dock Not Found. \n Tip: Please move the robot in front of the dock with a clear line of sight.");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_CANDIDATE_OVERLOAD: //Candidate Overload
                                Log.i("AutoDockingActivity", "Candidate Overload");
                                invokeError("Error: Candidate Overload. \n Tip: Please remove lights and bright white objects from the robot's view.");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_CAMERA_FAILURE: //Camera Failure
                                Log.i("AutoDockingActivity", "Camera Failure");
                                invokeError("Error: Camera Failure. \n Tip: Please try again.");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_DOCK_OBSCURED: //Dock Obscured
                                Log.i("AutoDockingActivity", "Dock Obscured");
                                invokeError("Error: Dock Obscured. \n Tip: Please clear the robot's line of sight to the dock.");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_ARM_RESET_FAILURE: //Arm Reset Failure
                                Log.i("AutoDockingActivity", "Arm Reset Failure");
                                invokeError("Error: Arm reset failed.");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_OUT_OF_RANGE_DISTANCE: //Dock Range Failure Distance
                                Log.i("AutoDockingActivity", "Dock Out Of Range Distance");
                                invokeError("Error: Dock out of range. \n Tip: Please move closer to the dock.");
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_OUT_OF_RANGE_ANGLE: //Dock Range Failure Angle
                                Log.i("AutoDockingActivity", "Dock Out Of Range Angle");
                                invokeError("Error: Dock out of range. \n Tip: Please reduce the angle.");
                                break;
                        }
                        break;
                    case BotConstants.AUTO_DOCKING_RESPONSE_IN_PROGRESS: //Auto Docking Started and In Progress
                        Log.i("AutoDockingActivity", "Auto Docking Started And In Progress");
                        BotSettings.autoDocking = true;
                        break;
                    case BotConstants.AUTO_DOCKING_RESPONSE_CANCELLED: //Auto Docking Cancelled Confirmed
                        Log.i("AutoDockingActivity", "Auto Docking Cancelled Confirmed");
                        BotSettings.autoDocking = false;
                        cancelAutoDocking();
                        break;
                    // The robot asks for operator action. The error field says which action: an
                    // arm reset confirmation or waiting for the camera.
                    case BotConstants.AUTO_DOCKING_RESPONSE_PENDING: //Operator Action Required
                        switch (BotSettings.autoDockingError){
                            case BotConstants.AUTO_DOCKING_ERROR_ARM_UNSAFE: //Arm Reset Request
                                // Both dialog buttons set autoDocking back to true so that
                                // responses keep being handled. They differ only in the command
                                // they send.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(AutoDockingActivity.this);
                                builder.setView(R.layout.dialog_request_reset_arm);
                                builder.setTitle("Please Reset Arm");
                                final AlertDialog stopMenu = builder.show(); //Create dialog window
                                stopMenu.setCancelable(false); //Make dialog non-cancelable

                                //Display and activate button
                                final View button = Objects.requireNonNull(stopMenu.findViewById(R.id.btnConfirm));
                                button.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Log.i("AutoDockingActivity", "Confirmed Arm Reset");
                                        Connections.send("D2000000");
                                        BotSettings.autoDocking = true;
                                        stopMenu.dismiss();
                                    }
                                });

                                //Find and activate button
                                final View CancelButton = Objects.requireNonNull(stopMenu.findViewById(R.id.btnCancel));
                                CancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        stopMenu.dismiss();
                                        Log.i("AutoDockingActivity", "Canceled Arm Reset");
                                        Connections.send("D0000000");
                                        BotSettings.autoDocking = true;
                                        stopMenu.hide();
                                    }
                                });

                                //Show dialog
                                stopMenu.show();
                                break;
                            case BotConstants.AUTO_DOCKING_ERROR_WAITING_FOR_CAMERA: //Camera Ready Request
                                Log.i("AutoDockingActivity", "Waiting For Camera");
                                Toast.makeText(AutoDockingActivity.this, "Waiting For Auto Docking Camera", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;
                    case BotConstants.AUTO_DOCKING_RESPONSE_ARM_RESET_IN_PROGRESS: //Arm Resetting
                        Log.i("AutoDockingActivity", "Auto Docking Arm Resetting");
                        break;
                    case BotConstants.AUTO_DOCKING_RESPONSE_ARM_RESET_COMPLETE: //Arm Reset Complete
                        Log.i("AutoDockingActivity", "Completed Arm Reset");
                        Toast.makeText(AutoDockingActivity.this, "Arm Reset Complete\nStarting Auto Docking", Toast.LENGTH_SHORT).show();
                        startedAutoDocking();
                        break;
                    case BotConstants.AUTO_DOCKING_RESPONSE_CAMERA_READY: //Camera Ready
                        Log.i("AutoDockingActivity", "Auto Docking Camera Ready");
                        break;
                }
            }
        });
        // Runs on the loop thread, so the next pass ignores the shared state until a new response
        // sets the flag again.
        response = false;
    }

    /**
     * Example: after 8 passes, seconds is 2.0. The docking timeout fires only while autoDocking is
     * true. The ping check is an else-if, so it runs only on passes where the docking timeout did
     * not fire.
     */
    void timeoutWatchdog() //When called it tracks the time it has been connected
    {
        seconds += 0.25; //allot 250 ms for each function call of the auto docking timeout


        if(seconds >= BotConstants.AUTO_DOCKING_TIME_OUT_WATCHDOG && BotSettings.autoDocking) //After 10 minutes time out auto docking onto manual driving
        {
            Log.i("AutoDockingActivity", "Auto Docking Timed Out");
            // Resetting here means that, if autoDocking stays true, the timeout can fire again
            // only after another full period.
            seconds = 0;
            Connections.send("D0000000"); //Disable Auto Docking
            //Toasts must be shown from the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AutoDockingActivity.this, "Auto Docking Timed Out", Toast.LENGTH_LONG).show();
                }
            });
            cancelAutoDocking();
        }
        else if(BotSettings.timeoutWatchdog >= BotConstants.PING_NO_RESPONSE_TIME_OUT && !BotSettings.developerMode) //Ping is too high and you are not the developer
        {
            Log.i("AutoDockingActivity", "Ping Too High Auto Docking Stopped And Signed Out");
            Connections.send("D0000000"); //Disable Auto Docking
            startActivity(new Intent(this, BotChooserActivity.class)); //Return to bot chooser
            finish();
        }
    }

    /**
     * Repeats both stop commands every 250 ms for as long as autoDocking stays true. It stops once
     * a STOPPED or CANCELLED response clears the flag.
     */
    void sendRobotDriveCommand() //Sends robot drive commands to try and prevent the robot from driving while auto docking
    {
        if(BotSettings.autoDocking) { //You are auto docking
            Connections.send(BotConstants.COMMAND_DRIVE_FRONT_STOP); //Send Stop Commands
            Connections.send(BotConstants.COMMAND_DRIVE_BACK_STOP);
        }
    }

    //disable back button
    @Override
    public void onBackPressed()
    {

    }
}
