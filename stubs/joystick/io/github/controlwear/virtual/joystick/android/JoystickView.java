/*
 * Stand-in for the JoystickView of the io.github.controlwear virtual joystick library, which no
 * registry here serves. It holds only the members that the app calls, and does their work: while
 * it is touched it reports the angle and strength of the touch every loop interval, and
 * onMove(0, 0) on release.
 */
package io.github.controlwear.virtual.joystick.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class JoystickView extends View {

    /**
     * Called with the angle in degrees (0 right, 90 up, counter-clockwise, 0..359) and the
     * strength 0..100 (distance from the centre over the radius).
     */
    public interface OnMoveListener {
        void onMove(int angle, int strength);
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fixedCenter = true;
    private OnMoveListener listener;
    private int loopInterval;
    private float centerX, centerY, touchX, touchY;
    private boolean held;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (held && listener != null) {
                listener.onMove(getAngle(), getStrength());
                postDelayed(this, loopInterval);
            }
        }
    };

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(Color.LTGRAY);
    }

    public void setFixedCenter(boolean fixedCenter) {
        this.fixedCenter = fixedCenter;
    }

    public void setOnMoveListener(OnMoveListener listener, int loopInterval) {
        this.listener = listener;
        this.loopInterval = loopInterval;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    private float getRadius() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2f);
    }

    private int getAngle() {
        int angle = (int) Math.toDegrees(Math.atan2(centerY - touchY, touchX - centerX));
        return angle < 0 ? angle + 360 : angle;
    }

    private int getStrength() {
        double distance = Math.hypot(touchX - centerX, touchY - centerY);
        return (int) Math.min(100, distance * 100 / getRadius());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                centerX = fixedCenter ? getWidth() / 2f : touchX;
                centerY = fixedCenter ? getHeight() / 2f : touchY;
                held = true;
                removeCallbacks(loop);
                post(loop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                held = false;
                removeCallbacks(loop);
                if (listener != null) {
                    listener.onMove(0, 0);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRadius() - borderPaint.getStrokeWidth(), borderPaint);
    }
}
