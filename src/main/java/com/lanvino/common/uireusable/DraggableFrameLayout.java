package com.lanvino.common.uireusable;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Frame layout that can be dragged around inside its parent.
 * If used as an enclosing element to ordinary view/group, it makes it draggable and can propagate click events.
 * Example usage:
 *
 *	<com.lanvino.common.uireusable.DraggableFrameLayout
 *		<View android:clickable=true/>
 *			<Button android:clickable=true
 *				... />
 *	</com.lanvino.common.uireusable.DraggableFrameLayout/>
 *
 * A short tap is reported as a click on this layout and, if propagation is enabled,
 * on every enabled and visible direct child.
 */
public class DraggableFrameLayout extends FrameLayout {

	private static final long CLICK_TIME = 200;
	private static final String TAG = DraggableFrameLayout.class.getSimpleName();
	
	private long mStartTime = -1;

	private int mInitialX;
	private int mInitialY;
	private int mMinXPos, mMaxXPos;
	private int mMinYPos, mMaxYPos;

	private int mPreviewWidth;
	private int mPreviewHeight;
	private boolean mTouchEnabled = true;
	private boolean mLocked = false;
	private ViewGroup.MarginLayoutParams mParams;
	private boolean screenSizeSet = false;
	/**
	 * Large placeholder sizes keep the drag limits wide until real parent dimensions are known.
	 */
	private int mScreenWidth = 10000000;
	private int mScreenHeight = 100000000;
	private int mTopGravitySign = 1; // 1 for top gravity, -1 otherwise
	private int mLeftGravitySign = 1; // 1 for left gravity, -1 otherwise

	private PointF mRelativePosition = null; // it may be impossible to set the position immediately (at the time the variable is filled)

	private int mLeftParentMargin = 0;
	private int mTopParentMargin = 0;
	private int mRightParentMargin = 0;
	private int mBottomParentMargin = 0;

	private boolean mRotateInPortrait = false;
	private State mState = State.DISABLED;

	private boolean mPropagateTouch = true;

	public enum State {
		MAXIMIZED,
		PREVIEW,
		DISABLED
	}

	public DraggableFrameLayout(Context context) {
		super(context);
	}

	public DraggableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public DraggableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void enableTouchEvent(boolean touchEnabled) {
		mTouchEnabled = touchEnabled;
	}

	public boolean isTouchable() {
		return mTouchEnabled;
	}

	/**
	 * If set to true, a click on this layout will also be performed on its enabled, visible children,
	 * otherwise touch events will only be handled by DraggableFrameLayout
	 * @param propagate whether clicks are propagated to the children
	 */
	public void setPropagateTouch(boolean propagate){
		mPropagateTouch = propagate;
	}

	public boolean isTouchPropagated() {
		return mPropagateTouch;
	}

	public void lock() {
		mLocked = true;
	}

	public void unlock() {
		mLocked = false;
	}

	public void setParentDimensions(int width, int height) {
		// Zero or negative sizes are ignored, so the placeholder or last valid size stays in
		// effect.
		if (width > 0 && height > 0) {
			mScreenWidth = width;
			mScreenHeight = height;
			screenSizeSet = true;
		}
	}

	private void setParentDimensions() {
		setParentDimensions(((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
	}

	public PointF getRelativePosition() {
		mParams = (MarginLayoutParams) getLayoutParams();
		PointF relP = new PointF();
		if (screenSizeSet) {
			// sign because of gravity top/right
			relP.x = (mParams.leftMargin / (float) mScreenWidth) * Math.signum(mParams.leftMargin);
			relP.y = (mParams.topMargin / (float) mScreenHeight) * Math.signum(mParams.topMargin);
		} else relP.set(-1, -1);//dummy
		return relP;
	}

	public boolean setRelativePosition(PointF position) {
		readViewGravity();
		if (position.x < 0 || position.y < 0) setParentDimensions();
		if (!screenSizeSet) setParentDimensions();//may have changed due to portrait/landscape
		// Only strictly positive fractions are applied; zero or negative values are stored for a
		// later retry instead. Example: x 0.25 on a 1080 wide parent with right gravity gives
		// leftMargin -270.
		if (position.x > 0 && position.y > 0 && screenSizeSet) {
			setPosition(((int) (position.x * mScreenWidth)) * mLeftGravitySign, ((int) (position.y * mScreenHeight)) * mTopGravitySign, false);
			return true;
		} else mRelativePosition = position;//check done in onSize changed again
		return false;
	}

	public void setState(State state) {
		mState = state;
	}

	public State getState() {
		return mState;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A pending position is applied once the view has a size; it is kept until
		// setRelativePosition succeeds, so a failed attempt is retried on the next size change.
		if (mRelativePosition != null) if (setRelativePosition(mRelativePosition)) mRelativePosition = null;

	}

	/**
	 * returns the smaller of the absolute values of value1 and value2, with the sign of value1
	 */
	private int getAbsMinWithSameSign(int value1, int value2) {
		return Math.min(Math.abs(value1), Math.abs(value2)) * Integer.signum(value1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchEnabled && !mLocked) {
			int X, Y;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mParams = (MarginLayoutParams) getLayoutParams();
					// The tap timer starts only if none is running; every up or cancel resets it
					// to -1.
					if (mStartTime == -1) mStartTime = System.currentTimeMillis();
					setParentDimensions();
					readViewGravity();
					// Limits depend on gravity, margins and the view's own size, so they are
					// refreshed on every touch down after those are read.
					calculateScreenSize();
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
					// Offset between the margin and the finger, so later moves keep the grab point
					// under the finger.
					mInitialX = mParams.leftMargin - X;
					mInitialY = mParams.topMargin - Y;
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					//detect click
					if (mStartTime != -1 && System.currentTimeMillis() - mStartTime < CLICK_TIME) {
						performClick();
						if (mPropagateTouch) for (int i = 0; i < getChildCount(); i++) {
							View child = getChildAt(i);
							if (child.isEnabled() && child.getVisibility() == VISIBLE) child.performClick();
						}

					}
					mStartTime = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					int X1, Y1;
					X1 = (int) event.getRawX();
					Y1 = (int) event.getRawY();
					setPosition(X1 + mInitialX, Y1 + mInitialY, true);
					break;
			}
			// Every event is consumed, so touches never pass to views below this layout.
			return true;
		}
		return true;
	}

	public void setParentMargins(int left, int top, int right, int bottom) {
		mLeftParentMargin = left;
		mTopParentMargin = top;
		mRightParentMargin = right;
		mBottomParentMargin = bottom;
	}

	public void readViewGravity() {
		// gravity cannot be read from mParams itself: FrameLayout keeps it in its LayoutParams,
		// RelativeLayout keeps alignment rules instead
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			// Unspecified gravity (-1) counts as top-left, as FrameLayout places it; any other
			// vertical gravity than exactly TOP, including center, is treated as bottom.
			int gravity = params.gravity == -1 ? Gravity.TOP | Gravity.LEFT : params.gravity;
			mTopGravitySign = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 1 : -1;
			mLeftGravitySign = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 1 : -1;
			mParams = params;
		} else if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			boolean top = false;
			boolean left = false;
			int[] rules = params.getRules();
			// The rules array is indexed by verb and a non-zero entry means the rule is set; with
			// neither found the view counts as bottom and right anchored.
			if (rules[RelativeLayout.ALIGN_PARENT_TOP] != 0) {
				top = true;
			}
			if (rules[RelativeLayout.ALIGN_PARENT_LEFT] != 0) {
				left = true;
			}
			mTopGravitySign = top ? 1 : -1;
			mLeftGravitySign = left ? 1 : -1;
			mParams = params;
		}
	}

	private void calculateScreenSize() {
		// Bounds are distances from the edge the view is anchored to, so the margins swap roles
		// for right or bottom gravity. Example: width 1080, view 200, margins 10 gives a maximum
		// of 870.
		mMinXPos = mLeftGravitySign > 0 ? mLeftParentMargin : mRightParentMargin;
		mMaxXPos = mScreenWidth - getWidth() - (mLeftGravitySign > 0 ? mRightParentMargin : mLeftParentMargin);
		mMinYPos = mTopGravitySign > 0 ? mTopParentMargin : mBottomParentMargin;
		mMaxYPos = mScreenHeight - getHeight() - (mTopGravitySign > 0 ? mBottomParentMargin : mTopParentMargin);
	}

	private void setPosition(int x, int y, boolean adjust) {
		// The sign turns the margin into a distance from the anchored edge before comparing with
		// the minimum; a too small value is replaced by the minimum with the gravity sign.
		if (mLeftGravitySign * x < mMinXPos) x = mLeftGravitySign * mMinXPos;
		if (mTopGravitySign * y < mMinYPos) y = mTopGravitySign * mMinYPos;
		// While dragging, the distance is also capped at the maximum and keeps its sign;
		// programmatic positions skip this cap.
		if (adjust) mParams.leftMargin = getAbsMinWithSameSign(x, mMaxXPos);
		else mParams.leftMargin = x;
		if (adjust) mParams.topMargin = getAbsMinWithSameSign(y, mMaxYPos);
		else mParams.topMargin = y;
		// Opposite margins mirror the main ones so the layout size is unchanged when it is
		// shifted.
		mParams.bottomMargin = -mParams.topMargin;
		mParams.rightMargin = -mParams.leftMargin;
		requestLayout();
	}

	/**
	 * This will tell this view what width, height it will get in preview mode.
	 */
	public void setPreviewParams(int width, int height, boolean rotateInPortrait) {
		mPreviewHeight = height;
		mPreviewWidth = width;
		mRotateInPortrait = rotateInPortrait;
	}

	public int getPreviewHeight() {
		return mPreviewHeight;
	}

	public int getPreviewWidth() {
		return mPreviewWidth;
	}

	public boolean doRotateInPortrait() {
		return mRotateInPortrait;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// touch events are taken from the children unless touch is disabled and the view is unlocked
		return mTouchEnabled || mLocked;
	}
}
