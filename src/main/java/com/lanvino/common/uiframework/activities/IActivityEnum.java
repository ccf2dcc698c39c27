/*
 * Each implementing value returns the Activity subclass it stands for.
 */
package com.lanvino.common.uiframework.activities;

import android.app.Activity;

/**
 * An activity Orion can switch to (the app lists its activities in an enum implementing this).
 */
public interface IActivityEnum {
    Class<? extends Activity> getActivityClass();
}
