/*
 * Turns device motion sensor readings into a stream of compass heading, tilt and roll in degrees,
 * published through a StateFlow that callers observe. After startListening registers this object
 * with the system, each sensor callback goes through onSensorChanged, which converts the readings
 * and replaces the flow value. The orientation can also be moved by hand through
 * updateManualOrientation or setDirectOrientation, but any later sensor event overwrites that
 * value. The companion's isTargetAligned compares two headings within a tolerance and needs no
 * instance.
 */
package com.peldatix.admin.core.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.abs

class SpatialOrientationSensorManager(private val context: Context) : SensorEventListener {

    /**
     * The safe cast gives null when the sensor service is unavailable; every later use chains
     * through it, so nothing registers and the flow keeps its default zeros.
     */
    private val sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    // Compass & motion sensors
    private val rotationSensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        ?: sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
    
    /**
     * These two are registered only when neither rotation vector sensor exists.
     */
    private val accelerometer: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    private val _orientationFlow = MutableStateFlow(OrientationData())
    val orientationFlow: StateFlow<OrientationData> = _orientationFlow.asStateFlow()

    /**
     * These buffers are reused on every event by both the fused and the fallback path, so no
     * arrays are allocated per reading.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientationAngles = FloatArray(3)
    private val lastAccelerometer = FloatArray(3)
    private val lastMagnetometer = FloatArray(3)
    /**
     * These flags stay false until each sensor has delivered a reading, so the fallback never
     * computes from the zero-filled arrays.
     */
    private var lastAccelerometerSet = false
    private var lastMagnetometerSet = false

    fun startListening() {
        // The fused rotation vector is preferred; the accelerometer plus magnetometer pair is used
        // only when no rotation vector sensor is present.
        if (rotationSensor != null) {
            sensorManager?.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME)
        } else {
            accelerometer?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
            magnetometer?.let { sensorManager?.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        }
    }

    fun stopListening() {
        sensorManager?.unregisterListener(this)
    }

    /**
     * The azimuth wraps into 0..360 and the pitch is clamped, for example 350 + 20 = 370 % 360 =
     * 10, and 10 - 30 = -20 (Kotlin's % keeps the sign) + 360 = 340; roll is carried over
     * unchanged by copy.
     */
    fun updateManualOrientation(deltaAzimuth: Float, deltaPitch: Float) {
        val currentOrientation = _orientationFlow.value
        var newAzimuth = (currentOrientation.azimuth + deltaAzimuth) % 360f
        if (newAzimuth < 0) newAzimuth += 360f
        
        var newPitch = currentOrientation.pitch + deltaPitch
        newPitch = newPitch.coerceIn(-89f, 89f)
        
        _orientationFlow.value = currentOrientation.copy(
            azimuth = newAzimuth,
            pitch = newPitch
        )
    }

    fun setDirectOrientation(azimuth: Float, pitch: Float) {
        // The double modulo maps any input into 0..360, for example -370 % 360 = -10, then + 360 =
        // 350, then % 360 = 350; 720 gives 0 + 360 = 360, then % 360 = 0.
        _orientationFlow.value = _orientationFlow.value.copy(
            azimuth = (azimuth % 360f + 360f) % 360f,
            pitch = pitch.coerceIn(-89f, 89f)
        )
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val sensorEvent = event ?: return

        if (sensorEvent.sensor.type == Sensor.TYPE_ROTATION_VECTOR || 
            sensorEvent.sensor.type == Sensor.TYPE_GAME_ROTATION_VECTOR) {
            
            // getOrientation writes azimuth, pitch and roll in radians, with azimuth in -π..π, so
            // the negative half is shifted below.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values)
            SensorManager.getOrientation(rotationMatrix, orientationAngles)

            // Convert radians to degrees
            // Azimuth (horizontal orientation = compass heading 0-360)
            var azimuth = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
            // For example, -90 degrees becomes 270, giving a compass range of 0..360.
            if (azimuth < 0) azimuth += 360f
            
            // Pitch (vertical orientation = up/down tilt -90 to 90)
            val pitch = Math.toDegrees(orientationAngles[1].toDouble()).toFloat()
            
            // Roll (tilting head left/right)
            val roll = Math.toDegrees(orientationAngles[2].toDouble()).toFloat()

            // A whole new object is published, so any manual adjustment made since the last event
            // is discarded.
            _orientationFlow.value = OrientationData(azimuth = azimuth, pitch = pitch, roll = roll)
        } else if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Only the latest reading is kept; there is no smoothing.
            System.arraycopy(sensorEvent.values, 0, lastAccelerometer, 0, sensorEvent.values.size)
            lastAccelerometerSet = true
        } else if (sensorEvent.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(sensorEvent.values, 0, lastMagnetometer, 0, sensorEvent.values.size)
            lastMagnetometerSet = true
        }

        // Calculate orientation from accelerometer and magnetometer fallback
        if (lastAccelerometerSet && lastMagnetometerSet) {
            // getRotationMatrix returns false when the readings cannot produce a matrix (for
            // example near free fall), and in that case the previous orientation stays published.
            if (SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagnetometer)) {
                SensorManager.getOrientation(rotationMatrix, orientationAngles)
                var azimuth = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
                if (azimuth < 0) azimuth += 360f
                val pitch = Math.toDegrees(orientationAngles[1].toDouble()).toFloat()
                val roll = Math.toDegrees(orientationAngles[2].toDouble()).toFloat()
                _orientationFlow.value = OrientationData(azimuth = azimuth, pitch = pitch, roll = roll)
            }
        }
    }

    /**
     * Accuracy changes are ignored, and readings are used whatever their reported accuracy.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // No-op
    }

    companion object {
        /**
         * Returns true if the current azimuth and pitch are within the tolerance of the target,
         * with a default tolerance of ±10 degrees.
         */
        fun isTargetAligned(
            currentAzimuth: Float,
            currentPitch: Float,
            targetAzimuth: Float,
            targetPitch: Float,
            tolerance: Float = 10f
        ): Boolean {
            // For example, current 359 and target 2 give a difference of 357, which is over 180,
            // so it becomes 3 and counts as aligned at the default tolerance of 10.
            var azimuthDiff = abs(currentAzimuth - targetAzimuth)
            // Correct wrap-around alignment (e.g. current is 359 and target is 2)
            if (azimuthDiff > 180f) {
                azimuthDiff = 360f - azimuthDiff
            }

            val pitchDiff = abs(currentPitch - targetPitch)

            // Both bounds are inclusive, so a difference of exactly the tolerance still counts as
            // aligned.
            return azimuthDiff <= tolerance && pitchDiff <= tolerance
        }
    }
}
