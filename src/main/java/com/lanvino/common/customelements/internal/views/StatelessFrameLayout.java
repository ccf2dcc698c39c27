/*
 * A FrameLayout that saves none of its own state, because the saved state it reports is always the
 * empty base state.
 */
package com.lanvino.common.customelements.internal.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that does not save any state of its own.
 */
public class StatelessFrameLayout extends FrameLayout {

    public StatelessFrameLayout(Context context) {
        super(context);
    }

    public StatelessFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatelessFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatelessFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Parcelable onSaveInstanceState(){
        // The superclass call must still run, since View checks that it was called; its result is
        // thrown away and EMPTY_STATE is returned.
        super.onSaveInstanceState();
        return View.BaseSavedState.EMPTY_STATE;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

}
