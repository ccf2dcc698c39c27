/*
 * An AppCompat Toolbar that logs when it is created and turns off instance-state saving, so its
 * state is not kept across a save and restore.
 */
package com.lanvino.common.customelements.internal.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.lanvino.common.util.Log;

/**
 * Customization on top of the AppCompat Toolbar
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {
    private static final String TAG = "Toolbar";

    public Toolbar(Context context) {
        super(context);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.d(Toolbar.class.getSimpleName(), "Initializing customized Toolbar");
        // The first flag stops this view saving its own state; this one stops a parent's save or
        // restore dispatch from reaching it and its children.
        setSaveEnabled(false);
        setSaveFromParentEnabled(false);
    }

    @Override
    public Parcelable onSaveInstanceState(){

        // With saving turned off in init, this runs only when called directly, and it passes the
        // superclass state through unchanged.
        Parcelable p = super.onSaveInstanceState();
        return p;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
