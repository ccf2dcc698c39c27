/*
 * Registers itself with the sensor manager at construction for the fastest proximity readings and
 * relays each proximity reading to two streams: raw values, and pairs of previous and current
 * values. The last reading is kept, so a new subscriber to the paired stream first gets it with no
 * previous value. Calling destroy unregisters the listener but completes only the raw stream.
 */
package com.lanvino.common.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Wrapper for android's proximity sensor. Handles registration/deregistration.
 *
 */
class ProximitySensor(val manager: SensorManager) : SensorEventListener {

    private val TAG: String = "ProximitySensor"
    private val sensor: Sensor? = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    private val subject = PublishSubject.create<Float>()
    private val subjectWithPreviousValue = PublishSubject.create<ProximityUpdate>()

    /**
     * Starts at 0, so the first paired update from the sensor has previous 0 rather than null.
     */
    private var lastRecord = 0f

    data class ProximityUpdate(val previous: Float?, val current: Float)

    init {
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST)
        } else {
            Log.d(TAG, "Sensor TYPE_PROXIMITY is not supported on this device")
        }
    }

    fun changes(): Observable<Float> {
        // Repeated consecutive readings are dropped separately for each subscriber.
        return subject.hide().distinctUntilChanged()
    }

    fun changesWithPrevious(): Observable<ProximityUpdate> {
        return subjectWithPreviousValue.hide()
                .startWith(ProximityUpdate(null, lastRecord))
                .distinctUntilChanged()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        if (event.sensor.type != Sensor.TYPE_PROXIMITY) return

        // Emitted before lastRecord is updated, so previous holds the prior reading; readings 0
        // then 5 give (0, 5).
        subjectWithPreviousValue.onNext(ProximityUpdate(lastRecord, event.values[0]))
        lastRecord = event.values[0]
        subject.onNext(event.values[0])
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // no-op
    }

    fun destroy() {
        manager.unregisterListener(this)
        subject.onComplete()
    }

    companion object {
        /**
         * Checks that the proximity sensor is supported on this device
         */
        fun isSupported(manager: SensorManager) = manager.getDefaultSensor(
                Sensor.TYPE_PROXIMITY) != null
    }
}
