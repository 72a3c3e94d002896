package telmerio.mantarobotcontroller;

class ControllerHelper
{
    /**
     * Calculate the rotation angle of the device from the accelerometer readings.
     *
     * @return the rotation angle of the device in degrees.
     */
    static int calculateAccelerometerAngles()
    {
        // These modifiers are used to ensure the values returned are correct for all quadrants
        // The int cast applies to the degrees before the negation and truncates toward zero. With
        // x = 1 and y = 1, atan gives 45 degrees and the raw value is -45. atan alone only covers
        // -90 to 90.
        int curTabletPositionRaw = (int) Math.toDegrees (Math.atan (ControllerActivity.mAccelerometerReading[BotConstants.X_AXIS] / ControllerActivity.mAccelerometerReading[BotConstants.Y_AXIS])) * -1;
        // A negative Z reading moves the angle into the other half: raw 30 becomes 150, raw -30
        // becomes -150, and 0 becomes 180. The result therefore spans -180 to 180 before the final
        // negation.
        if (ControllerActivity.mAccelerometerReading[BotConstants.Z_AXIS] < 0 && curTabletPositionRaw == 0)
            curTabletPositionRaw = 180;
        else if (ControllerActivity.mAccelerometerReading[BotConstants.Z_AXIS] < 0 && curTabletPositionRaw > 0)
            curTabletPositionRaw = 180 - curTabletPositionRaw;
        else if (ControllerActivity.mAccelerometerReading[BotConstants.Z_AXIS] < 0 && curTabletPositionRaw < 0)
            curTabletPositionRaw = -180 - curTabletPositionRaw;

        // The curTabletPositionRaw needs to be negated to get the correct position
        return -curTabletPositionRaw;
    }

    /**
     * This limits the speed and if it is above the max speed the parameter then the speed is set to max speed
     *
     * @param pSpeed This is the speed to limit.
     * @return an adjusted value (if it is greater than max speed)
     */
    private static int speedLimit (int pSpeed)
    {
        // Only the upper bound is enforced, so negative speeds pass through unchanged.
        // convertRawToAdjusted passes an absolute value.
        int temp = pSpeed;
        if (temp > BotSettings.maxSpeed)
            temp = BotSettings.maxSpeed;
        return temp;
    }

    /**
     * This Adjust the abs(angle) by the drive sensitivity and also adjust if it is negative
     *
     * @param pAngle    Angle given by listener
     * @param pStrength Strength of the joystick
     * @return Adjusted value of the abs(strength)
     */
    static double adjustStrength (double pAngle, double pStrength)
    {
        // Angles above 180 give a negative result: strength 50 at angle 270 with driveSensitivity
        // 10 gives -50 / 100 = -0.5. A driveSensitivity of 0 divides by zero and yields infinity
        // or NaN.
        double temp = pStrength;

        // Converts the strength to negative
        if (pAngle > 180)
            temp = pStrength * -1.0;

        // adjusts the strength by a given slider and returns it
        return temp / (BotSettings.driveSensitivity * 10);
    }

    /**
     * This will adjust the right and left wheels to a final displayed value.
     *
     * @param pRawSpeed Raw speed before any adjustments
     * @return Adjusted value for the wheel speed
     */
    static int convertRawToAdjusted (double pRawSpeed)
    {
        // gets the wheelspeed and does any last minute adjustments and returns the adjusted speed
        return speedLimit (Math.abs (limitNumber (pRawSpeed * 100.0)));
    }

    /**
     * This function will change the angle displayed on the phone to reflect how the robot moves
     * (aka making it easier to understand)
     *
     * @param pAngle angle to be adjusted
     * @return Angle in the form that allows easier robot control
     */
    static int reconfigureAngle (int pAngle)
    {
        // Examples: 0 gives 90, 90 gives 0, 180 gives -90, 270 takes the first branch and gives
        // -180, 300 gives 150, and 360 gives 90. Values outside 0 to 360 are only negated.
        int angle = pAngle;

        // Shift the angle by 90 (0 to 270) or by 450 (270 to 360), then negate
        if (angle >= 0 && angle <= 270)
            angle -= 90;
        else if (angle >= 270 && angle <= 360)
            angle -= 450;

        // return the angle with values that make more "sense" with the motors
        return -angle;
    }

    /**
     * This will stabilize the value of the angle with some protection
     *
     * @param pAngle This is the angle being given to the function
     * @return An integer that stabilizes the angle
     */
    static int bindAngles (int pAngle)
    {
        // The bounds are exclusive: 4 snaps to 0 but 5 stays 5. Both 176 and -176 snap to 180.
        int temp = pAngle;
        // This should lock the left to 0 if going to the left slightly
        if (temp < 5 && temp > -5)
            temp = 0;
            // This should lock the up to 90 if going slightly up
        else if (temp > 85 && temp < 95)
            temp = 90;
            // This should lock the down to -90 if going down slightly
        else if (temp > -95 && temp < -85)
            temp = -90;
            // This should lock the right to 180 if going slightly to the right
        else if (temp > 175 || temp < -175)
            temp = 180;

        // return the locked value
        return temp;
    }

    /**
     * This will limit the value of the input number to below 100 number
     *
     * @param pNum The input number
     * @return value that is less than 100 in magnitude
     */
    static int limitNumber (double pNum)
    {
        // Clamps to -99..99, and the cast truncates toward zero, so 42.9 gives 42 and -0.5 gives
        // 0. NaN fails both tests and casts to 0.
        int temp = 0;
        if (pNum >= 99)
            temp = 99;
        else if (pNum <= -99)
            temp = -99;
        else
            temp = (int) pNum;
        return temp;
    }
}
