package telmerio.mantarobotcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Lists saved robots, with a footer row for adding one. Tapping a robot opens a login dialog that
 * starts the connection.
 */
@SuppressWarnings("ConstantConditions")

public class BotChooserActivity extends AppCompatActivity {
    //instance variables
    BotListAdapter botListAdapter; //Create the adapter
    ListView botListView;
    Spinner spinner;
    SharedPreferences pref;
    LayoutInflater inflater;
    View footer;

    /**
     * These statics are overwritten by each onCreate, so they refer to the newest instance.
     */
    public static Context context; //Global variable to give other activities access
    /**
     * Null-free copy of the saved set. This is the set written back under "botSet" when a bot is
     * added or deleted.
     */
    public static Set<String> set;
    /**
     * The set as read from preferences. It is given to the list adapter.
     */
    public static Set<String> quickSet;
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) { //Called on entering of page
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bot_chooser);
        Log.i("BotChooserActivity", "Bot Chooser Started");

        context = this; //Set local context to Global context
        activity = this; //used for gothrough

        pref = PreferenceManager.getDefaultSharedPreferences(this); //use the preferences string in the current Activity
        // An empty set is used when no bots have been saved yet.
        quickSet = pref.getStringSet("botSet", new HashSet<String>()); //create a HashSet and add the shared preference String to it
        set = new HashSet<>(); //create a second HashSet
        for (String s : quickSet) {
            if (s != null) {
                set.add(s); //for each string in the first HashSet, if it is not null, add it to the second HashSet
                //this removes all null spaces
            }
        }

        //My Bot List
        Log.i("BotChooserActivity", "Populating Robot List");
        botListAdapter = new BotListAdapter(this, quickSet);
        botListView = findViewById(R.id.mb_list);
        botListView.setAdapter(botListAdapter);
        botListAdapter.update(); //update everything

        //This section is for the "Add/Remove Bots" button
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
            footer = inflater.inflate(R.layout.bot_footer, null);
        // The footer becomes the last list row. The click handler relies on this to tell "add bot"
        // apart from a robot.
        botListView.addFooterView(footer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        botListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //When robot is clicked
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                int count = parent.getCount();
                TextView aliasTV = parent.findViewById(R.id.robot_id_text);
                // The last position is the footer, so every other position maps to a bot in the
                // adapter.
                if (position == count - 1) {
                    //Add Bot Dialog
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BotChooserActivity.this);
                    builder.setView(R.layout.dialog_add_bot);
                    builder.setTitle("Add MantaroBot");
                    final AlertDialog newBot = builder.show();
                    final View addBot = Objects.requireNonNull(newBot.findViewById(R.id.btnAdd));
                    addBot.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final String newName = ((EditText) Objects.requireNonNull(newBot.findViewById(R.id.etNameOrIp))).getText().toString();
                            String robotAlias = ((EditText) Objects.requireNonNull(newBot.findViewById(R.id.etAlias))).getText().toString();
                            // Only empty fields are rejected. The values are not trimmed.
                            if(newName.isEmpty() || robotAlias.isEmpty()) { //must have both the name of the robot and the name according to the user
                                Toast.makeText(BotChooserActivity.context, "Please Fill In The Required Fields", Toast.LENGTH_LONG).show(); //prohibits the user from entering in nothing

                            } else {
                                //we add the new robot the list
                                botListAdapter.addItem(new Bot(robotAlias, newName));

                                SharedPreferences.Editor editor = pref.edit();  //opening a sharedpreference editor in order to alter the robot name list

                                editor.putStringSet("botSet", set); //adds the set of robot names to the sharedpreferences

                                editor.apply(); //applies changes

                                Log.i("BotChooserActivity", "Adding New Bot " + newName + " Named " + robotAlias);

                                newBot.dismiss();
                            }

                        }
                    });

                    //Find and activate button
                    final View button = Objects.requireNonNull(newBot.findViewById(R.id.btnCancel));
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            newBot.dismiss();
                        }
                    });

                    //Show Dialog
                    newBot.show();
                } else {

                    //Login Bot Dialog
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BotChooserActivity.this);
                    builder.setView(R.layout.dialog_bot_select);
                    builder.setTitle("Login");
                    final AlertDialog login = builder.show();


                    //Autofill userbox and password box
                    String last_username = pref.getString("lastUsername", "none");
                    String last_password = pref.getString("lastPassword", "none");
                    if(!last_username.equals("none") && !last_password.equals("none")){ //if last username and password are not default value, load them into text boxes
                        ((TextView) Objects.requireNonNull(login.findViewById(R.id.etUsername))).setText(last_username);
                        ((TextView) Objects.requireNonNull(login.findViewById(R.id.etPassword))).setText(Security.decrypt(last_password));
                    }

                    //Keep the keyboard hidden when the dialog opens
                    Objects.requireNonNull(login.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    //Sign In: Begin new ConnectTask and start Controller Activity
                    final View button = Objects.requireNonNull(login.findViewById(R.id.btnSignIn)); //Find and activate button
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Stays -1 if the spinner text matches no case. Matching is by the
                            // exact text shown, so renaming a spinner entry changes the result.
                            int connection = -1; //-1 = unknown selection
                            spinner = login.findViewById(R.id.spnConn);
                            String text = spinner.getSelectedItem().toString();

                            switch (text) { //logic to determine the connection type based on whatever was selected on the spinner
                                case "Auto Connect":
                                    connection = 0;
                                    break;
                                case "Mantaro Connection Service":
                                    connection = 2;
                                    break;
                                case "Developer":
                                    connection = 4;
                                    break;
                                case "RTC":
                                    connection = 3;
                                    break;
                                case "Direct Socket":
                                    connection = 1;
                                    break;
                            }

                            final Bot bot = (Bot) botListAdapter.getItem(position); //Get bot from list
                            // The username is trimmed, the password is not.
                            String username = ((EditText) Objects.requireNonNull(login.findViewById(R.id.etUsername))).getText().toString().trim(); //Get username
                            String password = ((EditText) Objects.requireNonNull(login.findViewById(R.id.etPassword))).getText().toString();
                            String botName = bot.getName();

                            //save last user info
                            SharedPreferences.Editor editor = pref.edit();
                            // Saved before the empty check below, so empty values are stored too.
                            // The password is stored in encrypted form.
                            editor.putString("lastUsername", username);
                            editor.putString("lastPassword", Security.encrypt(password)); //password encrypted and saved
                            editor.apply();

                            if (username.isEmpty() || password.isEmpty()) { //gives a an error toast if username or password are empty
                                Toast.makeText(BotChooserActivity.context, "Please Fill In Username Or Password", Toast.LENGTH_LONG).show();
                            }else {
                                // Kept in BotSettings for the rest of the session.
                                BotSettings.curUsername = username;
                                BotSettings.curPassword = password;

                                Log.i("BotChooserActivity", "Selected Bot: " + botName);
                                Log.i("BotChooserActivity", "Using User: " + username);
                                Log.i("BotChooserActivity", "Connecting Using: " + text);

                                //Create a new dialog window and inflate the dialog_connecting layout
                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.dialog_connecting);
                                dialog.setTitle("Connecting...");
                                dialog.setCancelable(false); //don't let the user cancel the dialog window

                                //async task performed. the loading bar activates upon request. an async task
                                //is an asynchronous task that can run in the background.
                                new ConnectTask(dialog, activity).execute(botName, String.valueOf(connection), username, password);

                                // The login dialog closes and the non-cancelable connecting dialog
                                // opens. ConnectTask gets botName, the connection number as a
                                // string, the username and the password, in that order.
                                login.dismiss();
                                dialog.show();
                            }
                        }
                    });


                    //Cancel: hide window, stay in menu
                    final View cancelButton = Objects.requireNonNull(login.findViewById(R.id.btnCancel)); //Find and activate button
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            login.dismiss();
                        }
                    });

                    //Delete: remove object, but stay in menu
                    final View deleteButton = Objects.requireNonNull(login.findViewById(R.id.btnDelete)); //Find and activate button
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final Bot bot = (Bot) botListAdapter.getItem(position); //Get the bot
                            Log.i("BotChooserActivity", "Deleting Robot: " + bot.getName());
                            botListAdapter.removeItem(bot);
                            // Works only if the stored string equals bot.toString() exactly
                            // ("alias:name").
                            set.remove(bot.toString()); //removes the selected robot from the set of names that is contained in sharedpreferences
                            final SharedPreferences.Editor editor = pref.edit();
                            editor.putStringSet("botSet", set); //adds the set of robot names to the sharedpreferences
                            editor.apply(); //applies changes

                            login.dismiss(); //closes the dialogue box that allows the user to input name password and connection type to a specific robot

                            //finishes and restarts activity. works like refresh/refreshes app to see if deletion worked
                            finish();
                            // Restarting with the same intent reloads the list from preferences.
                            // The zero transitions before and after hide the animation.
                            overridePendingTransition(0, 0);
                            startActivity(getIntent());
                            overridePendingTransition(0, 0);
                        }
                    });

                    //Show Dialog
                    login.show();
                }
            }
        });
    }

    /**
     * The saved login is removed whenever this activity is destroyed, including the restart after
     * a delete, so autofill lasts only while the activity exists.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        SharedPreferences.Editor editor = pref.edit();
        editor.remove("lastUsername");
        editor.remove("lastPassword");
        editor.apply();
    }

    //disable back button
    @Override
    public void onBackPressed()
    {

    }
}
