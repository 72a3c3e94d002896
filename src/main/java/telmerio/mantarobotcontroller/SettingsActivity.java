/*
 * Settings screen that keeps a PingThread sending pings while visible and offers buttons for
 * advanced settings, a password-change dialog, help, robot details and returning to the
 * controller. onStart creates and starts a new ping thread and onStop interrupts it, so each
 * visible period has its own thread. If the ping watchdog count has reached the timeout and
 * developer mode is off, onStart sends the user back to ControllerActivity. The password dialog
 * checks the old and new fields locally and sends a P: request through Connections. About 1.5
 * seconds later it adopts the new password only if BotSettings.changeFlag is set.
 */
package telmerio.mantarobotcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Replaced on every onStart and interrupted in onStop, so onStop depends on onStart having
     * assigned it.
     */
    PingThread pingThread;
    private Button advSettings, chgPass, help, about, back;
    /**
     * Tracks the show/hide toggle of the password dialog: true means the next press reveals the
     * text.
     */
    private boolean showPass = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Log.i("SettingsActivity", "Starting settings activity");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //This prevents the app from sleeping while running

        getSupportActionBar().hide();   //Hide the title/support bar

        // The views are looked up once here; their click listeners are attached in onStart.
        advSettings = (Button) findViewById(R.id.btnAdvSettings);
        chgPass = (Button) findViewById(R.id.btnChgPass);
        help = (Button) findViewById(R.id.btnHelp);
        about = (Button) findViewById(R.id.btnAbout);
        back = (Button) findViewById(R.id.btnBack);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // PingThread adds one to timeoutWatchdog each cycle. Once the count reaches
        // PING_NO_RESPONSE_TIME_OUT outside developer mode, this screen hands control back to
        // ControllerActivity.
        if(BotSettings.timeoutWatchdog >= BotConstants.PING_NO_RESPONSE_TIME_OUT && !BotSettings.developerMode)
        {
            Log.i("SettingsActivity", "Sign out set so returning to controller activity");
            startActivity(new Intent(SettingsActivity.this, ControllerActivity.class));
            finish();
        }

        // A Thread can be started only once, so a fresh PingThread is made each time; the one from
        // the previous visible period was interrupted in onStop.
        pingThread = new PingThread();
        pingThread.start();

        advSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SettingsActivity", "Moving to advanced settings activity");
                startActivity(new Intent(SettingsActivity.this, AdvancedSettingsActivity.class));
            }
        });

        chgPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SettingsActivity", "Changing password");
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setView(R.layout.dialog_change_password);
                builder.setTitle("Change Password");
                // builder.show() creates and displays the dialog, which must happen before
                // dPass.findViewById can reach the views of the inflated layout.
                final AlertDialog dPass = builder.show();
                // Each new dialog starts with the toggle in its show state, so the first press
                // reveals the text.
                showPass = true;
                dPass.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The old password must equal BotSettings.curPassword exactly before
                        // anything is sent; after that, the new and confirm fields must match.
                        if (BotSettings.curPassword.equals(((EditText) dPass.findViewById(R.id.etOldPass)).getText().toString())) {
                            if (((EditText) dPass.findViewById(R.id.etNewPass)).getText().toString().equals(((EditText) dPass.findViewById(R.id.etConfNewPass)).getText().toString())) {
                                // The request sent is P:, the username, the current password and
                                // the new password, separated by colons; curPassword itself is not
                                // changed yet.
                                Connections.send("P:" + BotSettings.curUsername + ":" + BotSettings.curPassword + ":" + ((EditText) dPass.findViewById(R.id.etNewPass)).getText().toString());
                                // Give the robot time to answer before checking the result, while the screen goes on
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // new Handler() binds to the looper of the thread handling
                                        // the click, which is the UI thread, so this runs there
                                        // and can show a toast.
                                        try {
                                            // The new password is read from the field again at
                                            // this point, not when Confirm was pressed. If
                                            // changeFlag is false, curPassword stays the same and
                                            // no message appears.
                                            if (BotSettings.changeFlag) {
                                                BotSettings.curPassword = ((EditText) dPass.findViewById(R.id.etNewPass)).getText().toString();
                                            }
                                        } catch (Exception e) {
                                            // Any exception thrown by the delayed check is caught
                                            // here and reported with a short toast.
                                            Log.i("SettingsActivity", "Couldn't change password");
                                            Toast.makeText(SettingsActivity.this, "Could not Change Password", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, 1500);
                            }
                            else
                            {
                                Log.i("SettingsActivity", "New password did not match");
                                Toast.makeText(SettingsActivity.this, "New password did not match", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Log.i("SettingsActivity", "wrong password");
                            Toast.makeText(SettingsActivity.this, "Wrong password", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dPass.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel only dismisses the dialog; no request is sent and curPassword is
                        // untouched.
                        dPass.dismiss();
                    }
                });

                dPass.findViewById(R.id.btnShow).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.i("SettingsActivity", "Switching between showing and not showing password");
                        // Both branches switch all three fields together between visible and
                        // masked password input. They then set each cursor to the end of its text
                        // and flip the button label and showPass.
                        if (showPass) {
                            ((EditText) dPass.findViewById(R.id.etOldPass)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ((EditText) dPass.findViewById(R.id.etNewPass)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ((EditText) dPass.findViewById(R.id.etConfNewPass)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            ((EditText) dPass.findViewById(R.id.etOldPass)).setSelection(((EditText) dPass.findViewById(R.id.etOldPass)).getText().length());
                            ((EditText) dPass.findViewById(R.id.etNewPass)).setSelection(((EditText) dPass.findViewById(R.id.etNewPass)).getText().length());
                            ((EditText) dPass.findViewById(R.id.etConfNewPass)).setSelection(((EditText) dPass.findViewById(R.id.etConfNewPass)).getText().length());
                            ((Button) dPass.findViewById(R.id.btnShow)).setText("Hide");
                            showPass = false;
                            Log.i("SettingsActivity", "Showing changed password");
                        } else {
                            ((EditText) dPass.findViewById(R.id.etOldPass)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ((EditText) dPass.findViewById(R.id.etNewPass)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ((EditText) dPass.findViewById(R.id.etConfNewPass)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ((EditText) dPass.findViewById(R.id.etOldPass)).setSelection(((EditText) dPass.findViewById(R.id.etOldPass)).getText().length());
                            ((EditText) dPass.findViewById(R.id.etNewPass)).setSelection(((EditText) dPass.findViewById(R.id.etNewPass)).getText().length());
                            ((EditText) dPass.findViewById(R.id.etConfNewPass)).setSelection(((EditText) dPass.findViewById(R.id.etConfNewPass)).getText().length());
                            ((Button) dPass.findViewById(R.id.btnShow)).setText("Show");
                            showPass = true;
                            Log.i("SettingsActivity", "Hiding changed password");
                        }
                    }
                });
                dPass.show();
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setView(R.layout.dialog_help);
                builder.setTitle("Help");
                // As with the password dialog, the dialog is shown first so its buttons can be
                // found.
                final AlertDialog dHelp = builder.show();

                dHelp.findViewById(R.id.btnUserGuide).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user-guide button shows only a toast; nothing is opened.
                        Toast.makeText(SettingsActivity.this, "No User Guide Web Page Available", Toast.LENGTH_LONG).show();
                        Log.i("SettingsActivity", "Launching browser for more settings");
                    }
                });

                dHelp.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dHelp.dismiss();
                    }
                });
                dHelp.show();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SettingsActivity", "Showing about robot info");
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setView(R.layout.dialog_about);
                builder.setTitle("About Robot");
                AlertDialog dialog = builder.show();

                // Each field is filled only when its BotSettings value is non-empty, so an empty
                // value leaves the text from dialog_about in place. about_rs goes to tvMSN and
                // about_nor to tvWR.
                if(!BotSettings.about_dh.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvDH)).setText(BotSettings.about_dh);
                }
                if(!BotSettings.about_sn.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvSN)).setText(BotSettings.about_sn);
                }
                if(!BotSettings.about_rav.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvRAV)).setText(BotSettings.about_rav);
                }
                if(!BotSettings.about_fv.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvFV)).setText(BotSettings.about_fv);
                }
                if(!BotSettings.about_hv.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvHV)).setText(BotSettings.about_hv);
                }
                if(!BotSettings.about_hsn.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvHSN)).setText(BotSettings.about_hsn);
                }
                if(!BotSettings.about_rs.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvMSN)).setText(BotSettings.about_rs);
                }
                if(!BotSettings.about_nor.equals("")) {
                    ((TextView) dialog.findViewById(R.id.tvWR)).setText(BotSettings.about_nor);
                }

                dialog.show();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("SettingsActivity", "Returning to controller");
                // Starts ControllerActivity and finishes this one instead of returning through the
                // back stack; onBackPressed below does the same.
                startActivity(new Intent(SettingsActivity.this, ControllerActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupting wakes the ping thread from its sleep, which stops its loop after one last
        // watchdog increment.
        pingThread.interrupt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour so the controller screen is started anew rather
        // than reached through the back stack.
        startActivity(new Intent(SettingsActivity.this, ControllerActivity.class));
        finish();
    }


}
