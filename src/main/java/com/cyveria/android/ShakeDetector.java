/*
 * Detects a shake from accelerometer samples with one shared listener and all state held in static
 * fields, so there is one detector per process. register attaches the shared instance to the
 * accelerometer at game rate. onSensorChanged takes at most one sample every 100 ms and counts
 * fast changes in the sum of the three axes. When five such changes come close together, it either
 * calls CampaignLauncher.registerDebug (when shake debugging is on) or unregisters itself.
 */
package com.cyveria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class ShakeDetector implements SensorEventListener
{
    private static SensorManager sensorManager;

    private static long lastSampleTime;

    private static long lastMotionTime;

    private static long lastShakeTime;

    private static Context appContext;

    /**
     * The first sample is compared with these -1 values, but the first real gap since a
     * lastSampleTime of 0 is huge, so its speed comes out near zero.
     */
    private static float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;

    private static int shakeCount = 0;

    protected static ShakeDetector instance = new ShakeDetector();

    private static boolean isRegistered = false;

    /**
     * Registers the shake listener on the accelerometer.
     * 
     * @param context App context
     */
    protected static void register(Context context)
    {
        // If registerListener fails, for example because no accelerometer exists, the listener is
        // unregistered and isRegistered keeps its earlier value. Exceptions are swallowed.
        try {
            appContext = context;
            sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                if (sensorManager.registerListener(instance,
                                                   sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                                                   SensorManager.SENSOR_DELAY_GAME)) {
                    isRegistered = true;
                } else if (sensorManager != null) {
                    sensorManager.unregisterListener(instance);
                }
            }
        } catch (Exception e) {
        }
    }

    // Check ShakeDetector registered or not.
    public static boolean isActive()
    {
        return isRegistered;
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // ignore
    }

    // Processes on SensorChanged event
    @Override public void onSensorChanged(SensorEvent eventData)
    {
        // Speed is the change in the axis sum divided by the gap in ms, times 10000. Example: a
        // change of 12 over 120 ms gives 1000, which counts; a change of 2 over 125 ms gives 160,
        // which does not.
        try {
            if (eventData.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long curTime = System.currentTimeMillis();
                // reset if time difference is more than 0.5 seconds
                if ((curTime - lastMotionTime) > 500) {
                    shakeCount = 0;
                }

                // only allow one update every 100ms.
                if ((curTime - lastSampleTime) > 100) {
                    long diffTime = (curTime - lastSampleTime);
                    float speed = Math.abs(eventData.values[0] + eventData.values[1] + eventData.values[2] - lastX
                        - lastY - lastZ) / diffTime * 10000;
                    if (speed > 800) {
                        shakeCount++;
                        // Shake is detected.
                        if ((shakeCount >= 5)
                            && ((curTime - lastShakeTime) > 1000)) {
                            lastShakeTime = curTime;
                            shakeCount = 0;
                            if (SdkUtils.shakeDebugEnabled) {
                                CampaignLauncher.registerDebug();
                            } else {
                                try {
                                    if (sensorManager != null) {
                                        sensorManager.unregisterListener(instance);
                                        sensorManager = null;
                                        isRegistered = false;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        // Only fast samples move lastMotionTime, which drives the 500 ms reset
                        // above.
                        lastMotionTime = curTime;
                    }
                    lastSampleTime = curTime;
                    lastX = eventData.values[0];
                    lastY = eventData.values[1];
                    lastZ = eventData.values[2];
                }
            }
        } catch (Exception ex) {
        }
    }

}
