package com.lanvino.common.customelements.internal.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanvino.common.R;
import com.lanvino.common.uireusable.AnimationListenerAdapter;
import com.lanvino.common.util.Log;

/**
 * {@code BlinkImageView} is a simple subclass of {@link AppCompatImageView}
 * that animates the alpha of the image view to blink continuously.
 *<p>
 *     The blinking effect is implemented with an Alpha (transparency) animation.
 * </p>
 * Specified like:
 * <pre>{@code
 *     <com.lanvino.common.customelements.internal.views.BlinkImageView
 *         android:layout_width="24dp"
 *         android:layout_height="24dp"
 *         android:src="@drawable/ic_number_round"
 *         app:duration="1100"
 *         app:autostart="true"
*       />
 * }</pre>
 * @see R.styleable#BlinkImageView
 */
public class BlinkImageView extends AppCompatImageView {
    private static final String TAG = "BlinkImageView";
    private static final float FRAME_TIME = 16.67f;
    /**
     * Milliseconds, as passed to Animation.setDuration.
     */
    private static final int DEFAULT_BLINK_TIME = 1000;

    /** The state which decides whether or not this view is currently blinking. */
    private boolean mShouldBlink;
    /** The total time of one blink cycle. */
    private int mDuration = DEFAULT_BLINK_TIME;
    /** The last fade animation started by stopBlinking. */
    private Animation mStopAnimation;

    public BlinkImageView(final Context context ) {
        super( context );
        init( context, null, 0, 0 );
    }

    public BlinkImageView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        init( context, attrs, 0, 0 );
    }

    public BlinkImageView( final Context context, final AttributeSet attrs,
                       final int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        // defStyleAttr is also passed as the style resource argument.
        init( context, attrs, defStyleAttr, defStyleAttr );
    }

    // setting default values, reading styleable attribute, etc.
    private void init( final Context context, final AttributeSet attrs,
                       final int defStyleAttr, final int defStyleRes ) {
        TypedArray ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.BlinkImageView,
            defStyleAttr, defStyleRes
        );
        mShouldBlink = ta.getBoolean( R.styleable.BlinkImageView_autostart, false );
        mDuration = ta.getInteger( R.styleable.BlinkImageView_duration, DEFAULT_BLINK_TIME );
        // prevent weird blink artifact by not allowing blink time that is
        // temporally less than one frame.
        if( mDuration <= FRAME_TIME ) {
            mDuration = DEFAULT_BLINK_TIME;
        }
        ta.recycle();
    }

    /**
     * Whether or not this view is currently animating to Alpha 0 then
     * animating to Alpha 1.
     * @return {@code true} if the image is blinking; otherwise it returns {@code false}.
     */
    public boolean isBlinking() {
        // Both conditions are needed: the flag may be set while no animation has started yet, and
        // a fade-out animation may still run after the flag is cleared.
        return mShouldBlink && getAnimation() != null;
    }

    /**
     * Start the Blinking View animation.
     * <br/>Note: Animation will not start blinking if
     * {@link BlinkImageView#getVisibility()} is not
     * {@link View#VISIBLE} until
     * {@link BlinkImageView#onAttachedToWindow} is called.
     */
    public void startBlinking() {
        // Resets the view's own alpha, since the blink animation only changes drawn alpha on top
        // of it.
        setAlpha( 1f ); // This sets alpha of the view not the animation
        mShouldBlink = true;
        tryToBlink();
    }

    /**
     * Stops the Blinking Animation.
     * @param toInvisible Whether to end with an animation to 0 or 1 alpha.
     */
    public void stopBlinking( final boolean toInvisible ) {
        // Leaves a view with no blink running untouched, so no fade animation is started for it.
        if( !isBlinking() ) { // if already stopped or never started
            return;
        }
        clearAnimation();
        mShouldBlink = false;
        Animation alpha = new AlphaAnimation(
            this.getAlpha(),
            toInvisible ? 0f : 1f
        );
        alpha.setInterpolator( new AccelerateDecelerateInterpolator() );
        alpha.setDuration( 500 );
        alpha.setFillAfter( true );
        alpha.setAnimationListener( new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd( Animation animation ) {
                Log.d( TAG, "Animation " + animation + " ended"
                           + ( toInvisible ? " to invisible" : "" ) );
                // Skips hiding if startBlinking was called again, or the view was made visible,
                // while the fade-out was still running.
                if( toInvisible && !mShouldBlink && animation == mStopAnimation ) {
                    hideView();
                }
            }
        } );
        Log.d( TAG, "Starting \"the end\" animation: " + alpha );
        mStopAnimation = alpha;
        startAnimation( alpha );
    }

    /**
     * Set the amount of time it takes to blink from alpha 1-0-1.
     * @param time The time blink takes.
     */
    public void setBlinkDuration( final int time ) {
        // Takes effect only when the next blink animation starts; a running blink keeps its old
        // duration.
        mDuration = time <= FRAME_TIME ? DEFAULT_BLINK_TIME : time;
    }

    /**
     * Calling the overridden setVisibility would call stopBlinking again from inside the
     * fade-out's end callback.
     */
    public void hideView() {
        // should call super.setVisibility, so that setVisibility(View.xyz) will not override and cause recursive calling
        super.setVisibility( View.GONE );
    }

    /**
     * Stops blinking and set the visibility.
     * @see View#setVisibility(int)
     */
    @Override
    public void setVisibility( final int visibility ) {
        // Stopping with a fade to transparent runs before the superclass change; the visibility
        // change itself applies at once.
        if( visibility == View.GONE || visibility == View.INVISIBLE ) {
            // blink phase should be ended.
            stopBlinking( true );
        } else if( visibility == View.VISIBLE && !mShouldBlink
                   && mStopAnimation != null && getAnimation() == mStopAnimation ) {
            // a pending fade to transparent must not hide the view again.
            mStopAnimation = null;
            clearAnimation();
        }
        super.setVisibility( visibility );
    }

    private void tryToBlink() {
        // Autostart only takes effect once the view is attached and VISIBLE; otherwise the flag
        // stays set for a later attach.
        if( mShouldBlink && getVisibility() == VISIBLE ) {
            clearAnimation(); // clear the "stop" animation if it is running
            Animation alpha = new AlphaAnimation( 0, 1 );
            alpha.setInterpolator( new AccelerateDecelerateInterpolator() );
            alpha.setDuration( mDuration );
            alpha.setFillAfter( true );
            // An infinite reversing animation gives one fade-in and one fade-out per mDuration
            // each, so a full 1-0-1 cycle takes two durations.
            alpha.setRepeatCount( Animation.INFINITE );
            alpha.setRepeatMode( Animation.REVERSE );
            Log.d( TAG, "Starting a new animation" );
            startAnimation( alpha );
        } else {
            Log.d( TAG, "Not starting blink because blinking is off or visibility is not \"visible\"" );
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tryToBlink();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mShouldBlink stays set, so a visible view blinks again on the next attach.
        clearAnimation();
    }
}
