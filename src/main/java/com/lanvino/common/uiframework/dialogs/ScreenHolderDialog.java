package com.lanvino.common.uiframework.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.popups.ScreenHolder;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.uiframework.screens.ScreenManager;
import com.lanvino.common.util.CrashInDebug;

/**
 * A dialog that shows one screen of the activity's ScreenManager: centred, as a bottom sheet, or
 * as a popup next to an anchor view. The screen is shown while the dialog is started and hidden
 * when it stops; a screen opened "for result" publishes its result to the result destination.
 *
 * Style: 0 or less wraps the screen's content; a positive style n makes the dialog take
 * (50 + 10 n) percent of the window's width and height (n = 5 or more: the whole window).
 */
public class ScreenHolderDialog extends AppCompatDialog implements ScreenHolder {
	private static final String TAG = "ScreenHolderDialog";

	private final Activity mActivity;
	private IScreenEnum mScreen;
	private Bundle mBundle;
	private IScreenEnum mResultDestination;
	private int mStyle;
	private boolean mShowTitle = true;
	private boolean mBottomSheet;
	private View mAnchorView;
	private int mGravity = Gravity.BOTTOM;
	private int mArrowColor = Color.TRANSPARENT;
	private int mArrowDirection;
	private int mWidth;
	private int mHeight;
	private Integer mBackgroundColor;
	private FrameLayout mContainer;

	protected ScreenHolderDialog(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public static Builder builder(Activity activity) {
		return new Builder(activity);
	}

	/** A dialog of the given style (UI type); the screen is put in with {@link #putScreen}. */
	public static ScreenHolderDialog createDialog(Activity activity, int uiTypeRes, boolean showTitle) {
		ScreenHolderDialog dialog = new ScreenHolderDialog(activity);
		dialog.mStyle = uiTypeRes;
		dialog.mShowTitle = showTitle;
		return dialog;
	}

	public ScreenHolderDialog putScreen(IScreenEnum screen, @Nullable Bundle bundle) {
		mScreen = screen;
		mBundle = bundle;
		return this;
	}

	public void setResultDestination(IScreenEnum destination) {
		mResultDestination = destination;
	}

	public IScreenEnum getResultDestination() {
		return mResultDestination;
	}

	/** True for a popup shown next to an anchor view. */
	public boolean isPopupStyle() {
		return mAnchorView != null;
	}

	/** The arrow colour and direction a popup was built with (the popup's side toward its anchor). */
	public int getArrowColor() {
		return mArrowColor;
	}

	public int getArrowDirection() {
		return mArrowDirection;
	}

	@Nullable
	private ScreenManager getScreenManager() {
		return mActivity instanceof AbstractActivity ? ((AbstractActivity) mActivity).getNewScreenManager() : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!mShowTitle) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
		mContainer = new FrameLayout(getContext());
		if (mBackgroundColor != null) {
			mContainer.setBackgroundColor(mBackgroundColor);
		}
		setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layoutWindow();
	}

	private void layoutWindow() {
		Window window = getWindow();
		if (window == null) {
			return;
		}
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (mStyle > 0) {
			float fraction = Math.min(1f, 0.5f + 0.1f * mStyle);
			width = (int) (metrics.widthPixels * fraction);
			height = (int) (metrics.heightPixels * fraction);
		}
		if (mWidth > 0) {
			width = mWidth;
		}
		if (mHeight > 0) {
			height = mHeight;
		}
		WindowManager.LayoutParams params = window.getAttributes();
		if (mBottomSheet) {
			params.gravity = Gravity.BOTTOM;
			width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else if (mAnchorView != null) {
			int[] location = new int[2];
			mAnchorView.getLocationOnScreen(location);
			params.gravity = Gravity.TOP | Gravity.START;
			params.x = location[0];
			params.y = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
					? Math.max(0, location[1] - (height > 0 ? height : metrics.heightPixels / 3))
					: location[1] + mAnchorView.getHeight();
		}
		params.width = width;
		params.height = height;
		window.setAttributes(params);
		if (mBackgroundColor != null) {
			window.setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ScreenManager manager = getScreenManager();
		if (manager == null || mScreen == null) {
			CrashInDebug.with(TAG, "No screen manager or no screen to show: " + mScreen);
			return;
		}
		manager.synchronousShow(mScreen, mContainer, this, mBundle);
	}

	@Override
	protected void onStop() {
		ScreenManager manager = getScreenManager();
		if (manager != null && mScreen != null) {
			AbstractScreen screen = manager.getScreen(mScreen);
			if (screen != null) {
				manager.synchronousHide(screen, mContainer);
			}
		}
		super.onStop();
	}

	/**
	 * Back goes first to the shown screen; if that does not take it, the dialog closes.
	 *
	 * @return true if the back press was consumed (always, while the dialog is showing)
	 */
	public boolean onBackPressed(boolean fromSystem) {
		if (!isShowing()) {
			return false;
		}
		ScreenManager manager = getScreenManager();
		AbstractScreen screen = manager != null && mScreen != null ? manager.getScreen(mScreen) : null;
		if (screen != null && screen.onBackPressed(fromSystem)) {
			return true;
		}
		dismiss();
		return true;
	}

	@Override
	public void onBackPressed() {
		onBackPressed(true);
	}

	/** Builds a ScreenHolderDialog step by step. */
	public static class Builder {
		private final ScreenHolderDialog mDialog;

		Builder(Activity activity) {
			mDialog = new ScreenHolderDialog(activity);
		}

		public Builder screen(IScreenEnum screen) {
			mDialog.mScreen = screen;
			return this;
		}

		public Builder bundle(@Nullable Bundle bundle) {
			mDialog.mBundle = bundle;
			return this;
		}

		public Builder style(int style) {
			mDialog.mStyle = style;
			return this;
		}

		public Builder showTitle(boolean showTitle) {
			mDialog.mShowTitle = showTitle;
			return this;
		}

		public Builder bottomSheet() {
			mDialog.mBottomSheet = true;
			mDialog.mShowTitle = false;
			return this;
		}

		public Builder anchorView(View anchorView) {
			mDialog.mAnchorView = anchorView;
			mDialog.mShowTitle = false;
			return this;
		}

		public Builder gravity(int gravity) {
			mDialog.mGravity = gravity;
			return this;
		}

		public Builder arrowColor(int color) {
			mDialog.mArrowColor = color;
			return this;
		}

		public Builder arrowDirection(int direction) {
			mDialog.mArrowDirection = direction;
			return this;
		}

		public Builder width(int width) {
			mDialog.mWidth = width;
			return this;
		}

		public Builder height(int height) {
			mDialog.mHeight = height;
			return this;
		}

		public Builder backgroundColor(int color) {
			mDialog.mBackgroundColor = color;
			return this;
		}

		public ScreenHolderDialog build() {
			return mDialog;
		}
	}
}
