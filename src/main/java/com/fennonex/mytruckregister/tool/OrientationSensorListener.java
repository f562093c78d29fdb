package com.fennonex.mytruckregister.tool;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the screen's rotation angle (0–359 degrees, 0 = upright
 * portrait, 90 / 270 = held sideways) and sends it to the handler as message 888 with arg1.
 */
public class OrientationSensorListener implements SensorEventListener {

    public static final int ORIENTATION_MESSAGE = 888;

    private final Handler rotateHandler;

    public OrientationSensorListener(Handler handler) {
        rotateHandler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        int angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        angle = ((angle % 360) + 360) % 360;
        if (rotateHandler != null) {
            rotateHandler.obtainMessage(ORIENTATION_MESSAGE, angle, 0).sendToTarget();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
