package com.lanvino.common.uireusable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvino.common.R;
import com.lanvino.common.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * A {@link FrameLayout} that receives user input for drag and drop operations. Unlike
 * {@link FrameLayout}, it receives touch events on its entire inner space.
 */
public class DragDropFrameLayout extends FrameLayout {

    private static final int ANIMATION_DURATION_MS = 300;
    private static final int CLICK_DELAY_MS = 150;
    private static final String TAG = "DragDropFrameLayout";

    private static final int DEFAULT_MIN_SIZE = 300;

    private static final Rect ZERO = new Rect(0, 0, 0, 0);
    private static final RectF ZERO_F = new RectF(0f, 0f, 0f, 0f);

    private Subject<OnPositionChangedEvent> mSubject;

    private PointF mDefaultPosition;
    private PointF mNextPosition;
    private Point mDefaultMinSize;
    private Point mMinimizedSize;

    private boolean mIsAnimating;
    private boolean mIsInMaximizedMode;

    /**
     * Whether this view responds to user drag events.
     *
     * <p>Non-draggable views may still be animated internally.</p>
     */
    private boolean mIsDraggable;

    /**
     * Whether this view animates between the minimized and maximized modes when the show/hide
     * transition occurs.
     */
    private boolean mIsAnimationEnabled;
    /** Whether the view can be maximized or not. */
    private boolean mIsMaximizable;

    private int mTouchSlop;
    /** This view's current layout offsets with respect to its parent. */
    private Rect mOffsets;

    /** The most recent known bounds of this view's parent. */
    private RectF mParentSize;
    /** The previous known margins provided for this layout. */
    private Rect mMargins;

    private float mTouchEventDeltaX;
    private float mTouchEventDeltaY;
    private PointF mTouchEventOrigin;
    private long mTouchEventStartTime;

    public DragDropFrameLayout(@NonNull Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public DragDropFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public DragDropFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("unused")
    public DragDropFrameLayout(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Describes the current and next position of a {@link DragDropFrameLayout}. */
    public static final class OnPositionChangedEvent {

        /** The view that generated the event. */
        public final DragDropFrameLayout origin;

        public final PointF currentPosition;
        public final PointF nextPosition;
        public final boolean isMaximized;

        @NonNull
        public static OnPositionChangedEvent from(@NonNull DragDropFrameLayout origin) {
            final PointF currentPoint = new PointF(
                    origin.getX(),
                    origin.getY());
            final PointF nextPoint = origin.getNextPosition() != null
                    ? origin.getNextPosition()
                    : currentPoint;

            return new OnPositionChangedEvent(origin, currentPoint, nextPoint,
                    origin.isMaximized());
        }

        private OnPositionChangedEvent(
                @NonNull DragDropFrameLayout origin ,
                @NonNull PointF currentPoint,
                @NonNull PointF nextPoint,
                boolean isMaximized) {
            this.origin = origin;
            this.isMaximized = isMaximized;
            this.currentPosition = currentPoint;
            this.nextPosition = nextPoint;
        }
    }

    /**
     * Configures basic attributes for this view.
     *
     * @param context the context passed to all constructors.
     * @param attrs all optional XML attributes.
     * @param defStyleAttr all optional styling attributes.
     * @param defStyleRes the default style resource.
     */
    private void init(
            final @NonNull Context context,
            final @Nullable AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        Log.d(TAG, "Initializing " + TAG);

        // Allow a couple points of input movement before a tap stops counting as a click.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;

        mParentSize = new RectF(ZERO_F);
        mMargins = new Rect(ZERO);
        // The subject is serialized so onNext calls arriving from different threads are delivered
        // one at a time.
        mSubject = PublishSubject.<OnPositionChangedEvent>create().toSerialized();

        TypedArray array = context.obtainStyledAttributes(
                attrs,
                R.styleable.DragDropFrameLayout,
                defStyleAttr,
                defStyleRes);

        mIsMaximizable = array.getBoolean(R.styleable.DragDropFrameLayout_maximizable, true);
        mIsDraggable = array.getBoolean(R.styleable.DragDropFrameLayout_draggable, true);
        mIsAnimationEnabled = array.getBoolean(R.styleable.DragDropFrameLayout_animated, true);

        int minWidth = array.getDimensionPixelSize(R.styleable.DragDropFrameLayout_minimizedWidth, 0);
        int minHeight = array.getDimensionPixelSize(R.styleable.DragDropFrameLayout_minimizedHeight, 0);
        minWidth = Math.max(minWidth, 0);
        minHeight = Math.max(minHeight, 0);
        mMinimizedSize = new Point(minWidth, minHeight);

        int leftOffset = array.getDimensionPixelSize(R.styleable.DragDropFrameLayout_offsetStart, 0);
        int topOffset = array.getDimensionPixelSize(R.styleable.DragDropFrameLayout_offsetTop, 0);
        int rightOffset = array.getDimensionPixelSize(R.styleable.DragDropFrameLayout_offsetEnd, 0);
        int bottomOffset = array.getDimensionPixelSize(R.styleable.DragDropFrameLayout_offsetBottom, 0);
        mOffsets = new Rect(leftOffset, topOffset, rightOffset, bottomOffset);

        mDefaultPosition = new PointF(mOffsets.left, mOffsets.top);
        // The default minimized width is DEFAULT_MIN_SIZE density-scaled units, and the height is
        // half the width.
        int defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.density_pixel) * DEFAULT_MIN_SIZE;
        int defaultHeight = (int) (defaultWidth * 0.5f);
        mDefaultMinSize = new Point(defaultWidth, defaultHeight);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wait until we know our parent's size.
        if (ZERO_F.equals(mParentSize) || mIsAnimating) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int requestedWidth;
        int requestedHeight;

        if (mIsInMaximizedMode) {
            requestedWidth = (int) mParentSize.width();
            requestedHeight = (int) mParentSize.height();
        } else {
            Point minimizedSize = getShownMinimizedSize();
            requestedWidth = minimizedSize.x;
            requestedHeight = minimizedSize.y;
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(requestedHeight, MeasureSpec.EXACTLY);

        // The size is forced to EXACTLY so children measure against the mode size rather than the
        // parent's spec.
        setMeasuredDimension(requestedWidth, requestedHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skipped for the same reasons as onMeasure: the parent bounds are still unknown or an
        // animation owns the size.
        if (ZERO_F.equals(mParentSize) || mIsAnimating) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }

        boolean needsLayout = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        boolean maximizeRequested = params.width == LayoutParams.MATCH_PARENT &&
                params.height == LayoutParams.MATCH_PARENT;
        boolean atParentSize = w == mParentSize.width() && h == mParentSize.height();
        boolean atParentPosition = getX() == mParentSize.left && getY() == mParentSize.top;

        // A MATCH_PARENT request or a size equal to the parent's enters maximized mode, even when
        // maximize() was never called.
        if (!mIsInMaximizedMode && (maximizeRequested || atParentSize)) {
            mIsInMaximizedMode = needsLayout = true;
        }

        // A maximized view must sit exactly on the parent's bounds. The layout params get the
        // floored parent size, and listeners hear about the snap.
        if (mIsInMaximizedMode && (!atParentSize || !atParentPosition)) {
            setX(mParentSize.left);
            setY(mParentSize.top);
            params.width = (int) Math.floor(mParentSize.width());
            params.height = (int) Math.floor(mParentSize.height());
            needsLayout = true;
            notifyPositionListeners();
        }

        if (needsLayout) {
            // The layout is posted rather than requested directly, because this runs inside a
            // layout pass.
            post(this::requestLayout);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final View parent = (View) getParent();
        final ViewGroup.LayoutParams params = getLayoutParams();

        // Track the parent's bounds and our margins; any change triggers another layout pass.
        if (!mIsAnimating) {
            boolean needsLayout = updateRectF(
                    mParentSize,
                    0,
                    0,
                    parent.getWidth(),
                    parent.getHeight());

            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;

                needsLayout |= updateRect(
                        mMargins,
                        marginParams.getMarginStart(),
                        marginParams.topMargin,
                        marginParams.getMarginEnd(),
                        marginParams.bottomMargin);
            }

            if (needsLayout) {
                post(this::requestLayout);
                return;
            }
        }

        // When minimized, apply a pending position if there is one; otherwise keep the view
        // inside its parent.
        if (mNextPosition != null && !mIsInMaximizedMode) {
            PointF savedPosition = mNextPosition;

            // The pending position is cleared before applying it, so a later layout pass does not
            // re-apply a stale target.
            mNextPosition = null;
            setPosition(savedPosition);
        } else if (!mIsInMaximizedMode) {
            clampToParent();
        }
    }

    /**
     * Copies each edge into dest and returns true if any edge differed; dest is modified in place.
     */
    private boolean updateRect(Rect dest, int left, int top, int right, int bottom) {
        boolean dirty = false;

        if (dest.left != left) {
            dest.left = left;
            dirty = true;
        }

        if (dest.top != top) {
            dest.top = top;
            dirty = true;
        }

        if (dest.right != right) {
            dest.right = right;
            dirty = true;
        }

        if (dest.bottom != bottom) {
            dest.bottom = bottom;
            dirty = true;
        }

        return dirty;
    }

    /**
     * The float counterpart of updateRect, used for the parent bounds.
     */
    private boolean updateRectF(RectF dest, float left, float top, float right, float bottom) {
        boolean dirty = false;

        if (dest.left != left) {
            dest.left = left;
            dirty = true;
        }

        if (dest.top != top) {
            dest.top = top;
            dirty = true;
        }

        if (dest.right != right) {
            dest.right = right;
            dirty = true;
        }

        if (dest.bottom != bottom) {
            dest.bottom = bottom;
            dirty = true;
        }

        return dirty;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Fall through.
            case MotionEvent.ACTION_POINTER_DOWN: {
                mTouchEventOrigin = new PointF(event.getRawX(), event.getRawY());
                mTouchEventStartTime = System.currentTimeMillis();
                // Stores the offset between the view's corner and the finger in raw screen
                // coordinates, so a drag keeps the grab point under the finger instead of jumping
                // the corner to it. For example, a view at x=100 touched at rawX=130 gives a delta
                // of -30, and a move to rawX=200 places the view at x=170.
                mTouchEventDeltaX = getX() - event.getRawX();
                mTouchEventDeltaY = getY() - event.getRawY();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                // A move can arrive without a preceding down, for example after
                // onInterceptTouchEvent starts claiming the gesture. The origin is seeded here so
                // the up branch has a point to measure from. The drag deltas keep their old values
                // in that case.
                if (mTouchEventOrigin == null) {
                    mTouchEventOrigin = new PointF(event.getRawX(), event.getRawY());
                    mTouchEventStartTime = System.currentTimeMillis();
                }

                if (isDraggable() && !isMaximized()) {
                    setX(event.getRawX() + mTouchEventDeltaX);
                    setY(event.getRawY() + mTouchEventDeltaY);

                    clampToParent();
                }

                return true;
            }

            case MotionEvent.ACTION_CANCEL:
                // Fall through.
            case MotionEvent.ACTION_UP:
                // Fall through.
            case MotionEvent.ACTION_POINTER_UP:
                // Reached only after a down event or a move has set mTouchEventOrigin; an up or
                // cancel with no earlier down or move would dereference null here.
                float deltaX = event.getRawX() - mTouchEventOrigin.x;
                float deltaY = event.getRawY() - mTouchEventOrigin.y;
                float distance = (float) Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2));
                int eventTime = (int) (System.currentTimeMillis() - mTouchEventStartTime);

                // A short tap with little movement counts as a click that maximizes the view; a
                // cancelled gesture is no tap.
                if (event.getActionMasked() != MotionEvent.ACTION_CANCEL &&
                        distance <= mTouchSlop && eventTime <= CLICK_DELAY_MS && getVisibility() == VISIBLE &&
                        isEnabled() && !mIsAnimating) {
                    maximize();
                    performClick();
                }

                notifyPositionListeners();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /** Returns a stream of {@link OnPositionChangedEvent} objects bound to this object. */
    @NonNull
    public Observable<OnPositionChangedEvent> getPositionObservable() {
        return mSubject;
    }

    /**
     * Restricts drags to the parent bounds, minus the configured offsets.
     */
    public void clampToParent() {
        // All-zero parent bounds mean no layout has happened yet; clamping against them would pin
        // the view at the origin.
        if (isMissingParentSize()) {
            // Wait until we know about changes in this layout.
            return;
        }

        if (mIsInMaximizedMode) {
            return; // Maximized mode doesn't require this behavior.
        }

        // The left and top checks run before the right and bottom ones. When the view is larger
        // than the allowed area, the right and bottom edges win and the view may end up past the
        // left or top offset.
        if (getX() < mParentSize.left + mOffsets.left) {
            setX(mParentSize.left + mOffsets.left);
        }

        if (getY() < mParentSize.top + mOffsets.top) {
            setY(mParentSize.top + mOffsets.top);
        }

        if (getX() + getWidth() > mParentSize.right - mOffsets.right) {
            setX(mParentSize.right - getWidth() - mOffsets.right);
        }

        if (getY() + getHeight() > mParentSize.bottom - mOffsets.bottom) {
            setY(mParentSize.bottom - getHeight() - mOffsets.bottom);
        }
    }

    /**
     * Sends listeners this view's latest position state (current position, next position and
     * maximized state).
     */
    private void notifyPositionListeners() {
        mSubject.onNext(OnPositionChangedEvent.from(this));
    }

    /**
     * Changes this view to occupy the entire parent view area.
     */
    public void maximize() {
        if (!isMaximizable()) {
            return; // Guard clause.
        }

        // Without the parent's bounds only the mode flag is set. onSizeChanged and onMeasure apply
        // the full size once the bounds are known.
        if (isMissingParentSize()) {
            // We don't have parent information to resize, so we simply delay the actual resizing
            // until later.
            mIsInMaximizedMode = true;
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();

        if (!mIsAnimationEnabled) {
            mIsAnimating = false;
            mIsInMaximizedMode = true;
            // The current spot is saved so minimize() can return the view to where it was.
            mNextPosition = new PointF(getX(), getY());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setX(mParentSize.left);
            setY(mParentSize.top);

            notifyPositionListeners();
            post(this::requestLayout);

            return;
        }

        // The animation starts from the current layout param values. These can be MATCH_PARENT
        // (-1) or WRAP_CONTENT (-2), which the interpolation treats as pixel counts.
        Point startSize = new Point(params.width, params.height);
        Point endSize = new Point((int) mParentSize.width(), (int) mParentSize.height());

        // Any running move or size animation is cancelled so two listeners do not fight over the
        // layout params.
        animate().cancel();
        animate()
                .x(mParentSize.left)
                .y(mParentSize.top)
                .setInterpolator(new DecelerateInterpolator())
                .setUpdateListener(new SizeUpdatingAnimatorListener(this, startSize, endSize))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mIsAnimating = true;
                        // The position is captured when the animation starts, not when maximize()
                        // is called, so it reflects where the view really was.
                        mNextPosition = new PointF(getX(), getY());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mode flag flips only at the end, so onMeasure and onSizeChanged keep
                        // ignoring the view while it grows.
                        mIsInMaximizedMode = true;
                        mIsAnimating = false;

                        post(DragDropFrameLayout.this::requestLayout);
                        notifyPositionListeners();
                    }
                })
                .setDuration(ANIMATION_DURATION_MS);
    }

    /**
     * Changes this view to occupy its minimized area.
     */
    public void minimize() {
        if (!isMaximized()) {
            return; // Guard clause.
        }

        // With unknown parent bounds the flag is cleared, but execution continues and still
        // applies the minimized params and position.
        if (isMissingParentSize()) {
            mIsInMaximizedMode = false;
        }

        ViewGroup.LayoutParams params = getLayoutParams();

        // With no saved position, the view returns to the default position, which is the
        // configured start and top offsets.
        if (mNextPosition == null) {
            mNextPosition = mDefaultPosition;
        }

        if (!mIsAnimationEnabled) {
            mIsAnimating = false;
            mIsInMaximizedMode = false;
            // A minimized size of 0 is written straight into the layout params here; onMeasure
            // later replaces it with the default size.
            params.width = mMinimizedSize.x;
            params.height = mMinimizedSize.y;
            setX(mNextPosition.x);
            setY(mNextPosition.y);
            bringToFront();

            notifyPositionListeners();
            post(this::requestLayout);

            return;
        }

        Point startSize = new Point(params.width, params.height);
        // As in onMeasure, an axis with no configured minimized size shrinks to the default size.
        Point endSize = getShownMinimizedSize();

        animate().cancel();
        animate()
                .x(mNextPosition.x)
                .y(mNextPosition.y)
                .setInterpolator(new DecelerateInterpolator())
                .setUpdateListener(new SizeUpdatingAnimatorListener(this, startSize, endSize))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The view is brought to the front so it draws above its siblings while
                        // shrinking.
                        bringToFront();
                        mIsAnimating = true;
                        // The mode flag is cleared at the start of the animation, unlike
                        // maximize(), so isMaximized() no longer depends on this flag while the
                        // view shrinks.
                        mIsInMaximizedMode = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mIsAnimating = false;

                        // The view is clamped after shrinking because the saved position may no
                        // longer fit a changed parent.
                        clampToParent();
                        notifyPositionListeners();
                        post(DragDropFrameLayout.this::requestLayout);
                    }
                })
                .setDuration(ANIMATION_DURATION_MS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While minimized, every event is taken from the children so the whole view can be dragged
        // or tapped. When maximized, children receive input normally.
        return !isMaximized();
    }

    /** Calculates whether the parent's bounds are still unknown. */
    private boolean isMissingParentSize() {
        return ZERO_F.equals(mParentSize);
    }

    /**
     * Checks whether the user can drag this view.
     *
     * @return {@code true} if movement is possible.
     */
    public boolean isDraggable() {
        return mIsDraggable;
    }

    /** Disables or enables drag events for this view. */
    public void setDraggable(boolean isDraggable) {
        mIsDraggable = isDraggable;
        cancelPendingInputEvents();
    }

    public boolean isAnimated() {
        return mIsAnimationEnabled;
    }

    public void setAnimated(boolean isAnimated) {
        mIsAnimationEnabled = isAnimated;
        cancelPendingInputEvents();
    }

    /** Calculates whether this view's maximization functionality is able to run. */
    public boolean isMaximizable() {
        // This is false while the view is already maximized, which makes maximize() a no-op in
        // that state.
        return mIsMaximizable && !isMaximized();
    }

    /** Determines whether this view is showing at its minimized size. */
    public boolean isMinimized() {
        Point minimizedSize = getShownMinimizedSize();
        return getWidth() == minimizedSize.x && getHeight() == minimizedSize.y;
    }

    /** Determines whether this view is currently maximized. */
    public boolean isMaximized() {
        // Any one of three signals counts as maximized: the size matches the parent, the params
        // are MATCH_PARENT, or the mode flag is set.
        boolean maximizedAtParentSize = !isMissingParentSize() &&
                mParentSize.width() == getWidth() &&
                mParentSize.height() == getHeight();
        boolean maximizedInternally = getLayoutParams().width == LayoutParams.MATCH_PARENT &&
                getLayoutParams().height == LayoutParams.MATCH_PARENT;
        return maximizedAtParentSize || maximizedInternally || mIsInMaximizedMode;
    }

    public void setMaximizable(boolean maximizable) {
        // The view is minimized only on a change from true to false, while maximize() can still be
        // reached.
        if (mIsMaximizable && !maximizable) {
            // The view may no longer stay maximized, so we minimize it first.
            minimize();
        }

        mIsMaximizable = maximizable;
    }

    public Point getMinimizedSize() {
        return mMinimizedSize;
    }

    /**
     * The size the view shows at while minimized: a minimized size of 0 on either axis means no
     * size was configured, so the density-scaled default is used for that axis.
     */
    private Point getShownMinimizedSize() {
        return new Point(mMinimizedSize.x == 0 ? mDefaultMinSize.x : mMinimizedSize.x,
                mMinimizedSize.y == 0 ? mDefaultMinSize.y : mMinimizedSize.y);
    }

    /**
     * Fetches the next position of this view. Only non-null in the maximized mode.
     *
     * @return a position view. {@code null} if we're in minimized mode.
     */
    public PointF getNextPosition() {
        // Returns null when the view is minimized; otherwise returns the saved position, or the
        // default position if none was saved.
        return isMaximized() ? mNextPosition == null ? mDefaultPosition : mNextPosition : null;
    }

    public void setMinimizedSize(int newWidth, int newHeight) {
        if (newWidth <= 0 || newHeight <= 0) {
            throw new IllegalArgumentException("Width (" + newWidth + ") and height (" + newHeight
                    + ") must both be greater than 0");
        }
        mMinimizedSize = new Point(newWidth, newHeight);

        // While minimized, a new layout pass applies the new size (onMeasure reads it) and keeps
        // the view inside its parent.
        if (!isMaximized()) {
            post(this::requestLayout);
        }
    }

    /**
     * @param position A view's legal, local coordinates. {@code null} to reset the
     *                 current position.
     */
    public void setNextPosition(@Nullable PointF position) {
        // A null position is refused only until the parent's bounds are known; afterwards null is
        // stored and minimize() falls back to the default position.
        if (isMissingParentSize() && position == null) {
            return; // It is illegal to assign a null value in this circumstance.
        }

        mNextPosition = position;
    }

    /**
     * @param position A view's legal, local coordinates. Stored for later if the parent's
     *                 bounds are not known yet.
     */
    public void setPosition(@Nullable PointF position) {
        if (isMissingParentSize()) {
            // The position is kept as pending; onLayout applies it once the parent's bounds arrive
            // and the view is minimized.
            mNextPosition = position;
        } else {
            // A null position moves nothing, as before the parent's bounds are known.
            if (!isMaximized() && position != null) {
                setX(position.x);
                setY(position.y);

                clampToParent();
                post(this::requestLayout);
            }

            notifyPositionListeners();
        }
    }

    /**
     * Interpolates the owner view's layout size while an animation runs.
     */
    private static final class SizeUpdatingAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        private @NonNull View mOwnerView;
        private @NonNull Point mStartSize;
        private @NonNull Point mEndSize;

        SizeUpdatingAnimatorListener(
                final @NonNull View ownerView,
                final @NonNull Point startSize,
                final @NonNull Point endSize) {

            mOwnerView = ownerView;
            mStartSize = startSize;
            mEndSize = endSize;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Linear interpolation over the animated fraction. For example, going from 300 to 1000
            // at a fraction of 0.5 gives 300 + 350 = 650. The result is truncated toward zero on
            // each frame.
            mOwnerView.getLayoutParams().width = mStartSize.x + (int) ((mEndSize.x - mStartSize.x) *
                    animation.getAnimatedFraction());
            mOwnerView.getLayoutParams().height = mStartSize.y + (int) ((mEndSize.y - mStartSize.y) *
                    animation.getAnimatedFraction());
            mOwnerView.requestLayout();
        }
    }
}
