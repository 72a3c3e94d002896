/*
 * Turns controller input into short text commands kept in BotSettings. It builds a tilt command
 * for the tablet head, a tilt command for the high camera, and paired front and rear wheel
 * commands for strafe or normal driving. Each method rebuilds its message from scratch and stores
 * it, along with any updated tilt value, in static BotSettings fields instead of returning it, so
 * callers read those fields after the call. Tilt commands are a three-letter prefix, the clamped
 * angle and a trailing 00. Drive commands give each side a letter, a sign digit and a speed, with
 * a 0 in front of single-digit speeds.
 */
package telmerio.mantarobotcontroller;

import android.util.Log;

public class MessageConstruction {
    /**
     * Starts from BotSettings.headTiltPosition on every call rather than from the last value sent.
     * It steps that value by 2 for UP or DOWN, leaves it unchanged for any other button, clamps it
     * to the tablet limits and stores it in curTiltTablet. Example: headTiltPosition 88 and UP
     * give 90, which, inside the limits, becomes MKT09000.
     */
    static void constructTabletTiltMessage(int button) { // Build the message: prefix, tilt padded to three digits with 0, ending with 00
        BotSettings.tiltMessageTablet = "MKT";
        BotSettings.curTiltTablet = BotSettings.headTiltPosition;
        if(button == BotConstants.DOWN)
        {
            BotSettings.curTiltTablet -= 2;
        }

        if(button == BotConstants.UP)
        {
            BotSettings.curTiltTablet += 2;
        }

        // Clamping happens after the step, so a press at a limit sends the limit again instead of
        // moving past it.
        if(BotSettings.curTiltTablet < BotConstants.TILT_MIN_ANGLE_TABLET)
        {
            BotSettings.curTiltTablet = BotConstants.TILT_MIN_ANGLE_TABLET;
        }
        else if(BotSettings.curTiltTablet > BotConstants.TILT_MAX_ANGLE_TABLET)
        {
            BotSettings.curTiltTablet = BotConstants.TILT_MAX_ANGLE_TABLET;
        }

        // Only one leading 0 is added, so two-digit angles fill three places: 45 becomes 045.
        if(BotSettings.curTiltTablet < 100)
        {
            BotSettings.tiltMessageTablet += "0";
        }

        BotSettings.tiltMessageTablet += String.valueOf(BotSettings.curTiltTablet);

        BotSettings.tiltMessageTablet += "00";

        Log.i("MessageConstruction", "Put together tilt message in tablet and stereo: " + BotSettings.tiltMessageTablet);
    }

    /**
     * Unlike the tablet version, this steps the stored curTiltHigh itself, so the angle
     * accumulates across calls. Example: curTiltHigh 120 and DOWN give 118, if that is within the
     * high-camera limits, and the message KHT11800.
     */
    static void constructHighCTiltMessage(int button) { // Build the message: prefix, tilt padded to three digits with 0, ending with 00
        BotSettings.tiltMessageHigh = "KHT";

        if(button == BotConstants.DOWN)
        {
            BotSettings.curTiltHigh -= 2;
        }

        if(button == BotConstants.UP)
        {
            BotSettings.curTiltHigh += 2;
        }

        // Clamping writes back to curTiltHigh, so the stored angle does not stay outside the
        // high-camera limits for the next call.
        if(BotSettings.curTiltHigh < BotConstants.TILT_MIN_ANGLE_HIGH_CAMERA)
        {
            BotSettings.curTiltHigh = BotConstants.TILT_MIN_ANGLE_HIGH_CAMERA;
        }
        else if(BotSettings.curTiltHigh > BotConstants.TILT_MAX_ANGLE_HIGH_CAMERA)
        {
            BotSettings.curTiltHigh = BotConstants.TILT_MAX_ANGLE_HIGH_CAMERA;
        }

        if(BotSettings.curTiltHigh < 100)
        {
            BotSettings.tiltMessageHigh += "0";
        }

        BotSettings.tiltMessageHigh += String.valueOf(BotSettings.curTiltHigh);

        BotSettings.tiltMessageHigh += "00";

        Log.i("MessageConstruction", "Put together tilt message in high: " + BotSettings.tiltMessageHigh);
    }

    /**
     * Builds separate front and rear commands from four wheel values, one per wheel. Each wheel
     * adds a sign digit taken from the raw value, then the text of
     * ControllerHelper.convertRawToAdjusted for that value. A 0 goes in front when the adjusted
     * value lies strictly between -10 and 10. The front string uses L and R, the rear string L and
     * lower-case r, so the two differ in that letter.
     */
    static void constructStrafeDriveMessage(double LF, double RF, double LR, double RR)  //Used in strafe driving mode
    {
        BotSettings.curFrontDriveMessage = "L";
        // A raw value of exactly 0 falls into the else branch, so zero and negative values both
        // get sign digit 0.
        if(LF > 0)  //Determine the sign
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "1";
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
        }
        // Example: if LF is positive and convertRawToAdjusted returns 7, the front string so far
        // reads L107; a result of 25 gives L125.
        if(ControllerHelper.convertRawToAdjusted(LF) < 10 && ControllerHelper.convertRawToAdjusted(LF) > -10)   //If the speed is less than ten only a single character
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(LF));
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(LF));
        }

        BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "R";
        if(RF > 0)    //Determine the sign
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "1";
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
        }
        if(ControllerHelper.convertRawToAdjusted(RF) < 10&& ControllerHelper.convertRawToAdjusted(RF) > -10)   //If the speed is less than ten only a single character
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(RF));
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(RF));
        }

        Log.i("MessageConstruction", "The constructed front wheel string is: " + BotSettings.curFrontDriveMessage);

        BotSettings.curRearDriveMessage = "L";
        if(LR > 0)  //Determine the sign
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "1";
        }
        else
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
        }
        if(ControllerHelper.convertRawToAdjusted(LR) < 10 && ControllerHelper.convertRawToAdjusted(LR) > -10)   //If the speed is less than ten only a single character
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(LR));
        }
        else
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(LR));
        }

        BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "r";
        if(RR > 0)  //Determine the sign
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "1";
        }
        else
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
        }
        if(ControllerHelper.convertRawToAdjusted(RR) < 10 && ControllerHelper.convertRawToAdjusted(RR) > -10)   //If the speed is less than ten only a single character
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage+ "0";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(RR));
        }
        else
        {
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(ControllerHelper.convertRawToAdjusted(RR));
        }

        Log.i("MessageConstruction", "The constructed rear wheel string is: " + BotSettings.curRearDriveMessage);
    }

    /**
     * Both wheels on a side get the same value here, so the front and rear strings are built in
     * step and differ only in R versus r. The speed text is Math.abs of
     * ControllerHelper.limitNumber, so the sign lives only in the sign digit, while the padding
     * test looks at the value before limitNumber. Example: left -5 and right 42, where limitNumber
     * returns them unchanged, give front L005R142 and rear L005r142.
     */
    static void constructNormalDriveMessage(int left, int right) //Used in normal driving mode
    {
        BotSettings.curFrontDriveMessage = "L";
        BotSettings.curRearDriveMessage = "L";
        if(left > 0)  //Determine the sign
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "1";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "1";
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
        }
        // The range test is strict on both ends, so -9 to 9 get a leading 0 and 10 or -10 do not.
        if(left < 10 && left > -10)   //If the speed is less than ten only a single character
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(left)));
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(left)));
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(left)));
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(left)));
        }

        BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "R";
        BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "r";
        if(right > 0)    //Determine the sign
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "1";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "1";
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
        }
        if(right < 10 && right > -10)   //If the speed is less than ten only a single character
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + "0";
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(right)));
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + "0";
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(right)));
        }
        else
        {
            BotSettings.curFrontDriveMessage = BotSettings.curFrontDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(right)));
            BotSettings.curRearDriveMessage = BotSettings.curRearDriveMessage + String.valueOf(Math.abs(ControllerHelper.limitNumber(right)));
        }

        Log.i("MessageConstruction", "The constructed front wheel string is: " + BotSettings.curFrontDriveMessage);
        Log.i("MessageConstruction", "The constructed rear wheel string is: " + BotSettings.curRearDriveMessage);
    }
}
