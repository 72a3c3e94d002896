/*
 * Sends PING: plus a Connections timestamp about every four seconds and adds one to
 * BotSettings.timeoutWatchdog per cycle; interrupting the thread ends the loop after that cycle's
 * count.
 */
package telmerio.mantarobotcontroller;

import android.util.Log;

public class PingThread  extends Thread implements Runnable {

    boolean run = true;

    @Override
    public void run()
    {
        Log.i("PingThread", "Started Ping Thread");

        while(run)
        {
            Connections.send("PING:" + Connections.getTimestamp(false));

            try {
                Thread.sleep(4000);
            }
            catch (InterruptedException e)
            {
                run = false;
            }

            BotSettings.timeoutWatchdog++;
            Log.i("PingThread", "Ping counter: " + BotSettings.timeoutWatchdog);
        }
    }
}
