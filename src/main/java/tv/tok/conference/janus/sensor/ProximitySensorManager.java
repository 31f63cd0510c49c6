package tv.tok.conference.janus.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import tv.tok.AppGlobals;

/**
 * Watches the proximity sensor and runs the given Runnable, on the main thread, whenever the
 * phone moves near to or away from an object such as the ear.
 */
public class ProximitySensorManager implements SensorEventListener {

    private static final String TAG = AppGlobals.logTag + ".ProximitySensorManager";

    private final Runnable onSensorStateListener;
    private final SensorManager sensorManager;
    private Sensor proximitySensor;
    private boolean started = false;
    private volatile boolean near = false;

    public static ProximitySensorManager create(Context context, Runnable sensorStateListener) {
        return new ProximitySensorManager(context, sensorStateListener);
    }

    private ProximitySensorManager(Context context, Runnable sensorStateListener) {
        this.onSensorStateListener = sensorStateListener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Does nothing on a device without a proximity sensor, or when already started.
     */
    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        if (proximitySensor == null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        if (proximitySensor == null) {
            AppGlobals.logDebug(TAG, "No proximity sensor");
            return;
        }
        started = sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The last reading is kept, so isNear() answers as before until the next start().
     */
    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this, proximitySensor);
            started = false;
        }
    }

    public boolean isNear() {
        return near;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY || event.values.length == 0) {
            return;
        }
        // Many sensors only report 0 (near) or their maximum range (far), so anything below the
        // maximum range counts as near.
        float distance = event.values[0];
        boolean isNear = distance < proximitySensor.getMaximumRange();
        if (isNear != near) {
            near = isNear;
            AppGlobals.logDebug(TAG, "Proximity: " + (near ? "NEAR" : "FAR"));
            if (onSensorStateListener != null) {
                onSensorStateListener.run();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
