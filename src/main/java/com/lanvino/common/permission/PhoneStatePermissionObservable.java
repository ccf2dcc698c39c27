/*
 * Holds the latest phone-state permission flag in a static serialized BehaviorSubject starting at
 * false, so each subscriber gets the current value, then later updates.
 */
package com.lanvino.common.permission;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

public class PhoneStatePermissionObservable {

    private static Subject<Boolean> mBehaviorSubject = BehaviorSubject.createDefault(false).toSerialized();

    public static Observable<Boolean> getObservable() {
        return mBehaviorSubject;
    }

    public static void setNewValue(boolean value) {
        mBehaviorSubject.onNext(value);
    }
}
