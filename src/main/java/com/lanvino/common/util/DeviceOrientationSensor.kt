/*
 * Turns gravity-sensor readings into a stream of face-up and face-down changes. Construction
 * registers the listener at once if the device has a gravity sensor. Each reading is classified
 * and emitted only when it differs from current, so subscribers see transitions rather than every
 * sample. Because the subject is a PublishSubject, a late subscriber receives nothing until the
 * next change. destroy() unregisters the listener and completes the stream, so it should be the
 * last call.
 */
package com.lanvino.common.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class DeviceOrientationSensor(
        private val manager: SensorManager
) : SensorEventListener {
    private val TAG = "DeviceOrientationSensor"
    private val sensor: Sensor? = manager.getDefaultSensor(Sensor.TYPE_GRAVITY)

    private val subject = PublishSubject.create<Orientation>()

    private var current: Orientation? = null

    enum class Orientation {
        FaceUp,
        FaceDown
    }

    init {
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else {
            Log.d(TAG, "Sensor TYPE_GRAVITY is not supported on this device")
        }
    }

    fun changes(): Observable<Orientation> {
        return subject.hide()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            return
        }

        if (event.sensor.type != Sensor.TYPE_GRAVITY) {
            return
        }

        // Z points out of the screen, so it is negative when the screen faces the floor. With
        // GRAVITY_EARTH about 9.81, the threshold is about -9.32. A reading of z = -9.5 counts as
        // face down, while z = -5, a tilted phone, counts as face up.
        val isFaceDown = event.values[2] < -factor * SensorManager.GRAVITY_EARTH

        if (isFaceDown) {
            if (current != Orientation.FaceDown) {
                subject.onNext(Orientation.FaceDown)
                current = Orientation.FaceDown
            }
        } else {
            if (current != Orientation.FaceUp) {
                subject.onNext(Orientation.FaceUp)
                current = Orientation.FaceUp
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // nothing
    }

    fun destroy() {
        manager.unregisterListener(this)
        subject.onComplete()
    }

    companion object {
        // 0f - vertical
        // 1f - horizontal
        // 0.5f - 45 deg
        const val factor = 0.95f

        fun isSupported(manager: SensorManager): Boolean {
            return manager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null
        }
    }
}
