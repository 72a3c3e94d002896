/*
 * Runs a background loop that wakes every 50 ms and resends the robot's held commands from
 * BotSettings through Connections.send while their flags are set. Three counters divide the
 * passes: arm and tilt commands go out every 10th pass (roughly 500 ms), pan every 7th (roughly
 * 350 ms), and the laser toggles every 20th (roughly 1 s) while blinking is on. Setting run to
 * false, or interrupting the thread while it sleeps, ends the loop after the current pass.
 */
package telmerio.mantarobotcontroller;

import android.util.Log;

public class BotThread extends Thread implements Runnable
{
    boolean run = true;
    private boolean laserOn = false;
    private int blinkTimer = 0;
    private int armTimer = 0;
    private int panTimer = 0;

    @Override
    public void run ()
    {
        Log.i("BotThread", "Started Robot Thread");
        while (run)
        {
            // Pre-increment then modulo cycles 1 to 19 then 0, so the first zero comes on the 20th
            // pass rather than the first.
            blinkTimer = ++blinkTimer % 20;
            armTimer = ++armTimer % 10;
            panTimer = ++panTimer % 7;
            if (BotSettings.armActive)
            {
                if (armTimer == 0)
                {
                    Log.i ("BotThread", "Arm command being sent");
                    Connections.send (BotSettings.armMessage);
                }
            }
            if (BotSettings.panActive && panTimer == 0)
            {
                Log.i ("BotThread", "Pan command being sent");
                Connections.send (BotSettings.panMessage);
            }
            if (BotSettings.tiltActive)
            {
                if (armTimer == 0)
                {
                    Log.i ("TiltThread", "Tilt command being sent");
                    // Drive mode (0) and the unset value 100 match neither branch, so no tilt
                    // command is sent in those modes.
                    if (BotSettings.cameraMode == BotConstants.CAMERA_TYPE_TABLET || BotSettings.cameraMode == BotConstants.CAMERA_TYPE_STEREO)
                        Connections.send (BotSettings.tiltMessageTablet);
                    if (BotSettings.cameraMode == BotConstants.CAMERA_TYPE_HIGH)
                        Connections.send (BotSettings.tiltMessageHigh);
                }
            }

            if (BotSettings.laserBlink && BotSettings.laserSwitch > 0)
            {
                if (blinkTimer == 0)
                {
                    Log.i("BotThread", "Laser blink command being sent");
                    // laserOn starts false, so the first toggle turns the lasers on and the next
                    // one, 20 passes later, turns them off.
                    laserOn = !laserOn;
                    if (laserOn)
                    {
                        Log.i("BotThread", "Turning on laser");
                        if (BotSettings.laserSwitch == 1 || BotSettings.laserSwitch == 3)
                            Connections.send(BotConstants.COMMAND_LASER_HEAD_ON);
                        if (BotSettings.laserSwitch >= 2)
                            Connections.send(BotConstants.COMMAND_LASER_HIGH_ON);
                    }
                    else
                    {
                        Log.i("BotThread", "Turning off laser");
                        if (BotSettings.laserSwitch == 1 || BotSettings.laserSwitch == 3)
                            Connections.send(BotConstants.COMMAND_LASER_HEAD_OFF);
                        if (BotSettings.laserSwitch >= 2)
                            Connections.send(BotConstants.COMMAND_LASER_HIGH_OFF);
                    }
                }
            }
            try
            {
                sleep (50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace ();
                run = false;
            }
        }
    }
}
