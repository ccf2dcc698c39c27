/*
 * Shows a row or column of tabs: it keeps a list of SimpleTab entries, gives each one a
 * FrameLayout child holding an icon and a badge, and paints a filled selector bar of thickness
 * mSelectorLineH along its top edge under the selected tab. Every mutator changes the list or a
 * setting and then calls syncTabViews. That call drops child views no tab refers to, creates views
 * for tabs whose view is null, reapplies layout params, icons and badges, and recomputes the bar's
 * width and left edge. onLayout swaps the XML sizes for measured ones. setSelectedTab, tab clicks
 * and onPagerMoved share mSelectedTab and mSelectorLineLeft to move the selection and the bar.
 */
package com.lanvino.common.customelements.internal.views.tabs;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lanvino.common.R;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.coloring.Coloring;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.kotlin.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/*
LinearLayout
	Frame (one per tab)
		ImageView
		TextView (badge)
	Frame
		ImageView
		TextView (badge)
	...
	selector line (drawn in onDraw) - follows the selected tab
 */
public class TabsLayout extends LinearLayout {

	private static final String TAG = "TabsLayout";
	/**
	 * After a sync, list order matches child order, and each entry's view field is what ties it to
	 * its child; a tab whose view is null is treated as newly added.
	 */
	private List<SimpleTab> mTabList;
	/**
	 * Index into mTabList; removeAll sets it to -1, and fixSelectedTab clamps it back into range
	 * before icons are chosen.
	 */
	private int mSelectedTab;
	private OnTabClickedListener mOnTabClickListener;
	/**
	 * Tab length in pixels along the main axis, used only outside stretch mode; stays MATCH_PARENT
	 * when the attribute is absent, but setTabSize stores 0 for MATCH_PARENT or WRAP_CONTENT.
	 */
	private int mTabSize = LayoutParams.MATCH_PARENT;
	private int mLayoutMode = LAYOUT_MODE_STRETCH;
	private int mIconColorNormal = 0x00000000;
	private int mIconColorActive = 0x00000000;
	private int mIconHighlight = 0xFFCCCCCC;
	/**
	 * Bar thickness, also added to the badge's top margin so badges sit below the bar.
	 */
	private int mSelectorLineH;
	/**
	 * Start from layout_width/layout_height and are replaced by the real size in onLayout; they
	 * size tabs on the cross axis and anchor the bar in center and end modes.
	 */
	private int mWidth;
	private int mHeight;
	private int mSelectorLineW;
	private Paint mSelectorLinePaint;
	/**
	 * X of the bar's left edge; 0 counts as "not placed yet", so unforced recalculations only
	 * replace a 0.
	 */
	private int mSelectorLineLeft;
	private boolean mShowSelectorLine = true;

	/**
	 * These values are what the layout_mode attribute must hold; readLayoutMode rejects any other
	 * integer.
	 */
	public static final int LAYOUT_MODE_START = 0;
	public static final int LAYOUT_MODE_CENTER = 1;
	public static final int LAYOUT_MODE_END = 2;
	public static final int LAYOUT_MODE_STRETCH = 3;

	@IntDef({LAYOUT_MODE_START, LAYOUT_MODE_CENTER, LAYOUT_MODE_END, LAYOUT_MODE_STRETCH})
	@Retention(RetentionPolicy.SOURCE)
	public @interface LayoutMode {}

	public TabsLayout(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public TabsLayout(Context context, AttributeSet set) {
		super(context, set);
		init(context, set, 0, 0);
	}

	public TabsLayout(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init(context, set, defStyle, 0);
	}

	public TabsLayout(Context context, AttributeSet set, int defStyle1, int defStyle2) {
		super(context, set, defStyle1, defStyle2);
		init(context, set, defStyle1, defStyle2);
	}

	private void init(Context context, AttributeSet set, int defStyle1, int defStyle2) {
		Log.d(TAG, "Constructing TabsLayout");

		// Each attribute falls back to the field's initial value, so fields must be initialised
		// before this line.
		final TypedArray a = context.obtainStyledAttributes(set, R.styleable.TabsLayout, defStyle1, defStyle2);
		mTabSize = a.getDimensionPixelSize(R.styleable.TabsLayout_tab_size, mTabSize);
		mLayoutMode = readLayoutMode(a, mLayoutMode);
		mIconColorNormal = a.getColor(R.styleable.TabsLayout_icon_color_normal, mIconColorNormal);
		mIconColorActive = a.getColor(R.styleable.TabsLayout_icon_color_active, mIconColorActive);
		mIconHighlight = a.getColor(R.styleable.TabsLayout_icon_highlight, mIconHighlight);
		mSelectorLineH = a.getDimensionPixelSize(R.styleable.TabsLayout_selector_line_size, mSelectorLineH);
		mShowSelectorLine = a.getBoolean(R.styleable.TabsLayout_show_selector_line, mShowSelectorLine);
		final int selectorLineColor = a.getColor(R.styleable.TabsLayout_selector_line_color, 0xFF888888);
		a.recycle();

		mSelectorLinePaint = new Paint();
		mSelectorLinePaint.setColor(selectorLineColor);
		mSelectorLinePaint.setAntiAlias(true);
		mSelectorLinePaint.setStyle(Paint.Style.FILL);

		// A missing attribute also reads as WRAP_CONTENT and so gets the list_item_size_smaller
		// dimension; MATCH_PARENT stays -1 until onLayout supplies the real size.
		int w = getAndroidParams(context, set, defStyle1, defStyle2).x;
		mWidth  = w == LayoutParams.WRAP_CONTENT ? getResources().getDimensionPixelSize(R.dimen.list_item_size_smaller): w;
		int h = getAndroidParams(context, set, defStyle1, defStyle2).y;
		mHeight = h == LayoutParams.WRAP_CONTENT ? getResources().getDimensionPixelSize(R.dimen.list_item_size_smaller): h;
		mTabList = new ArrayList<>();

		// Orientation is already set here from XML by the LinearLayout constructor, so gravity
		// matches it.
		adjustGravity();

		Log.d(TAG, "Constructed TabsLayout");
	}

	/**
	 * Unknown values log and fall back to stretch rather than throwing, unlike setTabLayoutMode.
	 */
	private int readLayoutMode(TypedArray a, int defValue) {
		int layoutModeFromXML = a.getInteger(R.styleable.TabsLayout_layout_mode, defValue);
		List<Integer> possibleLayoutModes = Arrays.asList(LAYOUT_MODE_START, LAYOUT_MODE_CENTER, LAYOUT_MODE_END, LAYOUT_MODE_STRETCH);
		if(possibleLayoutModes.contains(layoutModeFromXML)) {
			return layoutModeFromXML;
		} else {
			Log.e(TAG, "Layout mode set to: " + LAYOUT_MODE_STRETCH);
			return LAYOUT_MODE_STRETCH;
		}
	}

	private Point getAndroidParams(Context context, AttributeSet set, int defStyle1, int defStyle2) {
		// Indexes 0 and 1 below follow the order of this attribute array.
		final TypedArray a = context.obtainStyledAttributes(set, new int[]{android.R.attr.layout_width, android.R.attr.layout_height}, defStyle1, defStyle2);
		try {
			int w = a.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
			int h = a.getLayoutDimension(1, LayoutParams.WRAP_CONTENT);
			return new Point(w, h);
		} finally {
			a.recycle();
		}
	}


	/** The colour of the line under the selected tab. */
	public int getSelectorLineColor() {
		return mSelectorLinePaint.getColor();
	}


	public void setOnTabClickListener(OnTabClickedListener onTabChangeListener) {
		mOnTabClickListener = onTabChangeListener;
	}

	/**
	 * Horizontal tabs hug the bottom edge; vertical tabs always align to the start, and the mode
	 * only picks the position along the main axis, with stretch sharing center's gravity.
	 */
	private void adjustGravity() {
		if(getOrientation() == HORIZONTAL) {
			switch(mLayoutMode) {
				case LAYOUT_MODE_START: setGravity(Gravity.START | Gravity.BOTTOM); break;
				case LAYOUT_MODE_CENTER:
				case LAYOUT_MODE_STRETCH:setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); break;
				case LAYOUT_MODE_END: setGravity(Gravity.END | Gravity.BOTTOM); break;
			}
		} else {
			switch(mLayoutMode) {
				case LAYOUT_MODE_START:		setGravity(Gravity.START | Gravity.TOP); break;
				case LAYOUT_MODE_CENTER:
				case LAYOUT_MODE_STRETCH:	setGravity(Gravity.START | Gravity.CENTER_VERTICAL); break;
				case LAYOUT_MODE_END:		setGravity(Gravity.START | Gravity.BOTTOM); break;
			}
		}
	}

	public void setIconHighlight(int iconHighlight) {
		this.mIconHighlight = iconHighlight;
		syncTabViews();
		postInvalidate();
	}

	public void setIconColorNormal(int iconColorNormal) {
		this.mIconColorNormal = iconColorNormal;
		syncTabViews();
		postInvalidate();
	}

	public void setIconColorActive(int iconColorActive) {
		this.mIconColorActive = iconColorActive;
		syncTabViews();
		postInvalidate();
	}

	public void setSelectorLineColor(int selectorLineColor) {
		mSelectorLinePaint.setColor(selectorLineColor);
		syncTabViews();
		postInvalidate();
	}

	public void setSelectorLineSize(int selectorLineH) {
		mSelectorLineH = selectorLineH;
		syncTabViews();
		postInvalidate();
	}

	/**
	 * After syncTabViews rebuilds layout params, fixTabsSize rewrites the cross-axis size;
	 * reversing the order would lose it.
	 */
	public void setTabSize(int tabSize) {
		mTabSize = tabSize == LayoutParams.WRAP_CONTENT || tabSize == LayoutParams.MATCH_PARENT ? 0: tabSize;
		syncTabViews();
		fixTabsSize();
		postInvalidate();
	}

	/**
	 * An unrecognised mode throws here, while the same value from XML only falls back.
	 */
	public void setTabLayoutMode(@LayoutMode int layoutMode) {
		List<Integer> possibleLayoutModes = Arrays.asList(LAYOUT_MODE_START, LAYOUT_MODE_CENTER, LAYOUT_MODE_END, LAYOUT_MODE_STRETCH);
		if(possibleLayoutModes.contains(layoutMode)) {
			mLayoutMode = layoutMode;
		} else {
			throw new IllegalArgumentException("Layout mode not recognized. Check layout mode enum constants");
		}
		adjustGravity();
		syncTabViews();
		fixTabsSize();
		postInvalidate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Any child declared in XML is removed by this sync, because no tab refers to it.
		syncTabViews();
		fixTabsSize();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeight = getHeight();
		mWidth = getWidth();
		// Example: stretch mode, 4 tabs, width 1080 gives a 270 px bar; with tab 2 selected and
		// left still 0, left becomes 540.
		mSelectorLineW = calculateSelectorLineWidth(mTabList.size(), mWidth);
		mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, mSelectedTab, mSelectorLineLeft, false);
		invalidate();
	}

	private int calculateSelectorLineWidth(int size, int w) {
		if(mLayoutMode == LAYOUT_MODE_STRETCH) {
			// Integer division, so 1000 px over 3 tabs gives 333; an empty list gives 0 instead of
			// dividing by zero.
			return size == 0 ? 0: w / size;
		} else {
			return mTabSize;
		}
	}

	/**
	 * Offsets are along x only. Center example: width 1000, 3 tabs of 200, tab 1 selected gives
	 * 500 - 300 + 200 = 400; end mode gives 1000 - 600 + 200 = 600.
	 */
	private int calculateSelectorLineLeft(int lineW, int selectedTab, int currentLeft, boolean force) {
		boolean shouldChangeLeft = force || currentLeft == 0;
		switch(mLayoutMode) {
			case LAYOUT_MODE_START:
			case LAYOUT_MODE_STRETCH: return shouldChangeLeft ? (selectedTab) * lineW : currentLeft;
			case LAYOUT_MODE_CENTER:  return shouldChangeLeft ? mWidth / 2 - mTabList.size() * lineW / 2 + (selectedTab) * lineW : currentLeft;
			case LAYOUT_MODE_END:  	  return shouldChangeLeft ? mWidth - mTabList.size() * lineW + (selectedTab) * lineW : currentLeft;
			default: return -lineW; // out of screen, cannot be seen anyway
		}
	}

	/**
	 * Writes the current mHeight or mWidth into each tab's existing params on the cross axis; tabs
	 * without a view are skipped.
	 */
	public void fixTabsSize() {
		for(int x = 0; x < mTabList.size(); x++) {
			ViewGroup layout = mTabList.get(x).view;
			if(layout != null) {
				if(getOrientation() == HORIZONTAL) {
					layout.getLayoutParams().height = mHeight;
				} else {
					layout.getLayoutParams().width = mWidth;
				}
			}
		}
	}

	public void setSelectedTab(int selectedTab) {
		// Any out-of-range index, including on an empty list, falls back to 0.
		if(selectedTab > mTabList.size() - 1 || selectedTab < 0) { // selected tab doesnt exist
			selectedTab = 0;
		}

		// When nothing was selected (-1), both indexes are equal, so switchSelectedView does
		// nothing and updateTabView is left to pick icons.
		int prevSelectedTab = mSelectedTab < 0 ? selectedTab : mSelectedTab;
		mSelectedTab = selectedTab;
		switchSelectedView(prevSelectedTab, mSelectedTab);
		mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, mSelectedTab, mSelectorLineLeft, true);
		invalidate();
	}

	/**
	 * External objects are matched by reference, so when several tabs share one, the first wins.
	 * The listener runs before icons swap, and the bar position is not recomputed here.
	 */
	private void handleTabClicked(SimpleTab tab) {
		int tabIndex = indexOf(tab.getExternalObj());

		Log.d(TAG, "Tab clicked: " + tabIndex);
		if(mOnTabClickListener != null) {
			mOnTabClickListener.onTabClicked(this, tabIndex);
		}

		int oldTabIndex = mSelectedTab;
		mSelectedTab = tabIndex;
		switchSelectedView(oldTabIndex, tabIndex);
	}

	/**
	 * Only a tab whose view is null gets a new child view during the sync.
	 */
	public void addTab(SimpleTab tab) {
		mTabList.add(tab);
		syncTabViews();

		invalidate();
	}

	public void addTab(SimpleTab tab, int position) {
		mTabList.add(position, tab);
		// Example: tab 2 selected, insert at 1, and the selection moves to 3 so it stays on the
		// same tab.
		if(mSelectedTab >= position) {
			mSelectedTab++;
			mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, mSelectedTab, mSelectorLineLeft, true);
		}
		syncTabViews();

		invalidate();
	}

	public void addAll(Collection<SimpleTab> tabCollection) {
		mTabList.addAll(tabCollection);
		syncTabViews();

		invalidate();
	}

	/**
	 * Matches by equals; if the replacement's view is null, the sync drops the old child and
	 * builds a new one at that index. With no match, the list is unchanged but a sync still runs.
	 */
	public void updateTab(SimpleTab simpleTab) {
		for(int x = 0; x < mTabList.size(); x++) {
			if(mTabList.get(x).equals(simpleTab)) {
				mTabList.set(x, simpleTab);
				break;
			}
		}
		syncTabViews();

		invalidate();
	}

	public void removeTab(Object tabExternalObject) {
		// Matched by reference; the removed tab's child is later dropped by the sync because no
		// entry points to it.
		SimpleTab simpleTab = ListUtils.firstOrNull(mTabList, tab -> tab.getExternalObj() == tabExternalObject);
		if(simpleTab != null) {
			int tabIndex = mTabList.indexOf(simpleTab);
			mTabList.remove(tabIndex);

			// Removing a tab at or before the selection shifts it back one place. Removing the
			// first tab while it is selected keeps the selection at 0.
			if(mSelectedTab >= tabIndex) {
				mSelectedTab = Math.max(mSelectedTab - 1, 0);
				mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, mSelectedTab, mSelectorLineLeft, true);
			}
			syncTabViews();
			invalidate();
		} else {
			CrashInDebug.with(TAG, "Screen tab not found: " + tabExternalObject);
		}
	}

	public void removeTab(SimpleTab tab) {
		removeTab(tab.getExternalObj());
	}

	public void removeAll() {
		mTabList.clear();
		// -1 marks "no selection" for setSelectedTab and is clamped by fixSelectedTab once tabs
		// exist again.
		mSelectedTab = -1;
		mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, mSelectedTab, mSelectorLineLeft, true);
		syncTabViews();
		invalidate();
	}

	/**
	 * A null badge hides the badge view; any non-null badge makes it visible again.
	 */
	public void setTabBadge(Object externalObj, BadgeInfo badge) {
		Log.d(TAG, "Setting badge for " + externalObj);
		SimpleTab tab = ListUtils.firstOrNull(mTabList, t -> t.getExternalObj() == externalObj);
		if(tab != null) {
			tab.badge = badge;
			syncTabViews();
			invalidate();
		} else {
			Log.w(TAG, "Screen tab not found: " + externalObj);
		}
	}

	public List<SimpleTab> getTabs() {
		// Returns the backing list itself; changes made through it reach the views only at the
		// next sync.
		return mTabList;
	}

	public int getTabCount() {
		return mTabList.size();
	}

	/**
	 * @param screenTab Tab tag
	 * @return Tab position, or -1 if the tab is not found.
	 */
	public int indexOf(Object screenTab) {
		SimpleTab tab = ListUtils.firstOrNull(mTabList, t -> t.getExternalObj() == screenTab);
		return tab == null ? -1: mTabList.indexOf(tab);
	}

	/**
	 * @param screenTab Tab tag
	 * @return true if contains given tab
	 */
	public boolean hasTab(Object screenTab) {
		return ListUtils.firstOrNull(mTabList, t -> t.getExternalObj() == screenTab) != null;
	}

	public SimpleTab getSelectedTab() {
		return mTabList.isEmpty() ? null: mTabList.get(mSelectedTab);
	}

	/**
	 * Linear scan per call; returns the first child that no tab's view field points to.
	 */
	private ViewGroup getRemovedTabView() {
		for(int x = 0; x < getChildCount(); x++) {
			View child = getChildAt(x);
			SimpleTab tab = ListUtils.firstOrNull(mTabList, t -> t.view == child);
			if(tab == null) {
				return (ViewGroup) child; // view not found in list
			}
		}

		return null;
	}

	private SimpleTab getAddedTab() {
		return ListUtils.firstOrNull(mTabList, tab -> tab.view == null);
	}

	/**
	 * Synchronize underlying tab views layout and icons states with mTabList state
	 */
	private void syncTabViews() {
		syncTabViews(false);
	}

	/**
	 * Synchronize underlying tab views layout and icons states with mTabList state
	 */
	private void syncTabViews(boolean animate) {
		if(isInEditMode()) {
			// Uses isInEditMode() only to have legible layout in preview for developers (inflate some dummy tabs)
			int[] icons = new int[] {android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause, android.R.drawable.ic_media_rew, android.R.drawable.ic_media_next, android.R.drawable.ic_media_ff};
			for(int x = 0; x < icons.length; x++) {
				SimpleTab t = new SimpleTab(null, icons[x], icons[x], 0);
				t.badge = new BadgeInfo(x * Math.round(Math.random() * 40) + "");
				mTabList.add(t);
			}
			mHeight = 144;
			setBackgroundColor(0xFFFF0000);
		}

		// Removals run first so the child indexes line up with list indexes before insertions.
		ViewGroup removedTabView;
		while((removedTabView = getRemovedTabView()) != null) {
			if(animate) {
				removeViewInLayout(removedTabView);
			} else {
				removeView(removedTabView);
			}
		}

		SimpleTab addedTab;
		// Each pass takes the lowest-index tab without a view; tabs before it already have
		// children, so inserting at its list index keeps orders aligned. Example: tabs [A, B, C],
		// children [A, C], B goes in at 1.
		while((addedTab = getAddedTab()) != null) {
			int tabIndex = indexOf(addedTab.getExternalObj());
			ViewGroup tabLayout = createTabView(addedTab);
			if(animate) {
				// The in-layout variants add and remove without requesting a new layout pass.
				addViewInLayout(tabLayout, tabIndex, tabLayout.getLayoutParams(), true);
			} else {
				addView(tabLayout, tabIndex);
			}
		}

		// Relies on child x now being the view of tab x.
		for(int x = 0; x < mTabList.size(); x++) {
			SimpleTab screenTab = mTabList.get(x);
			ViewGroup tabView = (ViewGroup) getChildAt(x);
			updateTabView(tabView, screenTab);
		}
		mSelectorLineW = calculateSelectorLineWidth(mTabList.size(), mWidth);
		mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, mSelectedTab, mSelectorLineLeft, false);
	}

	private ViewGroup createTabView(SimpleTab tab) {
		FrameLayout l = new FrameLayout(getContext());
		tab.view = l;
		// contentDescription is a string resource id resolved here.
		l.setContentDescription(l.getContext().getString(tab.contentDescription));
		l.setLayoutTransition(new LayoutTransition());
		l.setOnClickListener((v) -> handleTabClicked(tab));
		FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER);
		ImageView iv = new AppCompatImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Child 0 must be the icon and child 1 the badge; updateTabView and switchSelectedView
		// fetch them by these indexes.
		l.addView(iv, iconLayoutParams);
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END);
		if(mSelectorLineH > 0) {
			// Keeps the badge below the selector bar plus one divider height.
			badgeParams.topMargin = mSelectorLineH + getResources().getDimensionPixelSize(R.dimen.divider_height);
		}
		TextView badge = new AppCompatTextView(getContext());
		badge.setBackgroundResource(R.drawable.badge_background_red);
		badge.setElevation(getResources().getDimension(R.dimen.spacing_nano));
		badge.setGravity(Gravity.CENTER);
		l.addView(badge, badgeParams);
		updateTabView(l, tab);

		return l;
	}

	private void updateTabView(ViewGroup tabView, SimpleTab tab) {
		// Called once per existing tab, so the list is non-empty and the clamp keeps the
		// mTabList.get(mSelectedTab) below in range.
		fixSelectedTab();
		LinearLayout.LayoutParams lp;

		if(getOrientation() == HORIZONTAL) {
			// Stretch uses zero length with weight 1 so tabs split the space equally; otherwise
			// each tab is mTabSize long and fills the cross axis.
			lp = mLayoutMode == LAYOUT_MODE_STRETCH ? new LayoutParams(0, -1, 1.0f): new LayoutParams(mTabSize, -1);
			lp.gravity = Gravity.BOTTOM;
		} else {
			lp = mLayoutMode == LAYOUT_MODE_STRETCH ? new LayoutParams(-1, 0, 1.0f): new LayoutParams(-1, mTabSize);
			lp.gravity = Gravity.START;
		}

		if(!isInEditMode() && tabView != null) {
			tabView.setLayoutParams(lp);
			if(!isInEditMode()) {
				tabView.setBackground(Coloring.createBackgroundDrawable(0, mIconHighlight));
			} else {
				tabView.setBackgroundColor(Color.argb(0xFF, (int) (Math.random() * 0xFF), (int) (Math.random() * 0xFF), (int) (Math.random() * 0xFF)));
			}
			ImageView iv = (ImageView) tabView.getChildAt(0);
			// The selected tab, found by equals, gets the active icon and color; all others get
			// the normal pair.
			Drawable icon = !isInEditMode() ? (mTabList.get(mSelectedTab).equals(tab) ? recolorTabIcon(tab.iconActive, mIconColorActive): recolorTabIcon(tab.iconNormal,mIconColorNormal)): iv.getContext().getDrawable(R.drawable.ic_wizzard_phoneid);
			iv.setImageDrawable(icon);
			iv.setBackground(new ColorDrawable(0));
			updateBadgeView((TextView) tabView.getChildAt(1), tab.badge);
		}
	}

	private void fixSelectedTab() {
		if(mSelectedTab < 0) {
			mSelectedTab = 0;
		} else if(mSelectedTab >= mTabList.size()) {
			mSelectedTab = mTabList.size() - 1;
		}
	}

	private void updateBadgeView(TextView badge, BadgeInfo badgeInfo) {
		if(!isInEditMode()) {
			if(badgeInfo == null) {
				badge.setVisibility(View.GONE);
			} else {
				// The badge icon gets a color that contrasts with pure red.
				if(badgeInfo.icon == null) {
					badge.setCompoundDrawables(null, null, null, null);
				} else {
					Drawable coloredIcon = BriaGraph.INSTANCE.getColoring().colorDrawable(badgeInfo.icon, Coloring.getContrastColor(0xFFFF0000));
					badge.setCompoundDrawablesWithIntrinsicBounds(coloredIcon, null, null, null);
				}

				if(badgeInfo.text != null && !badgeInfo.text.trim().isEmpty()) {
					String txt = badgeInfo.text.trim();
					// Text is trimmed and cut to three characters, so "12345" shows as "123";
					// blank text leaves an empty but visible badge.
					txt = txt.length() > 3 ? txt.substring(0, 3): txt;
					badge.setText(txt);
					badge.setTextColor(Coloring.getContrastColor(0xFFFF0000));
				} else {
					badge.setText("");
				}
				badge.setVisibility(View.VISIBLE);
			}
		} else {
			badge.setTextColor(Color.WHITE);
			badge.setText(badgeInfo.text);
		}
	}

	/**
	 * Builds a state list from the recolored icon, the icon color and a color contrasting with
	 * mIconHighlight.
	 */
	private Drawable recolorTabIcon(@DrawableRes int icon, @ColorInt int iconColor) {
		Drawable coloredDrawable = BriaGraph.INSTANCE.getColoring().colorDrawable(getContext().getDrawable(icon), iconColor);
		int contrastColor = Coloring.getContrastColor(mIconHighlight);
		return BriaGraph.INSTANCE.getColoring().createStateListDrawable(coloredDrawable, iconColor, contrastColor);
	}

	/**
	 * Only swaps the two icons without touching layout; both indexes must be in range and both
	 * tabs must already have views.
	 */
	private void switchSelectedView(int oldTabIndex, int newTabIndex) {
		if(oldTabIndex == newTabIndex) {
			return;
		}

		SimpleTab oldTab = mTabList.get(oldTabIndex);
		ViewGroup oldView = oldTab.view;
		Drawable unselectedIcon = recolorTabIcon(oldTab.iconNormal, mIconColorNormal);
		ImageView iconView = (ImageView) oldView.getChildAt(0);
		iconView.setImageDrawable(unselectedIcon);

		SimpleTab newTab = mTabList.get(newTabIndex);
		ViewGroup newView = newTab.view;
		Drawable selectedIcon = recolorTabIcon(newTab.iconActive, mIconColorActive);
		ImageView newIconView = (ImageView) newView.getChildAt(0);
		newIconView.setImageDrawable(selectedIcon);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d(TAG, "Detaching from window: " + TAG);
	}

	public void onPagerMoved(int position, float positionOffset, int positionOffsetPixels) {
		if(getOrientation() == LinearLayout.HORIZONTAL && mShowSelectorLine) {
			// Resets to tab 0's position for the mode and then adds the pager's progress. Example:
			// stretch, 270 px bar, position 1, offset 0.5 gives 0 + 270 + 135 = 405.
			mSelectorLineLeft = calculateSelectorLineLeft(mSelectorLineW, 0, mSelectorLineLeft, true);
			mSelectorLineLeft += (position * mSelectorLineW) + (int)Math.floor(positionOffset * mSelectorLineW);
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mShowSelectorLine) {
			// The bar runs from the top edge down mSelectorLineH pixels, mSelectorLineW wide.
			canvas.drawRect(mSelectorLineLeft, 0, mSelectorLineLeft + mSelectorLineW, mSelectorLineH, mSelectorLinePaint);
		}
	}
}
