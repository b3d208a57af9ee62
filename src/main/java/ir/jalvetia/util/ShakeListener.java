/*
 * The owner sets a callback, then calls resume to register for accelerometer readings and pause to
 * stop them. onSensorChanged drops weak readings and spaces out the callbacks for strong ones.
 */
package ir.jalvetia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/*
 * Reads the accelerometer between resume() and pause() and calls back once per shake: readings
 * over 2.5 g with less than a second between them make one shake.
 */
public class ShakeListener implements SensorEventListener {
    private static final long GAP = 1000;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Starting at -GAP lets the very first strong reading fire.
     */
    private long lastStrong = -GAP;

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void resume() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void pause() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The magnitude includes gravity, so a still phone reads about 1 g. A reading of (20, 10,
        // 8) gives about 23.7, under the 24.5 limit, and is ignored.
        if (Math.sqrt(x * x + y * y + z * z) < 2.5f * SensorManager.GRAVITY_EARTH)
            return;
        long now = SystemClock.elapsedRealtime();
        if (now - lastStrong > GAP && listener != null)
            listener.onShake();
        // Every strong reading moves lastStrong, even one that did not fire. With strong readings
        // at 0, 400 and 800 ms only the first fires, and the next fire needs a reading more than
        // 1000 ms after the last strong one.
        lastStrong = now;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
