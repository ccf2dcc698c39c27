/*
 * Holds a proximity screen-off wakelock during calls when conditions call for it. Call events, the
 * proximity setting, screenshare state, audio output and an accelerometer "lies flat" flag are
 * pushed into subjects that two combineLatest pipelines read. One pipeline registers the
 * accelerometer listener only while the setting is on, a call is active or outgoing and the call
 * UI is not active. The other feeds all seven inputs through shouldTurnOffScreenOnProximity and
 * acquires or releases the wakelock when the result changes. The constructor wires the listeners
 * and subscribes, and destroy undoes all of it.
 */
package com.lanvino.common.uiframework.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.lanvino.common.controller.collaboration.ICollaborationObserver;
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.callsapi.CallInfo;
import com.lanvino.common.controller.phone.callsapi.CallInfo.ECallState;
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter;
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl;
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

public class ProximityManager {
    private static final String TAG = "ProximityManager";

    /**
     * Owns both pipeline subscriptions; once destroy disposes it, the subjects may still receive
     * events but nothing reacts to them.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private PhoneController mPhoneCtrl;
    private CallsApiImpl mCallsApi;
    private ProximityWeakLock mProximityWakeLock;
    private Settings mSettings;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Observable<Boolean> mCallUiActiveObservable;
    
    /**
     * Re-reads the setting only when the changed set includes UseProximitySensor, so unrelated
     * setting changes emit nothing.
     */
    private ISettingsObserver mSettingsListener = new ISettingsObserver() {
        public void onSettingsChanged(Set<ESetting> changedSettings) {
            if (changedSettings.contains(ESetting.UseProximitySensor)) {
                mSettingUseProximitySensorObservable.onNext(mSettings.getBool(ESetting.UseProximitySensor));
            }
        }
    };

    /**
     * Each subject starts with a default so combineLatest can emit as soon as the external call-UI
     * observable delivers its first value. toSerialized serializes onNext calls arriving from
     * sensor, settings, collaboration and call callbacks. A missing call state means there is no
     * call.
     */
    private Subject<Optional<ECallState>> mCallStateObservable = BehaviorSubject.<Optional<ECallState>>createDefault(Optional.<ECallState>missing()).toSerialized();
    private Subject<Boolean> mIsVideoCallObservable = BehaviorSubject.createDefault(false).toSerialized();
    private Subject<Boolean> mSettingUseProximitySensorObservable = BehaviorSubject.createDefault(false).toSerialized();
    private Subject<EPhoneAudioOutput> mOutputDeviceObservable = BehaviorSubject.createDefault(EPhoneAudioOutput.eDefault).toSerialized();
    private Subject<Boolean> mIsDeviceHorizontalObservable = BehaviorSubject.createDefault(false).toSerialized();
    private Subject<Boolean> mIsScreenShareActive = BehaviorSubject.createDefault(false).toSerialized();

    public ProximityManager(Context ctx, PhoneController phoneCtrl, CallsApiImpl callsApi, Settings settings, Observable<Boolean> isCallUIActiveObservable, SensorManager sensorManager) {
        mPhoneCtrl = phoneCtrl;
        mCallsApi = callsApi;
        mSettings = settings;
        mCallUiActiveObservable = isCallUIActiveObservable;
        BriaGraph.INSTANCE.getCollaborationController().getObservable().attachWeakObserver(mCollabObserver);
        mProximityWakeLock = new ProximityWeakLock(ctx);
        mSensorManager = sensorManager;
        // The accelerometer, not the proximity sensor, is read here; it is used only to decide
        // whether the device lies flat.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mCallsApi.addListener(mCallsApiListener);
        // Seeds the current setting before subscribing, because the settings observer fires only
        // on later changes.
        mSettingUseProximitySensorObservable.onNext(mSettings.getBool(ESetting.UseProximitySensor));
        mSettings.attachWeakObserver(mSettingsListener, EnumSet.of(ESetting.UseProximitySensor));

        // Both pipelines are subscribed after the subjects hold values, so each starts from
        // current state rather than waiting for a first event.
        initSensorSubscriber();
        initWakeLockSubscriber();
    }

    private SensorEventListener mSensorEventListener = new SensorEventListener() {

        // Degrees between the device z axis and the gravity vector below which the device counts
        // as horizontal.
        private final int HORIZONTAL_DETECTION_MAX_TILT_ANGLE = 40;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Example: a reading of (0, 0, 9.81) gives z over length 1, acos 0 degrees, so
            // horizontal. (0, 9.81, 0) gives 90 degrees, so upright. An exact 40 rounds to 40,
            // which is not below the limit. An all-zero reading yields NaN, which Math.round turns
            // into 0, so it counts as horizontal.
            double x = sensorEvent.values[0];
            double y = sensorEvent.values[1];
            double z = sensorEvent.values[2];
            // Angle between the device's z axis and gravity decides whether it lies flat
            boolean isHorizontal = (int) Math.round(Math.toDegrees(Math.acos(z / Math.sqrt(x * x + y * y + z * z)))) < HORIZONTAL_DETECTION_MAX_TILT_ANGLE;
            mIsDeviceHorizontalObservable.onNext(isHorizontal);
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, int accuracy) {
        }
    };

    /**
     * Each call lifecycle callback recomputes state from the most important call rather than the
     * call passed in, and re-reads the output device. onOutputChanged takes the output it is
     * given.
     */
    private ICallsApiListener mCallsApiListener = new CallsApiAdapter() {
        public void onActiveCallChanged(CallInfo call) {
            calcNextItemForCallStateObservable();
            calcNextValueForIsVideoCallObservable();
            mOutputDeviceObservable.onNext(mPhoneCtrl.getOutputDevice());
        }

        public void onCallUpdated(CallInfo call) {
            calcNextItemForCallStateObservable();
            calcNextValueForIsVideoCallObservable();
            mOutputDeviceObservable.onNext(mPhoneCtrl.getOutputDevice());
        }

        public void onNewCall(CallInfo call, boolean isConference) {
            calcNextItemForCallStateObservable();
            calcNextValueForIsVideoCallObservable();
            mOutputDeviceObservable.onNext(mPhoneCtrl.getOutputDevice());
        }

        public void onCallEnded(CallInfo call, boolean updatePresence) {
            calcNextItemForCallStateObservable();
            calcNextValueForIsVideoCallObservable();
            mOutputDeviceObservable.onNext(mPhoneCtrl.getOutputDevice());
        }

        public void onOutputChanged(EPhoneAudioOutput out) {
            mOutputDeviceObservable.onNext(out);
        }
    };

    /**
     * Screenshare start and stop toggle a flag that by itself blocks the wakelock.
     */
    private ICollaborationObserver mCollabObserver = new CollabObserverAdapter() {
        @Override
        public void onScreenshareStarted(String addr) {
            mIsScreenShareActive.onNext(true);
        }

        @Override
        public void onScreenshareStopped() {
            mIsScreenShareActive.onNext(false);
        }
    };

    /**
     * With no call, the previous video flag is left as it was. That does not matter because the
     * missing call state already makes the call count as inactive.
     */
    private void calcNextValueForIsVideoCallObservable() {
        CallInfo call = mCallsApi.getMostImportantCall();
        if (call != null) {
            mIsVideoCallObservable.onNext(call.isVideo() && call.isSendingVideo());
        }
    }

    /**
     * No call maps to Optional.missing, which isCallActive treats as inactive.
     */
    private void calcNextItemForCallStateObservable() {
        CallInfo call = mCallsApi.getMostImportantCall();
        ECallState state = call != null
                ? call.getState()
                : null;
        mCallStateObservable.onNext(Optional.fromNullable(state));
    }

    /**
     * Each teardown step is null-checked. The wakelock is released only if held, and the sensor
     * listener is unregistered whatever state the sensor pipeline was in.
     */
    public void destroy() {
        Log.d(TAG, "destroying");
        
        if (mSettings != null) {
            mSettings.detachObserver(mSettingsListener);
        }

        mDisposables.dispose();

        if (mCallsApi != null) {
            mCallsApi.removeListener(mCallsApiListener);
        }

        if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
            mProximityWakeLock.release();
        }

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }

        BriaGraph.INSTANCE.getCollaborationController().getObservable().detachObserver(mCollabObserver);

        Log.d(TAG, "destroyed");
    }

    private void initWakeLockSubscriber() {
        // Every input is narrowed with distinctUntilChanged so repeated values do not recompute.
        // The output is true only for speakerphone or wired headset, and the call state is reduced
        // to active-or-outgoing. A final distinctUntilChanged means the subscriber acts only when
        // the decision flips.
        Disposable disposable = Observable.combineLatest(
                mOutputDeviceObservable
                        .doOnNext(output -> Log.d(TAG, "output device: " + output))
                        .map(output -> output == EPhoneAudioOutput.eSpeakerPhone || output == EPhoneAudioOutput.eWiredHeadset)
                        .distinctUntilChanged(),
                mSettingUseProximitySensorObservable
                        .doOnNext(settingEnabled -> Log.d(TAG, "SettingUseProximitySensor is " + settingEnabled)),
                mCallStateObservable
                        .doOnNext(optional -> Log.d(TAG, "call is in state: " + optional))
                        .map(optional -> isCallActive(optional))
                        .distinctUntilChanged(),
                mIsVideoCallObservable
                        .doOnNext(isSendingVideo -> Log.d(TAG, "isSendingVideo: " + isSendingVideo))
                        .distinctUntilChanged(),
                mCallUiActiveObservable
                        .doOnNext(isCallUiActive -> Log.d(TAG, "isCallUiActive: " + isCallUiActive))
                        .distinctUntilChanged(),
                mIsDeviceHorizontalObservable
                        .distinctUntilChanged()
                        .doOnNext(isDeviceHorizontal -> Log.d(TAG, "isDeviceHorizontal: " + isDeviceHorizontal)),
                mIsScreenShareActive
                        .doOnNext(isScreenShareActive -> Log.d(TAG, "isScreenShareActive: " + isScreenShareActive))
                        .distinctUntilChanged(),
                (speakerOrSuch, settingUseProximitySensor, isCallActive, isSendingVideo, isCallUiActive, isDeviceHorizontal, isScreenShareActive) -> {
                    Log.d(TAG, String.format("speakerOrSuch: %1$s, settingUseProximitySensor: %2$s, isCallActive: %3$s, isSendingVideo: %4$s, isCallUiActive: %5$s, isDeviceHorizontal: %6$s, isScreenShareActive: %7$s",
                            speakerOrSuch, settingUseProximitySensor, isCallActive, isSendingVideo, isCallUiActive, isDeviceHorizontal, isScreenShareActive));
                    boolean shouldTurnOffScreenOnProximity = shouldTurnOffScreenOnProximity(speakerOrSuch, settingUseProximitySensor, isCallActive, isSendingVideo, isCallUiActive, isDeviceHorizontal, isScreenShareActive);
                    Log.d(TAG, "activateProximityWakeLock: " + shouldTurnOffScreenOnProximity);
                    return shouldTurnOffScreenOnProximity;
                })
                .distinctUntilChanged()
                .subscribe(shouldTurnOff -> {
                    // Compares against the real lock state rather than trusting the last emission.
                    // When the lock is unsupported, isHeld stays false, so a true decision calls
                    // acquire, which does nothing.
                    if (shouldTurnOff != mProximityWakeLock.isHeld()) {
                        if (shouldTurnOff) {
                            mProximityWakeLock.acquire();
                            Log.d(TAG, "mProximityWakeLock is acquired");
                        } else {
                            mProximityWakeLock.release();
                            Log.d(TAG, "mProximityWakeLock is released");
                        }
                    } else {
                        Log.d(TAG, "proximityActive == mProximityWakeLock.isHeld() - no change needed");
                    }
                }, e -> CrashInDebug.with(TAG, e));
        // Kept in mDisposables so destroy can stop this pipeline.
        mDisposables.add(disposable);
    }

    private void initSensorSubscriber() {
        // The horizontal flag only matters when the call UI is not active, so the accelerometer is
        // listened to only in that case, and only while the setting is on and a call is active or
        // outgoing. The last horizontal value stays in its subject after unregistering.
        Disposable disposable = Observable.combineLatest(
                mSettingUseProximitySensorObservable,
                mCallStateObservable.map(optionalState -> isCallActive(optionalState)),
                mCallUiActiveObservable,
                (settingEnabled, callActive, callUiActive) -> settingEnabled && callActive && !callUiActive
        ).distinctUntilChanged()
                .subscribe(shouldRegister -> {
                    if (shouldRegister) {
                        Log.d(TAG, "Registering sensor listener");
                        // Unregistering first ensures the listener is never registered twice.
                        mSensorManager.unregisterListener(mSensorEventListener);
                        mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
                    } else {
                        Log.d(TAG, "Unregistering sensor listener");
                        mSensorManager.unregisterListener(mSensorEventListener);
                    }
                },
                        e -> CrashInDebug.with(TAG, e));
        mDisposables.add(disposable);
    }

    /**
     * Only ACTIVE and OUTGOING count. Any other state, or no state, gives false.
     */
    private static boolean isCallActive(Optional<ECallState> optionalState) {
        return optionalState.getHasValue() &&
                (optionalState.getValue() == ECallState.ACTIVE ||
                 optionalState.getValue() == ECallState.OUTGOING);
    }

    /**
     * Decides whether the proximity wakelock should be held, i.e. whether the screen should
     * turn off when something is near the proximity sensor.
     */
    public static boolean shouldTurnOffScreenOnProximity(boolean isSpeakerOrExternalOutput, boolean isProximitySettingEnabled,
                                                         boolean isCallActiveOrOutgoing, boolean isSendingVideo,
                                                         boolean isCallUiActive, boolean isDeviceHorizontal, boolean isScreenShareActive) {
        // Example: setting on, earpiece, call active, no screenshare. Sending video with the call
        // UI shown gives false. Call UI hidden with the device upright gives true. Call UI hidden
        // with the device lying flat gives false.
        boolean wakeLockIsNeeded = isProximitySettingEnabled &&
                !isSpeakerOrExternalOutput &&
                isCallActiveOrOutgoing &&
                (!isSendingVideo || !isCallUiActive) &&
                (isCallUiActive || !isDeviceHorizontal) &&
                !isScreenShareActive;

        return wakeLockIsNeeded;
    }

    /**
     * Wraps a PROXIMITY_SCREEN_OFF_WAKE_LOCK obtained through reflection. mWakeLock stays null
     * when the level is unsupported or the lookup fails, which turns acquire and release into
     * no-ops.
     */
    private static class ProximityWeakLock {
        private static final String TAG = "ProximityWeakLock";

        /**
         * Passed to release(int) so the screen stays off until nothing is near the sensor.
         */
        private static final int RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY = 1;
        private PowerManager.WakeLock mWakeLock;
        /**
         * Static, so the lookup happens once and is shared by all instances.
         */
        private static Method mWakeLockReleaseIntMethod;

        ProximityWeakLock(Context context) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // Reads the hidden level constant and asks isWakeLockLevelSupported through
                // reflection. Any failure is passed to CrashInDebug and leaves mWakeLock null.
                Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                int proximityLevel = (Integer) field.get(null);
                Log.d(TAG, "Use 4.2 detection way for proximity sensor detection");
                if ((Boolean) powerManager.getClass()
                        .getDeclaredMethod("isWakeLockLevelSupported", int.class).invoke(powerManager, proximityLevel)) {
                    mWakeLock = powerManager.newWakeLock(proximityLevel, getClass().getName());
                    // Not reference counted, so a single release undoes the lock however often
                    // acquire ran.
                    mWakeLock.setReferenceCounted(false);
                    Log.i(TAG, "Proximity wakelock supported and created");
                } else {
                    Log.i(TAG, "Proximity wakelock unsupported on this device!");
                }
            } catch (Exception e) {
                CrashInDebug.with(TAG, e);
            }

            // Only the first instance looks the method up. NoSuchMethodException leaves it null,
            // so release falls back to plain release().
            if (mWakeLockReleaseIntMethod == null) {
                // Check if release(int) method exists
                try {
                    mWakeLockReleaseIntMethod = PowerManager.WakeLock.class.getDeclaredMethod("release", int.class);
                } catch (NoSuchMethodException e) {
                    Log.i(TAG, "Wakelock release(int) method not available on this device!");
                }
            }
        }

        /**
         * Acquire proximity wakelock.
         */
        public void acquire() {
            if (mWakeLock != null) {
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            }
        }

        /**
         * Release proximity wakelock.
         */
        public void release() {
            // Prefers release(int) with the wait-for-no-proximity flag. If the method is absent or
            // its invocation throws one of the caught reflection errors, the plain release() call
            // runs instead.
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    boolean released = false;
                    if (mWakeLockReleaseIntMethod != null) {
                        // Try release(int) with the wait-for-no-proximity flag if available
                        try {
                            mWakeLockReleaseIntMethod.invoke(mWakeLock, RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
                            released = true;
                            Log.d(TAG, "Wakelock released using new release(int) method");
                        } catch (IllegalAccessException e) {
                            Log.d(TAG, "Failed to invoke release(int) method: " + e);
                        } catch (InvocationTargetException e) {
                            Log.d(TAG, "Failed to invoke release(int) method: " + e);
                        }
                    }
                    if (!released) {
                        // Call default on failure
                        mWakeLock.release();
                        Log.d(TAG, "Wakelock released using default release() method");
                    }
                }
            }
        }

        /**
         * Return the state of the proximity wakelock
         *
         * @return boolean
         */
        public boolean isHeld() {
            // False when the lock could not be created.
            return mWakeLock != null && mWakeLock.isHeld();
        }
    };
}
