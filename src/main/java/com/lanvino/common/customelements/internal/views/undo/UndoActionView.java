/*
 * Implements a bar with a message and an undo button that slides into view by animating
 * translationY and hides itself again after a delay. The two children are built in code in
 * onFinishInflate, and updateContents pushes the stored texts and colors onto them, so setters
 * only take effect after that call. show animates to a chosen position and, when the animation
 * ends, starts a timer whose task posts hide back to the main thread. hide snaps or animates down,
 * cancels the timer and, unless the button was clicked, reports onUndoHidden; onClick reports
 * onUndoClicked instead. mClicked, mListener and the two animators are shared between these paths.
 */
package com.lanvino.common.customelements.internal.views.undo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.lanvino.common.R;
import com.lanvino.common.ui.PackedColor;
import com.lanvino.common.uiframework.branding.RippleOnTouchBoundedKt;
import com.lanvino.common.uiframework.coloring.Coloring;
import com.lanvino.common.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;
import java.util.TimerTask;

public class UndoActionView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "UndoActionView";

    private static final int ANIM_DURATION = 300;

    public static final int POSITION_LOW = 1;
    public static final int POSITION_HIGH = 2;

    /**
     * Set by onClick so the hide it triggers does not also report onUndoHidden; cleared again by
     * every show and hide.
     */
    private boolean mClicked;
    private boolean mIsAnimating;
    /**
     * Show targets computed in onSizeChanged; the high position sits exactly one view height above
     * the low one.
     */
    private int mPositionLow;
    private int mPositionHigh; // based on the actual view height.
    private int mScreenH;
    private Animator mAnimatorUp;
    private Animator mAnimatorDown;

    /**
     * Auto-hide timer and its task; both are cancelled and replaced on every scheduleTimer and
     * cancelled on every hide.
     */
    private Timer mTimer;
    private TimerTask mHideTask;
    private UndoActionListener mListener;
    /**
     * Main-thread handler created in onFinishInflate, used to move the timer callback back onto
     * the UI thread.
     */
    private Handler mHandler;

    /**
     * These defaults are overwritten in init: the texts always take the attribute value, while
     * colors and duration keep the default when their attribute is absent.
     */
    private String mButtonText = "UNDO";
    private String mMessageText = "We forgot to put the message here";
    /**
     * Auto-hide delay in milliseconds, counted from the end of the show animation.
     */
    private int mDuration = 5000;
    private int mBackgroundColor = Color.DKGRAY;
    private int mButtonTextColor = Color.YELLOW;
    private int mButtonHoverColor = Color.RED;
    private int mMessageTextColor = Color.GREEN;

    private TextView mButton;
    private TextView mMessage;

    public UndoActionView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public UndoActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public UndoActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    public UndoActionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs, defStyle, defStyleRes);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        // Reads the styleable attributes; the TypedArray must be recycled before returning.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UndoActionView, defStyle, defStyleRes);

        // The button text attribute is mandatory; inflating without it throws.
        mButtonText = a.getString(R.styleable.UndoActionView_undo_button_text);
        if (mButtonText == null) {
            throw new RuntimeException("Text attribute [undo_button_text] not set.");
        }

        mMessageText = a.getString(R.styleable.UndoActionView_undo_message_text);
        if (mButtonText == null) {
            throw new RuntimeException("Text attribute [undo_message_text] not set.");
        }

        mBackgroundColor = a.getColor(R.styleable.UndoActionView_undo_background_color, mBackgroundColor);
        mButtonTextColor = a.getColor(R.styleable.UndoActionView_undo_button_text_color, mButtonTextColor);
        mButtonHoverColor = a.getColor(R.styleable.UndoActionView_undo_button_hover_color, mButtonHoverColor);
        mMessageTextColor = a.getColor(R.styleable.UndoActionView_undo_message_text_color, mMessageTextColor);
        mDuration = a.getInteger(R.styleable.UndoActionView_undo_duration, mDuration);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // Recomputes the show targets on every resize, because the high position depends on the
        // measured height.
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        mPositionLow = mScreenH;
        mPositionHigh = mPositionLow - getHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are created here rather than in the constructor, so updateContents and
        // anything else touching mButton or mMessage must run after this method.
        mHandler = new Handler(Looper.getMainLooper());
        mButton = new TextView(getContext());
        mButton.setId(-1561482944);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button sits at the end edge, vertically centred; setMargins and setMarginEnd both
        // set the end gap, so it is kept in either layout direction.
        buttonParams.addRule(ALIGN_PARENT_END);
        buttonParams.addRule(CENTER_VERTICAL);
        int margin = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        buttonParams.setMargins(0, 0, margin, 0);
        buttonParams.setMarginEnd(margin);

        mButton.setLayoutParams(buttonParams);
        mButton.setGravity(Gravity.CENTER);
        mButton.setTypeface(android.graphics.Typeface.SANS_SERIF);
        mButton.setAllCaps(true);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_large));
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_nano);
        mButton.setPadding(padding, padding, padding, padding);
        mButton.setBackgroundColor(Color.TRANSPARENT);
        // The view itself handles the click in onClick.
        mButton.setOnClickListener(this);
        addView(mButton);

        mMessage = new TextView(getContext());
        mMessage.setId(-447758407);
        LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(CENTER_VERTICAL);
        messageParams.addRule(ALIGN_PARENT_START);
        int startMargin = margin;
        // The message gets its own end margin, and with single-line text and end ellipsis, long
        // messages are cut short rather than wrapping.
        int endMargin = getResources().getDimensionPixelSize(R.dimen.undo_action_view_message_right_margin);
        messageParams.setMargins(startMargin, 0, endMargin, 0);
        mMessage.setLayoutParams(messageParams);
        mMessage.setGravity(Gravity.START | Gravity.CENTER);
        mMessage.setTypeface(android.graphics.Typeface.SANS_SERIF);
        mMessage.setAllCaps(false);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_large));
        mMessage.setBackgroundColor(Color.TRANSPARENT);
        mMessage.setEllipsize(TextUtils.TruncateAt.END);
        mMessage.setSingleLine(true);
        mMessage.setClickable(false);
        addView(mMessage);

        // Applies the initial texts and colors now that the children exist.
        updateContents();

        invalidate();
    }

    /**
     * Clearing an existing listener with null first reports onUndoHidden to it, then slides the
     * bar away; mListener is already null when hide runs, so the old listener is not notified
     * twice. Swapping one listener for another sends no notification.
     */
    public void setListener(UndoActionListener listener) {
        if (mListener != null) {
            if (listener == null) {
                mListener.onUndoHidden();
                mListener = null;
                hide(false);
            }
        }
        mListener = listener;
    }

    public void updateContents() {
        // Calls the superclass, because this class overrides setBackgroundColor so that it only
        // stores the value.
        super.setBackgroundColor(mBackgroundColor);

        // In the layout editor the button gets a plain color; at runtime it gets a color state
        // list pairing the normal text color with the contrast of the hover color.
        if (!isInEditMode()) {
            int hoverTextColor = Coloring.getContrastColor(mButtonHoverColor);
            mButton.setTextColor(Coloring.createColorState(mButtonTextColor, hoverTextColor));
        } else {
            mButton.setTextColor(mButtonTextColor);
        }
        // Set different color and make the ripple bounded
        RippleOnTouchBoundedKt.setRippleOnTouchBounded(mButton, new PackedColor(mButtonHoverColor));
        mButton.setText(mButtonText);

        mMessage.setTextColor(mMessageTextColor);
        mMessage.setText(mMessageText);
        super.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any pending auto-hide and snaps the bar away; the immediate hide still reports
        // onUndoHidden but keeps the listener.
        cancelTimer();
        hide(true);
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Does nothing for a field that is still null, so it can run before any show.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mHideTask != null) {
            mHideTask.cancel();
        }
    }

    private void scheduleTimer() {
        // The log uses integer division: 5000 ms prints 5 and 2500 ms prints 2.
        Log.d(TAG, "Scheduling timer, hiding in " + (mDuration / 1000) + " seconds");
        cancelTimer();
        // Creates a fresh daemon Timer each time, because a cancelled Timer cannot schedule again.
        mTimer = new Timer("UndoActionHide", true);
        mHideTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Scheduled hide occurred");
                // The TimerTask runs on the timer thread, so the hide, which touches view
                // properties and animators, is posted to the main looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hide(false);
                    }
                });
            }
        };
        mTimer.schedule(mHideTask, mDuration);
    }

    /**
     * Maps a Positions constant to a stored position; unknown values fall back to low.
     */
    private int getPosition(@Positions int position) {
        switch (position) {
            case UndoActionView.POSITION_LOW:
                return mPositionLow;
            case UndoActionView.POSITION_HIGH:
                return mPositionHigh;
            default:
                return mPositionLow;
        }
    }

    public boolean isHidden() {
        // Hidden means translated down by exactly the view height, or by the
        // list_item_size_smaller dimension while the height is still 0. This is the same value
        // hide moves to, so a bar caught mid-animation reports not hidden.
        int hiddenY = getHeight() != 0 ? getHeight() : getResources().getDimensionPixelSize(R.dimen.list_item_size_smaller);
        return getTranslationY() == hiddenY;
    }

    public void show(@Positions int whichPosition) {
        int position = getPosition(whichPosition);
        Log.d(TAG, String.format("Show: Standing at Y%s, going to Y%s", getTop(), position));

        float start = getTranslationY();
        // A negative translation lifts the bar. With a height of 120, high gives -(mScreenH -
        // (mScreenH - 120)) = -120 and low gives -(mScreenH - mScreenH) = 0, so the result depends
        // only on the height.
        float end = -(mScreenH - position);
        mAnimatorUp = ObjectAnimator.ofFloat(UndoActionView.this, View.TRANSLATION_Y, start, end);
        mAnimatorUp.setDuration(ANIM_DURATION);
        mAnimatorUp.setInterpolator(new DecelerateInterpolator());
        mAnimatorUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mButton.setFocusable(false);
                mButton.setClickable(false);
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mButton.setClickable(true);
                mIsAnimating = false;
                scheduleTimer();
            }
        });
        // Cancels a running hide so the two animators do not both drive translationY.
        if (mAnimatorDown != null) {
            mAnimatorDown.cancel();
        }
        mAnimatorUp.start();
        // A new show starts with no click recorded.
        mClicked = false;
    }

    public void hide(boolean immediately) {
        Log.d(TAG, String.format("Hide: Standing at Y%s, going to Y%s", getTop(), mScreenH));
        float start = getTranslationY();
        // The hidden offset is the view height, or the list_item_size_smaller dimension while the
        // height is still 0 before layout.
        int end = getHeight() != 0 ? getHeight() : getResources().getDimensionPixelSize(R.dimen.list_item_size_smaller);
        if (immediately) {
            setTranslationY(end);
            UndoActionView.this.invalidate();
        }
        else {
            mAnimatorDown = ObjectAnimator.ofFloat(UndoActionView.this, View.TRANSLATION_Y, start, end);
            mAnimatorDown.setDuration(ANIM_DURATION);
            mAnimatorDown.setInterpolator(new DecelerateInterpolator());
            mAnimatorDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mButton.setFocusable(false);
                    mButton.setClickable(false);
                    mIsAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mButton.setClickable(true);
                    mIsAnimating = false;
                }
            });
            if (mAnimatorUp != null) {
                mAnimatorUp.cancel();
            }
            mAnimatorDown.start();
        }
        // Reports onUndoHidden only when the hide was not caused by a click, since onClick reports
        // onUndoClicked instead. The listener is dropped after an animated hide but kept after an
        // immediate one, so an immediate hide can report again later.
        if (mListener != null) {
            if (!mClicked) {
                mListener.onUndoHidden();
                if (!immediately) {
                    mListener = null;
                }
            }
        }
        // Every hide clears the click flag and cancels the auto-hide, so the timer cannot fire for
        // a bar that is already going down.
        mClicked = false;
        cancelTimer();
    }

    @Override
    public void onClick(View v) {
        // The flag must be set before hide so that hide skips onUndoHidden; the listener then gets
        // onUndoClicked once and is dropped.
        mClicked = true;
        hide(false);
        if (mListener != null) {
            mListener.onUndoClicked();
            mListener = null;
        }
    }

    /**
     * Provides no-op callbacks, so callers can override only the one they need.
     */
    public static class UndoActionAdapter implements UndoActionListener {
        @Override
        public void onUndoClicked() {
        }

        @Override
        public void onUndoHidden() {
        }
    }

    /**
     * A click and an animated hide both clear the listener after notifying it, so a listener hears
     * from only one of these paths.
     */
    public interface UndoActionListener {
        void onUndoClicked();

        void onUndoHidden();
    }

    public void setButtonText(int buttonText) {
        // Resolves the resource id at once; the button changes only on the next updateContents.
        mButtonText = getResources().getString(buttonText);
    }

    public void setButtonText(String buttonText) {
        mButtonText = buttonText;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        mButtonTextColor = buttonTextColor;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        // Takes milliseconds; the new value is used the next time a show animation ends and
        // schedules the timer.
        mDuration = duration;
    }

    public void setMessageTextColor(int messageTextColor) {
        mMessageTextColor = messageTextColor;
    }

    public void setButtonHoverColor(int buttonHoverColor) {
        mButtonHoverColor = buttonHoverColor;
    }

    public void setMessageText(int messageText) {
        mMessageText = getResources().getString(messageText);
    }

    public void setMessageText(String messageText) {
        mMessageText = messageText;
    }

    /**
     * Lint checks position arguments against this set; source retention gives it no runtime
     * effect.
     */
    @IntDef({
            POSITION_LOW,
            POSITION_HIGH,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Positions {

    }
}
