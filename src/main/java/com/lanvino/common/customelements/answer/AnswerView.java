/*
 * Draws and drives a circular answer control: a draggable thumb sits in the centre of a square
 * area, three options sit on the left, right and top edges of that area, and staggered ripple
 * rings pulse outward while the thumb is untouched. init reads styled attributes into four-slot
 * arrays indexed by the POS_ constants. onLayout derives mSpaceBounds and places every icon from
 * it. onTouchEvent moves the thumb under the finger, tests it against the options to set the
 * state, and on release animates it back to the centre. onDraw paints purely from the shared
 * bounds and animator values, and the two animator listeners feed thumb positions back and return
 * the state to IDLE.
 */
package com.lanvino.common.customelements.answer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.lanvino.common.R;
import com.lanvino.common.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class AnswerView extends View {

    /**
     * Values reported through the listener. IDLE, MOVING and SETTLING describe the thumb itself;
     * TOUCHING_ values are set while a drag overlaps an option, SELECTED_ values when the finger
     * lifts over one.
     */
    public static final int IDLE = 0;
    public static final int MOVING = 1;
    public static final int SETTLING = 2;
    public static final int TOUCHING_LEFT = 3;
    public static final int TOUCHING_RIGHT = 4;
    public static final int TOUCHING_TOP = 5;
    public static final int SELECTED_LEFT = 6;
    public static final int SELECTED_RIGHT = 7;
    public static final int SELECTED_TOP = 8;

    /**
     * Marker for ints holding one of the state constants above; with SOURCE retention it is
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnswerViewState {
    };

    /**
     * Called from changeState only when the state really changes, on whichever thread changed it
     * (touch dispatch or animator callbacks).
     */
    public interface OnAnswerViewStateChangedListener {

        void onAnswerViewStateChanged(AnswerView view, @AnswerViewState int state);
    }

    private static final String TAG = "AnswerView";

    /**
     * Alpha on the 0 to 255 scale; the dimmed value is used for disabled elements.
     */
    private static final int ALPHA_FULL = 255;
    private static final int ALPHA_DIM = 170;

    /**
     * Durations in milliseconds: one ripple cycle and the thumb's return trip to the centre.
     */
    private static final int ANIM_RIPPLE = 2000;
    private static final int ANIM_THUMB = 400;

    /**
     * Slots into the four-element arrays mSize, mVisibility, mEnabled, mInactiveIcons and
     * mActiveIcons, which are all allocated with length 4 to match.
     */
    private static final int POS_LEFT = 0;
    private static final int POS_RIGHT = 1;
    private static final int POS_TOP = 2;
    private static final int POS_THUMB = 3;

    private static final float RIPPLE_ALPHA_MAX = 180f;
    private static final float DEF_THUMB_SIZE = 64f;
    private static final float DEF_OPTION_SIZE = 48f;
    private static final float DEF_RIPPLE_LINE_WIDTH = 1.5f;
    private static final float DEF_CIRCLE_LINE_WIDTH = 3f;

    private Paint mCirclePaint;
    private Paint mBitmapPaint;
    private Paint mRippleLinePaint;

    /**
     * Inactive icons hold the bounds that layout writes and hit testing reads; the active icon at
     * each slot copies those bounds so either can be drawn in the same place.
     */
    private Drawable[] mInactiveIcons;
    private Drawable[] mActiveIcons;

    private int[] mSize;
    private boolean[] mVisibility;
    private boolean[] mEnabled;
    private int mRippleLineCount;
    private int mRippleLineColor;
    private int mRippleLineWidth;
    private int mCircleLineColor;
    private int mCircleLineWidth;
    private boolean mCircleVisible;

    /**
     * mRippleAnimators has exactly mRippleLineCount entries, each null when that ring is not
     * running. The two thumb animators each move one coordinate of the thumb on its way back to
     * the centre.
     */
    private ValueAnimator[] mRippleAnimators;
    private ValueAnimator mThumbAnimatorLeft;
    private ValueAnimator mThumbAnimatorTop;

    /**
     * mTouchPoint is non-null only while a drag is in progress and doubles as the touching flag
     * for drawing and thumb placement. mSpaceBounds is the square the thumb moves in; its edges
     * pass through the option centres.
     */
    private Point mTouchPoint;
    private Rect mSpaceBounds;
    private OnAnswerViewStateChangedListener mListener;
    private @AnswerViewState
    int mState = IDLE;

    public AnswerView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    /**
     * Relies on the four-argument View constructor, which exists from API level 21.
     */
    public AnswerView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        init(context, attrs, defStyle, defStyle2);
    }

    /**
     * Reads every attribute, substituting a transparent drawable for any missing icon so later
     * code never checks icons for null. Icon bounds stay empty here; onLayout fills them once the
     * view has a size.
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyle2) {

        debug("Constructing " + toString());

        // Density converts the dp defaults into pixels.
        final float density = getResources().getDisplayMetrics().density;

        // defStyle and defStyle2 are passed on as the default style attribute and default style
        // resource.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AnswerView, defStyle, defStyle2);

        // Six ripple rings unless the layout says otherwise.
        mRippleLineCount = attributes.getInteger(R.styleable.AnswerView_rippleLineCount, 6);
        mRippleLineWidth =
                attributes.getDimensionPixelSize(R.styleable.AnswerView_rippleLineWidth, Math.round(DEF_RIPPLE_LINE_WIDTH * density));
        mRippleLineColor = attributes.getColor(R.styleable.AnswerView_rippleLineColor, Color.WHITE);
        mCircleVisible = attributes.getBoolean(R.styleable.AnswerView_circleVisible, true);
        mCircleLineWidth =
                attributes.getDimensionPixelSize(R.styleable.AnswerView_circleLineWidth, Math.round(DEF_CIRCLE_LINE_WIDTH * density));
        mCircleLineColor = attributes.getColor(R.styleable.AnswerView_circleColor, Color.WHITE);
        debugWithFormat("Ripple: count=%d, width=%d, color=%s; Circle: width=%d, color=%s, visible=%b", mRippleLineCount, mRippleLineWidth,
                hex(mRippleLineColor), mCircleLineWidth, hex(mCircleLineColor), mCircleVisible);

        // Every element is visible unless its attribute turns it off.
        mVisibility = new boolean[4];
        mVisibility[POS_LEFT] = attributes.getBoolean(R.styleable.AnswerView_leftOptionVisible, true);
        mVisibility[POS_RIGHT] = attributes.getBoolean(R.styleable.AnswerView_rightOptionVisible, true);
        mVisibility[POS_TOP] = attributes.getBoolean(R.styleable.AnswerView_topOptionVisible, true);
        mVisibility[POS_THUMB] = attributes.getBoolean(R.styleable.AnswerView_thumbVisible, true);
        debugWithFormat("Visibilities: left=%b, right=%b, top=%b, thumb=%b", mVisibility[POS_LEFT], mVisibility[POS_RIGHT],
                mVisibility[POS_TOP], mVisibility[POS_THUMB]);

        mEnabled = new boolean[4];
        mEnabled[POS_LEFT] = attributes.getBoolean(R.styleable.AnswerView_leftOptionEnabled, true);
        mEnabled[POS_RIGHT] = attributes.getBoolean(R.styleable.AnswerView_rightOptionEnabled, true);
        mEnabled[POS_TOP] = attributes.getBoolean(R.styleable.AnswerView_topOptionEnabled, true);
        mEnabled[POS_THUMB] = attributes.getBoolean(R.styleable.AnswerView_thumbEnabled, true);
        debugWithFormat("Enabled: left=%b, right=%b, top=%b, thumb=%b", mEnabled[POS_LEFT], mEnabled[POS_RIGHT], mEnabled[POS_TOP],
                mEnabled[POS_THUMB]);

        mSize = new int[4];
        mSize[POS_LEFT] = attributes.getDimensionPixelSize(R.styleable.AnswerView_leftOptionSize, Math.round(DEF_OPTION_SIZE * density));
        mSize[POS_RIGHT] = attributes.getDimensionPixelSize(R.styleable.AnswerView_rightOptionSize, Math.round(DEF_OPTION_SIZE * density));
        mSize[POS_TOP] = attributes.getDimensionPixelSize(R.styleable.AnswerView_topOptionSize, Math.round(DEF_OPTION_SIZE * density));
        mSize[POS_THUMB] = attributes.getDimensionPixelSize(R.styleable.AnswerView_thumbSize, Math.round(DEF_THUMB_SIZE * density));
        debugWithFormat("Sizes: left=%b, right=%b, top=%b, thumb=%b", mSize[POS_LEFT], mSize[POS_RIGHT], mSize[POS_TOP], mSize[POS_THUMB]);

        // getDrawable yields null when the attribute is absent, hence the empty-drawable fallback
        // for each slot.
        mInactiveIcons = new Drawable[4];
        mInactiveIcons[POS_LEFT] = attributes.getDrawable(R.styleable.AnswerView_leftIconInactive);
        if (mInactiveIcons[POS_LEFT] == null) {
            mInactiveIcons[POS_LEFT] = createEmptyDrawable();
        }
        mInactiveIcons[POS_RIGHT] = attributes.getDrawable(R.styleable.AnswerView_rightIconInactive);
        if (mInactiveIcons[POS_RIGHT] == null) {
            mInactiveIcons[POS_RIGHT] = createEmptyDrawable();
        }
        mInactiveIcons[POS_TOP] = attributes.getDrawable(R.styleable.AnswerView_topIconInactive);
        if (mInactiveIcons[POS_TOP] == null) {
            mInactiveIcons[POS_TOP] = createEmptyDrawable();
        }
        mInactiveIcons[POS_THUMB] = attributes.getDrawable(R.styleable.AnswerView_thumbIconInactive);
        if (mInactiveIcons[POS_THUMB] == null) {
            mInactiveIcons[POS_THUMB] = createEmptyDrawable();
        }
        debugWithFormat("Inactive icons: left=%s, right=%s, top=%s, thumb=%s", mInactiveIcons[POS_LEFT], mInactiveIcons[POS_RIGHT],
                mInactiveIcons[POS_TOP], mInactiveIcons[POS_THUMB]);

        mActiveIcons = new Drawable[4];
        mActiveIcons[POS_LEFT] = attributes.getDrawable(R.styleable.AnswerView_leftIconActive);
        if (mActiveIcons[POS_LEFT] == null) {
            mActiveIcons[POS_LEFT] = createEmptyDrawable();
        }
        mActiveIcons[POS_RIGHT] = attributes.getDrawable(R.styleable.AnswerView_rightIconActive);
        if (mActiveIcons[POS_RIGHT] == null) {
            mActiveIcons[POS_RIGHT] = createEmptyDrawable();
        }
        mActiveIcons[POS_TOP] = attributes.getDrawable(R.styleable.AnswerView_topIconActive);
        if (mActiveIcons[POS_TOP] == null) {
            mActiveIcons[POS_TOP] = createEmptyDrawable();
        }
        mActiveIcons[POS_THUMB] = attributes.getDrawable(R.styleable.AnswerView_thumbIconActive);
        if (mActiveIcons[POS_THUMB] == null) {
            mActiveIcons[POS_THUMB] = createEmptyDrawable();
        }
        debugWithFormat("Active icons: left=%s, right=%s, top=%s, thumb=%s", mActiveIcons[POS_LEFT], mActiveIcons[POS_RIGHT],
                mActiveIcons[POS_TOP], mActiveIcons[POS_THUMB]);

        // The TypedArray must be recycled only after its last read.
        attributes.recycle();

        // Outline-only stroke used for the boundary circle shown while dragging.
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeJoin(Paint.Join.ROUND);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setStrokeMiter(mCircleLineWidth);
        mCirclePaint.setStrokeWidth(mCircleLineWidth);
        mCirclePaint.setColor(mCircleLineColor);

        mRippleLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRippleLinePaint.setStyle(Paint.Style.STROKE);
        mRippleLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mRippleLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mRippleLinePaint.setStrokeMiter(mRippleLineWidth);
        mRippleLinePaint.setStrokeWidth(mRippleLineWidth);
        mRippleLinePaint.setColor(mRippleLineColor);

        // Filtering smooths bitmaps scaled into their bounds in drawIcon; its alpha is set before
        // each bitmap draw.
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(false);

        // Stays all zero until the first layout; onAttachedToWindow uses a zero centre to tell
        // that layout has not happened yet.
        mSpaceBounds = new Rect(0, 0, 0, 0);

        // The ripple array is sized from the line count, and the ripple loops iterate over
        // mRippleLineCount.
        mRippleAnimators = new ValueAnimator[mRippleLineCount];
        for (int i = 0; i < mRippleLineCount; i++) {
            mRippleAnimators[i] = null;
        }

        log("Constructed " + toString());
    }

    /**
     * Holds one listener, replaced on each call; null is allowed because changeState checks for
     * it.
     */
    public void setOnStateChangedListener(OnAnswerViewStateChangedListener listener) {
        mListener = listener;
    }

    public @AnswerViewState
    int getState() {
        return mState;
    }

    /**
     * Ignores a repeat of the current state so the listener sees only transitions; for example,
     * many ACTION_MOVE events with the thumb held over the left option fire TOUCHING_LEFT once.
     */
    private void changeState(@AnswerViewState int newState) {
        if (newState == mState) {
            return;
        }
        debug("Changing state to " + newState);
        mState = newState;
        if (mListener != null)
            mListener.onAnswerViewStateChanged(this, mState);
    }

    /**
     * ARGB value 0 is fully transparent, so this drawable paints nothing while still carrying
     * bounds.
     */
    private Drawable createEmptyDrawable() {
        return new ColorDrawable(0);
    }

    /**
     * end jumps the animator to its final value and fires onAnimationEnd; cancel below stops it
     * where it is and fires onAnimationCancel before onAnimationEnd.
     */
    private void endAnimation(Animator animator) {
        if (isAnimating(animator)) {
            animator.end();
        }
    }

    private void cancelAnimation(Animator animator) {
        if (isAnimating(animator)) {
            animator.cancel();
        }
    }

    /**
     * isStarted also covers the start-delay phase, when isRunning is still false, which matters
     * for the delayed ripple rings.
     */
    private boolean isAnimating(Animator animator) {
        return animator != null && (animator.isRunning() || animator.isStarted());
    }

    /**
     * True only while both the horizontal and the vertical return animators are active.
     */
    private boolean isThumbAnimating() {
        return isAnimating(mThumbAnimatorLeft) && isAnimating(mThumbAnimatorTop);
    }

    /**
     * Leaves the thumb wherever the animation had carried it; the cancel callback in
     * mAnimatorStateListener nulls the fields and sets IDLE as well.
     */
    private void cancelThumbAnimation() {

        cancelAnimation(mThumbAnimatorLeft);
        cancelAnimation(mThumbAnimatorTop);

        mThumbAnimatorLeft = null;
        mThumbAnimatorTop = null;
    }

    /**
     * Snaps the thumb to the centre, since end applies each animator's final value before the
     * fields are cleared.
     */
    private void endThumbAnimation() {

        endAnimation(mThumbAnimatorLeft);
        endAnimation(mThumbAnimatorTop);

        mThumbAnimatorLeft = null;
        mThumbAnimatorTop = null;
    }

    /**
     * Animates the thumb's left and top from its current bounds to the values that centre it in
     * mSpaceBounds; with centreX 300 and a 128 px thumb the left edge heads for 236. The
     * interpolator pulls back slightly, overshoots the target and settles on it. Frames arrive in
     * mAnimatorUpdateListener and the end callback restores IDLE.
     */
    private void startThumbAnimation() {

        mThumbAnimatorLeft = ValueAnimator.ofInt(mInactiveIcons[POS_THUMB].getBounds().left, mSpaceBounds.centerX() - mSize[POS_THUMB] / 2);
        mThumbAnimatorLeft.setDuration(ANIM_THUMB);
        mThumbAnimatorLeft.setInterpolator(new AnticipateOvershootInterpolator());
        mThumbAnimatorLeft.addListener(mAnimatorStateListener);
        mThumbAnimatorLeft.addUpdateListener(mAnimatorUpdateListener);

        mThumbAnimatorTop = ValueAnimator.ofInt(mInactiveIcons[POS_THUMB].getBounds().top, mSpaceBounds.centerY() - mSize[POS_THUMB] / 2);
        mThumbAnimatorTop.setDuration(ANIM_THUMB);
        mThumbAnimatorTop.setInterpolator(new AnticipateOvershootInterpolator());
        mThumbAnimatorTop.addListener(mAnimatorStateListener);
        mThumbAnimatorTop.addUpdateListener(mAnimatorUpdateListener);

        mThumbAnimatorLeft.start();
        mThumbAnimatorTop.start();
    }

    /**
     * Each ring's radius grows from 0 to mSpaceBounds.centerY() and repeats forever. Start delays
     * are staggered in milliseconds by height divided by ring count, using integer division: a 600
     * px tall area with 6 rings starts them 0, 100, 200, 300, 400 and 500 ms apart. With a count
     * of 0 the loop never runs, so the division is never reached.
     */
    private void startRippleAnimations() {

        for (int i = 0; i < mRippleLineCount; i++) {

            mRippleAnimators[i] = ValueAnimator.ofInt(0, mSpaceBounds.centerY());
            mRippleAnimators[i].setDuration(ANIM_RIPPLE);
            mRippleAnimators[i].setInterpolator(new DecelerateInterpolator());
            mRippleAnimators[i].setStartDelay((mSpaceBounds.height() / mRippleLineCount) * i);
            mRippleAnimators[i].setRepeatCount(ValueAnimator.INFINITE);
            mRippleAnimators[i].addListener(mAnimatorStateListener);
            mRippleAnimators[i].addUpdateListener(mAnimatorUpdateListener);
            mRippleAnimators[i].start();
        }
    }

    /**
     * Uses the current count, so it must run before mRippleLineCount changes; null entries are
     * skipped by isAnimating.
     */
    private void cancelRippleAnimations() {

        for (int i = 0; i < mRippleLineCount; i++) {
            cancelAnimation(mRippleAnimators[i]);
            mRippleAnimators[i] = null;
        }
    }

    /**
     * When the view is narrower than tall, the square spans between the left and right option
     * centres and is centred vertically; otherwise it spans between the top option's centre and
     * the same distance above the bottom padding, centred horizontally. For a 400 x 800 view with
     * no padding and 96 px options: availableSpace is 400 - 48 - 48 = 304, giving left 48, right
     * 352, top 248, bottom 552. For 800 x 400: height 304, top 48, bottom 352, left 248, right
     * 552.
     */
    private void calculateSpaceBounds() {

        if (getWidth() < getHeight()) {

            final int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
            final int availableSpace = availableWidth - mSize[POS_LEFT] / 2 - mSize[POS_RIGHT] / 2;

            mSpaceBounds.left = getPaddingLeft() + mSize[POS_LEFT] / 2;
            mSpaceBounds.right = getWidth() - getPaddingRight() - mSize[POS_RIGHT] / 2;
            mSpaceBounds.top = getHeight() / 2 - availableSpace / 2;
            mSpaceBounds.bottom = getHeight() / 2 + availableSpace / 2;

        } else {

            final int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom() - mSize[POS_TOP];
            final int availableSpace = availableHeight;

            mSpaceBounds.top = getPaddingTop() + mSize[POS_TOP] / 2;
            mSpaceBounds.bottom = getHeight() - getPaddingBottom() - mSize[POS_TOP] / 2;
            mSpaceBounds.left = getWidth() / 2 - availableSpace / 2;
            mSpaceBounds.right = getWidth() / 2 + availableSpace / 2;
        }
    }

    /**
     * Writes the fields of each inactive icon's getBounds() rectangle directly, then copies them
     * to the active icon. The left and right options are centred on the square's left and right
     * edges at mid height; the top option is centred on the top edge at mid width. mSpaceBounds
     * must already be current, since every value comes from it.
     */
    private void initializeIconBounds() {

        mInactiveIcons[POS_LEFT].getBounds().left = mSpaceBounds.left - mSize[POS_LEFT] / 2;
        mInactiveIcons[POS_LEFT].getBounds().right = mSpaceBounds.left + mSize[POS_LEFT] / 2;
        mInactiveIcons[POS_LEFT].getBounds().top = mSpaceBounds.centerY() - mSize[POS_LEFT] / 2;
        mInactiveIcons[POS_LEFT].getBounds().bottom = mSpaceBounds.centerY() + mSize[POS_LEFT] / 2;
        mActiveIcons[POS_LEFT].setBounds(mInactiveIcons[POS_LEFT].getBounds());

        mInactiveIcons[POS_RIGHT].getBounds().left = mSpaceBounds.right - mSize[POS_RIGHT] / 2;
        mInactiveIcons[POS_RIGHT].getBounds().right = mSpaceBounds.right + mSize[POS_RIGHT] / 2;
        mInactiveIcons[POS_RIGHT].getBounds().top = mSpaceBounds.centerY() - mSize[POS_RIGHT] / 2;
        mInactiveIcons[POS_RIGHT].getBounds().bottom = mSpaceBounds.centerY() + mSize[POS_RIGHT] / 2;
        mActiveIcons[POS_RIGHT].setBounds(mInactiveIcons[POS_RIGHT].getBounds());

        mInactiveIcons[POS_TOP].getBounds().left = mSpaceBounds.centerX() - mSize[POS_TOP] / 2;
        mInactiveIcons[POS_TOP].getBounds().right = mSpaceBounds.centerX() + mSize[POS_TOP] / 2;
        mInactiveIcons[POS_TOP].getBounds().top = mSpaceBounds.top - mSize[POS_TOP] / 2;
        mInactiveIcons[POS_TOP].getBounds().bottom = mSpaceBounds.top + mSize[POS_TOP] / 2;
        mActiveIcons[POS_TOP].setBounds(mInactiveIcons[POS_TOP].getBounds());

        calculateThumbBounds();
    }

    /**
     * Centres the thumb on the finger while dragging, otherwise on the square's centre. Odd sizes
     * lose a pixel to integer halving: a 65 px thumb gets 64 px bounds. While both return
     * animators run, this leaves the bounds the animation is writing.
     */
    private void calculateThumbBounds() {

        if (isThumbAnimating()) {
            return;
        }

        int left, right;
        int top, bottom;

        if (mTouchPoint == null) {
            left = mSpaceBounds.centerX() - mSize[POS_THUMB] / 2;
            right = mSpaceBounds.centerX() + mSize[POS_THUMB] / 2;
            top = mSpaceBounds.centerY() - mSize[POS_THUMB] / 2;
            bottom = mSpaceBounds.centerY() + mSize[POS_THUMB] / 2;
        } else {
            left = mTouchPoint.x - mSize[POS_THUMB] / 2;
            right = mTouchPoint.x + mSize[POS_THUMB] / 2;
            top = mTouchPoint.y - mSize[POS_THUMB] / 2;
            bottom = mTouchPoint.y + mSize[POS_THUMB] / 2;
        }

        mInactiveIcons[POS_THUMB].setBounds(left, top, right, bottom);
        mActiveIcons[POS_THUMB].setBounds(mInactiveIcons[POS_THUMB].getBounds());
    }

    /**
     * Euclidean distances rounded to int. In the Rect overloads, + binds tighter than >>, so left
     * + right >> 1 is the floored midpoint (left + right) / 2.
     */
    private int distance(Point p1, Point p2) {
        return (int) Math.round(Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2)));
    }

    private int distance(Point p, Rect rect) {
        return (int) Math.round(Math.sqrt(Math.pow(p.x - (rect.left + rect.right >> 1), 2) + Math.pow(p.y - (rect.top + rect.bottom >> 1), 2)));
    }

    private int distance(Rect rect1, Rect rect2) {
        return (int) Math.round(Math.sqrt(Math.pow((rect1.left + rect1.right >> 1) - ((rect2.left + rect2.right >> 1)), 2) + Math.pow((rect1.top + rect1.bottom >> 1) - ((rect2.top + rect2.bottom >> 1)), 2)));
    }

    /**
     * Treats half the rectangle's width as the radius of a circle at its centre; the test is
     * strict, so with a 304 px square a point exactly 152 px from the centre is outside.
     */
    private boolean isPointInCircle(Point p, Rect rect) {
        return Math.round(Math.sqrt(Math.pow(p.x - rect.centerX(), 2) + Math.pow(p.y - rect.centerY(), 2))) < rect.width() / 2;
    }

    /**
     * True only if all four corners of r lie strictly inside the circle inscribed in c's width.
     */
    private boolean isRectInCircle(Rect r, Rect c) {
        return Math.round(Math.sqrt(Math.pow(r.left - c.centerX(), 2) + Math.pow(r.top - c.centerY(), 2))) < c.width() / 2
        && Math.round(Math.sqrt(Math.pow(r.left - c.centerX(), 2) + Math.pow(r.bottom - c.centerY(), 2))) < c.width() / 2
        && Math.round(Math.sqrt(Math.pow(r.right - c.centerX(), 2) + Math.pow(r.top - c.centerY(), 2))) < c.width() / 2
        && Math.round(Math.sqrt(Math.pow(r.right - c.centerX(), 2) + Math.pow(r.bottom - c.centerY(), 2))) < c.width() / 2;
    }

    /**
     * Tests the thumb against left, then right, then top; the first visible, enabled option whose
     * bounds overlap the thumb wins, and later ones are not checked. Rect.intersects needs a real
     * overlap, so bounds that only share an edge do not count. With erase false the result is a
     * TOUCHING_ state, with true a SELECTED_ state; returns whether any option matched.
     */
    private boolean notifyListener(boolean erase) {

        if (mVisibility[POS_LEFT] && mEnabled[POS_LEFT] && Rect.intersects(mInactiveIcons[POS_LEFT].getBounds(), mInactiveIcons[POS_THUMB].getBounds())) {
            changeState(erase ? SELECTED_LEFT : TOUCHING_LEFT);
            return true;
        }

        if (mVisibility[POS_RIGHT] && mEnabled[POS_RIGHT] && Rect.intersects(mInactiveIcons[POS_RIGHT].getBounds(), mInactiveIcons[POS_THUMB].getBounds())) {
            changeState(erase ? SELECTED_RIGHT : TOUCHING_RIGHT);
            return true;
        }

        if (mVisibility[POS_TOP] && mEnabled[POS_TOP] && Rect.intersects(mInactiveIcons[POS_TOP].getBounds(), mInactiveIcons[POS_THUMB].getBounds())) {
            changeState(erase ? SELECTED_TOP : TOUCHING_TOP);
            return true;
        }

        return false;
    }

    /**
     * Drives a drag: down grabs the thumb if close enough, move tracks the finger and the touched
     * option, and up or cancel selects or settles before sending the thumb home.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Returning false on the down event means this view receives no further events of
                // the gesture.
                if (!mVisibility[POS_THUMB] || !mEnabled[POS_THUMB]) {
                    return false;
                }

                final Point touchPoint = new Point((int) event.getX(), (int) event.getY());
                // The grab radius is the full thumb size measured from the thumb's centre, so a
                // 128 px thumb can be picked up by a touch 100 px from its centre.
                if (distance(touchPoint, mInactiveIcons[POS_THUMB].getBounds()) < mSize[POS_THUMB]) {

                    // Stops a running return trip so its frames no longer overwrite the
                    // finger-driven bounds; the cancel callback briefly sets IDLE before MOVING
                    // below.
                    if (isThumbAnimating()) {
                        cancelThumbAnimation();
                    }

                    mTouchPoint = touchPoint;
                    calculateThumbBounds();
                    changeState(MOVING);
                    handled = true;

                    // Keeps a parent such as a scrolling container from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);

                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger position always updates, but the thumb only follows while inside the
                // circle, so outside it stays at its last inside position and option tests keep
                // using that.
                mTouchPoint.set((int) event.getX(), (int) event.getY());
                if (isPointInCircle(mTouchPoint, mSpaceBounds)) {
                    calculateThumbBounds();
                }
                // Leaving every option drops the state back from TOUCHING_ to MOVING.
                if (!notifyListener(false)) {
                    changeState(MOVING);
                }
                handled = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the touch point first switches drawing back to the idle look. The thumb
                // returns home whether or not an option was selected; a SELECTED_ state holds
                // until the return animation ends and the state listener sets IDLE.
                mTouchPoint = null;
                if (!notifyListener(true)) {
                    changeState(SETTLING);
                }
                startThumbAnimation();
                handled = true;

                // Hands interception back to the parent now that the gesture is over.
                getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        // Any handled event redraws and consumes; unhandled ones fall through to View.
        if (handled) {
            invalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        debugWithSize("Finished inflate");
    }

    /**
     * On the first attach the bounds are still zero, so ripples wait for onLayout; on a later
     * reattach the old bounds allow starting them at once. The state always restarts at IDLE.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        debugWithSize("Attached to window");
        if (mSpaceBounds.centerY() > 0) {
            startRippleAnimations();
        }
        changeState(IDLE);
    }

    /**
     * Stops every animator, snapping the thumb home, and resets the state to IDLE.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        debugWithSize("Detached from window");
        cancelRippleAnimations();
        endThumbAnimation();
        changeState(IDLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        debugWithSize("Measured, not handing..");
    }

    /**
     * Recomputes the square and then the icons, an order that matters since icons are placed from
     * the square. The first ring stands in for all rings when deciding whether ripples are already
     * running, so repeated layouts do not restart them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        debugWithSize("Layout");

        calculateSpaceBounds();
        initializeIconBounds();

        if (mRippleLineCount > 0 && !isAnimating(mRippleAnimators[0])) {
            startRippleAnimations();
        }
    }

    /**
     * Options appear only while a drag is in progress. An enabled option overlapping the thumb
     * shows its active icon, an enabled one not overlapping shows its inactive icon at full alpha,
     * and a disabled one shows its inactive icon dimmed. Bitmap icons are drawn through
     * mBitmapPaint scaled into their bounds, so alpha goes on the paint; other drawables get
     * setAlpha on themselves, which stays set on that drawable. Active icons that are not bitmaps
     * draw with whatever alpha they already carry.
     */
    private void drawIcon(int icon, Canvas canvas) {

        if (mVisibility[icon] && mTouchPoint != null) {

            if (mEnabled[icon]) {

                if (Rect.intersects(mInactiveIcons[icon].getBounds(), mInactiveIcons[POS_THUMB].getBounds())) {

                    if (mActiveIcons[icon] instanceof BitmapDrawable) {
                        mBitmapPaint.setAlpha(ALPHA_FULL);
                        canvas.drawBitmap(((BitmapDrawable) mActiveIcons[icon]).getBitmap(), null, mActiveIcons[icon].getBounds(), mBitmapPaint);
                    } else {
                        mActiveIcons[icon].draw(canvas);
                    }

                } else {

                    if (mInactiveIcons[icon] instanceof BitmapDrawable) {
                        mBitmapPaint.setAlpha(ALPHA_FULL);
                        canvas.drawBitmap(((BitmapDrawable) mInactiveIcons[icon]).getBitmap(), null, mInactiveIcons[icon].getBounds(), mBitmapPaint);
                    } else {
                        mInactiveIcons[icon].setAlpha(ALPHA_FULL);
                        mInactiveIcons[icon].draw(canvas);
                    }
                }

            } else {

                if (mInactiveIcons[icon] instanceof BitmapDrawable) {
                    mBitmapPaint.setAlpha(ALPHA_DIM);
                    canvas.drawBitmap(((BitmapDrawable) mInactiveIcons[icon]).getBitmap(), null, mInactiveIcons[icon].getBounds(), mBitmapPaint);
                } else {
                    mInactiveIcons[icon].setAlpha(ALPHA_DIM);
                    mInactiveIcons[icon].draw(canvas);
                }
            }
        }
    }

    /**
     * Layers from back to front: ripples (only with no touch), boundary circle (only while
     * touching), the three options, then the thumb on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (mRippleLineCount > 0 && mTouchPoint == null) {
            for (int i = 0; i < mRippleLineCount; i++) {
                if (isAnimating(mRippleAnimators[i])) {
                    // Each ring fades as it grows: at animated fraction 0.5 the alpha is round(0.5
                    // * 180) = 90.
                    mRippleLinePaint.setAlpha(Math.round((1f - mRippleAnimators[i].getAnimatedFraction()) * RIPPLE_ALPHA_MAX));
                    canvas.drawCircle(mSpaceBounds.centerX(), mSpaceBounds.centerY(), (int) mRippleAnimators[i].getAnimatedValue(), mRippleLinePaint);
                }
            }
        }

        if (mCircleVisible && mTouchPoint != null) {
            // Radius half the square's width, the same circle used by isPointInCircle to limit the
            // thumb.
            canvas.drawCircle(mSpaceBounds.centerX(), mSpaceBounds.centerY(), mSpaceBounds.width() / 2, mCirclePaint);
        }

        drawIcon(POS_LEFT, canvas);
        drawIcon(POS_RIGHT, canvas);
        drawIcon(POS_TOP, canvas);

        // The thumb is active while dragged, inactive at full alpha when idle, and inactive dimmed
        // when disabled.
        if (mVisibility[POS_THUMB]) {

            if (mEnabled[POS_THUMB]) {

                if (mTouchPoint != null) {
                    mActiveIcons[POS_THUMB].draw(canvas);
                } else {
                    mInactiveIcons[POS_THUMB].setAlpha(ALPHA_FULL);
                    mInactiveIcons[POS_THUMB].draw(canvas);
                }
            } else {
                mInactiveIcons[POS_THUMB].setAlpha(ALPHA_DIM);
                mInactiveIcons[POS_THUMB].draw(canvas);
            }
        }
    }

    /**
     * Shared by every animator, but only the two thumb animators are acted on; ripple ends are
     * ignored. Each thumb animator clears its own field and sets IDLE when it ends or is
     * cancelled; the second one to finish is a no-op in changeState.
     */
    private AnimatorListenerAdapter mAnimatorStateListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animator) {
            debug("Starting " + animator);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (animator == mThumbAnimatorLeft) {
                mThumbAnimatorLeft = null;
                changeState(IDLE);
            } else if (animator == mThumbAnimatorTop) {
                mThumbAnimatorTop = null;
                changeState(IDLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (animator == mThumbAnimatorLeft) {
                mThumbAnimatorLeft = null;
                changeState(IDLE);
            } else if (animator == mThumbAnimatorTop) {
                mThumbAnimatorTop = null;
                changeState(IDLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

    };

    /**
     * The horizontal thumb animator rewrites left and right, keeping top and bottom; the vertical
     * one rewrites top and bottom, keeping left and right. Both mirror the result onto the active
     * thumb. Ripple frames only trigger a redraw, and only while nothing is being touched, since
     * ripples are not drawn during a drag.
     */
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            if (animation == mThumbAnimatorLeft) {

                int left = (int) animation.getAnimatedValue();
                mInactiveIcons[POS_THUMB].setBounds(left, mInactiveIcons[POS_THUMB].getBounds().top, left + mSize[POS_THUMB],
                        mInactiveIcons[POS_THUMB].getBounds().bottom);
                mActiveIcons[POS_THUMB].setBounds(mInactiveIcons[POS_THUMB].getBounds());
                invalidate();

            } else if (animation == mThumbAnimatorTop) {

                int top = (int) animation.getAnimatedValue();
                mInactiveIcons[POS_THUMB].setBounds(mInactiveIcons[POS_THUMB].getBounds().left, top, mInactiveIcons[POS_THUMB].getBounds().right,
                        top + mSize[POS_THUMB]);
                mActiveIcons[POS_THUMB].setBounds(mInactiveIcons[POS_THUMB].getBounds());
                invalidate();

            } else if (mTouchPoint == null) {
                invalidate();
            }
        }
    };

    /**
     * Info-level message under this view's tag.
     */
    private void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    private void debugWithSize(String message) {
    }

    /**
     * Lowercase hex of the ARGB int without leading zeros; Color.WHITE becomes ffffffff.
     */
    private String hex(int color) {
        return Integer.toHexString(color);
    }

    /**
     * Debug-level message under this view's tag.
     */
    private void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Formats with the default locale before logging at debug level.
     */
    private void debugWithFormat(String format, Object... args) {
        Log.d(TAG, String.format(Locale.getDefault(), format, args));
    }

    public int getRippleLineCount() {
        return mRippleLineCount;
    }

    /**
     * Checks whether ripples were running, cancels them with the old count before the count
     * changes, reallocates the array to the new size, and restarts only if they were running.
     */
    public void setRippleLineCount(int rippleLineCount) {
        final boolean wasAnimating = mRippleLineCount > 0 && isAnimating(mRippleAnimators[0]);
        cancelRippleAnimations();
        mRippleLineCount = rippleLineCount;
        mRippleAnimators = new ValueAnimator[mRippleLineCount];
        if (wasAnimating) {
            startRippleAnimations();
        }
        postInvalidate();
    }

    public int getRippleLineWidth() {
        return mRippleLineWidth;
    }

    public void setRippleLineWidth(int rippleLineWidth) {
        mRippleLineWidth = rippleLineWidth;
        postInvalidate();
    }

    public int getRippleLineColor() {
        return mRippleLineColor;
    }

    public void setRippleLineColor(int rippleLineColor) {
        mRippleLineColor = rippleLineColor;
        // onDraw reads the colour from the paint, so the paint must be updated along with the
        // field.
        mRippleLinePaint.setColor(rippleLineColor);
        postInvalidate();
    }

    public int getCircleLineColor() {
        return mCircleLineColor;
    }

    public void setCircleLineColor(int circleColor) {
        mCircleLineColor = circleColor;
        // The paint is what onDraw uses, hence the update alongside the field.
        mCirclePaint.setColor(circleColor);
        postInvalidate();
    }

    public int getCircleLineWidth() {
        return mCircleLineWidth;
    }

    public void setCircleLineWidth(int circleLineWidth) {
        mCircleLineWidth = circleLineWidth;
        postInvalidate();
    }

    public boolean isCircleVisible() {
        return mCircleVisible;
    }

    public void setCircleVisible(boolean circleVisible) {
        mCircleVisible = circleVisible;
        postInvalidate();
    }

    public boolean isLeftOptionVisible() {
        return mVisibility[POS_LEFT];
    }

    /**
     * postInvalidate may be called from any thread. Visibility also gates notifyListener, so a
     * hidden option can no longer be touched or selected.
     */
    public void setLeftOptionVisible(boolean leftOptionVisible) {
        mVisibility[POS_LEFT] = leftOptionVisible;
        postInvalidate();
    }

    public boolean isRightOptionVisible() {
        return mVisibility[POS_RIGHT];
    }

    public void setRightOptionVisible(boolean rightOptionVisible) {
        mVisibility[POS_RIGHT] = rightOptionVisible;
        postInvalidate();
    }

    public boolean isTopOptionVisible() {
        return mVisibility[POS_TOP];
    }

    public void setTopOptionVisible(boolean topOptionVisible) {
        mVisibility[POS_TOP] = topOptionVisible;
        postInvalidate();
    }

    public boolean isThumbVisible() {
        return mVisibility[POS_THUMB];
    }

    /**
     * A hidden thumb also makes onTouchEvent reject the gesture at the down event.
     */
    public void setThumbVisible(boolean thumbVisible) {
        mVisibility[POS_THUMB] = thumbVisible;
        postInvalidate();
    }

    public boolean isLeftOptionEnabled() {
        return mEnabled[POS_LEFT];
    }

    /**
     * A disabled option is drawn dimmed and is skipped by notifyListener.
     */
    public void setLeftOptionEnabled(boolean leftOptionEnabled) {
        mEnabled[POS_LEFT] = leftOptionEnabled;
        postInvalidate();
    }

    public boolean isRightOptionEnabled() {
        return mEnabled[POS_RIGHT];
    }

    public void setRightOptionEnabled(boolean rightOptionEnabled) {
        mEnabled[POS_RIGHT] = rightOptionEnabled;
        postInvalidate();
    }

    public boolean isTopOptionEnabled() {
        return mEnabled[POS_TOP];
    }

    public void setTopOptionEnabled(boolean topOptionEnabled) {
        mEnabled[POS_TOP] = topOptionEnabled;
        postInvalidate();
    }

    public boolean isThumbEnabled() {
        return mEnabled[POS_THUMB];
    }

    /**
     * A disabled thumb is drawn dimmed and cannot be grabbed.
     */
    public void setThumbEnabled(boolean thumbEnabled) {
        mEnabled[POS_THUMB] = thumbEnabled;
        postInvalidate();
    }

    public int getLeftOptionSize() {
        return mSize[POS_LEFT];
    }

    /**
     * Positions derived from sizes are recomputed in onLayout; the thumb's size is also read on
     * each touch and animation frame.
     */
    public void setLeftOptionSize(int leftOptionSize) {
        mSize[POS_LEFT] = leftOptionSize;
        postInvalidate();
    }

    public int getRightOptionSize() {
        return mSize[POS_RIGHT];
    }

    public void setRightOptionSize(int rightOptionSize) {
        mSize[POS_RIGHT] = rightOptionSize;
        postInvalidate();
    }

    public int getTopOptionSize() {
        return mSize[POS_TOP];
    }

    public void setTopOptionSize(int topOptionSize) {
        mSize[POS_TOP] = topOptionSize;
        postInvalidate();
    }

    public int getThumbSize() {
        return mSize[POS_THUMB];
    }

    public void setThumbSize(int thumbSize) {
        mSize[POS_THUMB] = thumbSize;
        postInvalidate();
    }

    public Drawable getLeftInactiveIcon() {
        return mInactiveIcons[POS_LEFT];
    }

    /**
     * A null icon becomes the transparent placeholder, and the new drawable takes the bounds of
     * its active partner so it draws in place without waiting for a layout.
     */
    public void setLeftInactiveIcon(Drawable leftInactiveIcon) {
        mInactiveIcons[POS_LEFT] = leftInactiveIcon;
        if (mInactiveIcons[POS_LEFT] == null) {
            mInactiveIcons[POS_LEFT] = createEmptyDrawable();
        }
        mInactiveIcons[POS_LEFT].setBounds(mActiveIcons[POS_LEFT].getBounds());
        postInvalidate();
    }

    public Drawable getRightInactiveIcon() {
        return mInactiveIcons[POS_RIGHT];
    }

    public void setRightInactiveIcon(Drawable rightInactiveIcon) {
        mInactiveIcons[POS_RIGHT] = rightInactiveIcon;
        if (mInactiveIcons[POS_RIGHT] == null) {
            mInactiveIcons[POS_RIGHT] = createEmptyDrawable();
        }
        mInactiveIcons[POS_RIGHT].setBounds(mActiveIcons[POS_RIGHT].getBounds());
        postInvalidate();
    }

    public Drawable getTopInactiveIcon() {
        return mInactiveIcons[POS_TOP];
    }

    public void setTopInactiveIcon(Drawable topInactiveIcon) {
        mInactiveIcons[POS_TOP] = topInactiveIcon;
        if (mInactiveIcons[POS_TOP] == null) {
            mInactiveIcons[POS_TOP] = createEmptyDrawable();
        }
        mInactiveIcons[POS_TOP].setBounds(mActiveIcons[POS_TOP].getBounds());
        postInvalidate();
    }

    public Drawable getThumbInactiveIcon() {
        return mInactiveIcons[POS_THUMB];
    }

    public void setThumbInactiveIcon(Drawable thumbInactiveIcon) {
        mInactiveIcons[POS_THUMB] = thumbInactiveIcon;
        if (mInactiveIcons[POS_THUMB] == null) {
            mInactiveIcons[POS_THUMB] = createEmptyDrawable();
        }
        mInactiveIcons[POS_THUMB].setBounds(mActiveIcons[POS_THUMB].getBounds());
        postInvalidate();
    }

    public Drawable getLeftActiveIcon() {
        return mActiveIcons[POS_LEFT];
    }

    /**
     * Same fallback as the inactive setters; the active drawable copies the inactive icon's
     * bounds, which layout and hit testing keep current.
     */
    public void setLeftActiveIcon(Drawable leftActiveIcon) {
        mActiveIcons[POS_LEFT] = leftActiveIcon;
        if (mActiveIcons[POS_LEFT] == null) {
            mActiveIcons[POS_LEFT] = createEmptyDrawable();
        }
        mActiveIcons[POS_LEFT].setBounds(mInactiveIcons[POS_LEFT].getBounds());
        postInvalidate();
    }

    public Drawable getRightActiveIcon() {
        return mActiveIcons[POS_RIGHT];
    }

    public void setRightActiveIcon(Drawable rightActiveIcon) {
        mActiveIcons[POS_RIGHT] = rightActiveIcon;
        if (mActiveIcons[POS_RIGHT] == null) {
            mActiveIcons[POS_RIGHT] = createEmptyDrawable();
        }
        mActiveIcons[POS_RIGHT].setBounds(mInactiveIcons[POS_RIGHT].getBounds());
        postInvalidate();
    }

    public Drawable getTopActiveIcon() {
        return mActiveIcons[POS_TOP];
    }

    public void setTopActiveIcon(Drawable topActiveIcon) {
        mActiveIcons[POS_TOP] = topActiveIcon;
        if (mActiveIcons[POS_TOP] == null) {
            mActiveIcons[POS_TOP] = createEmptyDrawable();
        }
        mActiveIcons[POS_TOP].setBounds(mInactiveIcons[POS_TOP].getBounds());
        postInvalidate();
    }

    public Drawable getThumbActiveIcon() {
        return mActiveIcons[POS_THUMB];
    }

    /**
     * This setter copies no bounds; the new drawable gets them at the next calculateThumbBounds
     * call or thumb animation frame.
     */
    public void setThumbActiveIcon(Drawable thumbActiveIcon) {
        mActiveIcons[POS_THUMB] = thumbActiveIcon;
        if (mActiveIcons[POS_THUMB] == null) {
            mActiveIcons[POS_THUMB] = createEmptyDrawable();
        }
        postInvalidate();
    }
}
