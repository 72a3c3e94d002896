package telmerio.mantarobotcontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
* This is the asynchronous task that we use to establish a connection to the robot.
*/
class ConnectTask extends AsyncTask<String, Void, Integer>
{
    /**
    * Name of the bot to be connected
    */
    private String botName = "";

    /**
    * Response code from the connection attempt
    */
    private int responseCode = 0;

    /**
    * Activity context
    */
    @SuppressLint("StaticFieldLeak")
    private Context context;

    /**
    * Reference to the progressDialog showing while the connection is processing (so I can dismiss it)
    */
    private Dialog dialog;

    /**
    * This is the connection object
    */
    private Connections conn;

    /**
    * This is the activity created
    */
    @SuppressLint("StaticFieldLeak")
    private Activity activity;

    /**
     * This is the constructor of the ConnectTask to establish the connection
     * @param dialog Instance of the Progress Dialog to be dismissed upon success
     */
    ConnectTask (Dialog dialog, Activity activity)
    {
        // The context used to start ControllerActivity and show the toast comes from the static
        // BotChooserActivity.context, not from the activity argument.
        Log.i("ConnectTask", "Starting to Connect");
        //initiate the connections object
        conn = new Connections ();
        //initiate the activity used in the connection
        this.activity = activity;
        //initiate the progressDialog
        this.dialog = dialog;
        //initiate the context used in the connection
        this.context = BotChooserActivity.context;

    }

    /**
     * Attempt to establish the connection asynchronously
     * @param params (Ip address, port, userName and password)
     * @return code of which connection attempt was done
     */
    @Override
    protected Integer doInBackground(String ... params)
    {
        //if the parameters length was 4 {IP,port,Username,password}
        if(params.length == 4)
        {
            //sets the bot name
            botName = params[0];
            Log.i("ConnectTask", "Connecting to robot");
            //attempts to find the response of the connection
            responseCode = conn.connect(params[0], Integer.parseInt (params[1]), params[2], params[3], activity);
            Log.i("ConnectTask","Connecting finished");
        }
        //return the response code to onPostExecute
        return responseCode;
    }
    /**
    * This method is called after the thread is done executing
    * @param result Integer code to check if the program will proceed to the next activity
    */
    @Override
    protected void onPostExecute(Integer result)
    {
        //initiate an empty message error
        String message = "Error code " + result;
        Log.i("ConnectTask", "Response in ConnectTask from connection: " + result);

        // A code with no case keeps the bare message, such as "Error code 10".
        switch (result)
        {
            // Failure messages append to the prefix, so code 1 shows "Error code 1
            // Username/Password Error".
            case BotConstants.CONNECTION_TIME_OUT_ERROR: //timeout error started from connection
                message = message + " Connection Attempt Has Timed Out";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_SUCCESS: //success
            {
                // On success the message is replaced entirely instead of appended to the error
                // prefix.
                message = "Connected to: " + botName;
                Log.i("ConnectTask",  message);

                // create an intent for the active controller
                Log.i("ConnectTask", "Creating intent");
                dialog.dismiss();
                // developerMode is cleared before ControllerActivity starts, so a true value left
                // by an earlier developer-mode connection does not carry over.
                BotSettings.developerMode = false;
                Intent intent = new Intent(context, ControllerActivity.class);
                context.startActivity(intent);
                break;
            }
            case BotConstants.CONNECTION_USER_PASS_ERROR: //Username and password error.
                message = message + " Username/Password Error";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_ROBOT_BUSY_ERROR: //robot is busy
                message = message + " Robot Is Busy Error";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_MCS_EXPIRED_ERROR: //the MCS subscription is invalid for this robot.
                message = message + " MCS Subscription Has Expired " + BotSettings.mcsSubscriptionDays + " Days ago. Connection Cannot Be Established.";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_ROBOT_NOT_FOUND_ERROR: //the mcs can't find the robot on its list
                message = message + " Could Not Find Robot";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_ROBOT_IN_USE_ERROR: //the connection already with this robot and this user
                message = message + " Connection already established";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_URI_SYNTAX_ERROR_WS: //the mcs can't find a direct connection to this ip
                message = message + " Robot IP Did Not Connect With Direct Socket";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_MCS_ADMIN_LOGIN_FAIL: //the mcs admin login failed
                message = message + " MCS Was Unable to Establish a Connection";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_UNKNOWN_ERROR: //unknown error
                message = message + " Unknown Connection Error, Please Restart The Application";
                Log.i("ConnectTask",  message);
                break;
            case BotConstants.CONNECTION_DEVELOPER_MODE_CONNECTION: //developer mode connection
            {
                // Developer mode also opens ControllerActivity, but it sets
                // BotSettings.developerMode to true first.
                dialog.dismiss();//dismiss progress dialog
                message = message + " Developer Mode";
                Log.i("ConnectTask",  message);
                //developer mode is enabled
                BotSettings.developerMode = true;
                //start the controllerActivity class
                Intent intent = new Intent(context, ControllerActivity.class);
                context.startActivity(intent);
                break;
            }
        }
        // This runs for every result, so the dialog also closes on failures. For 0 and 9 it was
        // already dismissed above.
        dialog.dismiss();
        // The toast is shown for every outcome, success included.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
