/*
 * Hosts the main phone UI as a tab bar of screen sets (dialer, contacts, history, optional chat,
 * settings) kept in step with a ViewPager whose ScreenPagerAdapter holds one screen per tab.
 * Navigation requests go through the inner Navigation flow, which records screens on a shared
 * PagerBackStack, places each one into the tab of its screen set and selects that page; back and
 * up walk the same stack. Page, tab, scroll and adapter callbacks keep the tab selection, the back
 * stack and the window inset or soft-input handling in step, and rx subscriptions started in
 * onStart update the dialer, chat and history badges. When chat is not allowed, the chat tab is
 * removed, tab indices after chat shift down by one, and chat screens are refused and skipped on
 * back. The stack and the current screen are saved in onSaveState and consumed once in
 * resolveState when the pager is recreated.
 */
package com.lanvino.voip.ui.main.coordinator;

import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.customelements.internal.views.tabs.OnTabClickedListener;
import com.lanvino.common.customelements.internal.views.tabs.SimpleTab;
import com.lanvino.common.customelements.internal.views.tabs.TabsLayout;
import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.activities.EActivityState;
import com.lanvino.common.uiframework.branding.Branding;
import com.lanvino.common.uiframework.helpers.badges.BadgeId;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IDefaultMenuProvider;
import com.lanvino.common.uiframework.screens.INavigationFlow;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.uiframework.screens.IScreenSetEnum;
import com.lanvino.common.uiframework.screens.PagerBackStack;
import com.lanvino.common.uireusable.ScreenPagerAdapter;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.kotlin.ListUtils;
import com.lanvino.voip.R;
import com.lanvino.voip.databinding.PhoneCoordinatorScreenPBinding;
import com.lanvino.voip.ui.main.misc.EMainScreenList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class PhoneCoordinatorScreen extends AbstractMainCoordinatorScreen<PhoneCoordinatorPresenter, PhoneCoordinatorScreenPBinding> implements
OnTabClickedListener, ViewPager.OnPageChangeListener, ScreenPagerAdapter.OnAdapterUpdateListener, ScreenPagerAdapter.OnDataCorruptedListener, IDefaultMenuProvider
{
    public final static String TAG = "PhoneCoordinatorScreen";

	/**
	 * Created in onCreate after the adapter exists; flow() and flow2() depend on it, so
	 * resolveState must run after it is set.
	 */
	private Navigation mNavigation;
	/**
	 * Holds one screen per tab, in the order produced by createScreenList.
	 */
	private ScreenPagerAdapter mSwipeAdapter;
	/**
	 * Back stack shared by Navigation, onPageSelected and state saving. It is sized by the tab
	 * count at creation and may be replaced by a restored stack in resolveState.
	 */
	private PagerBackStack mStack;


    @Override public PhoneCoordinatorScreenPBinding inflateLayoutAndGetBinding(LayoutInflater inflater) {
        return PhoneCoordinatorScreenPBinding.inflate(inflater);
    }
	/**
	 * The order matters here. Tabs must exist before the stack is sized and before
	 * createScreenList reads them. Listeners are attached only after the initial state sync, and
	 * resolveState runs last because it navigates through mNavigation.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		updateTabs();
		mStack = new PagerBackStack(getBinding().mainNavigationTabs.getTabCount());

		mSwipeAdapter = new ScreenPagerAdapter(mScreenManager, createScreenList(), savedInstanceState);
		mSwipeAdapter.setOnDataCorruptedListener(this);

		// viewpager
		getBinding().mainDetailsContainer.setOffscreenPageLimit(getBinding().mainNavigationTabs.getTabCount() - 1);
		getBinding().mainDetailsContainer.setAdapter(mSwipeAdapter);
		mNavigation = new Navigation(getBinding().mainDetailsContainer, mSwipeAdapter);

		mSwipeAdapter.updateScreenStates(getBinding().mainDetailsContainer.getCurrentItem());
		updateWindowInputMode(getBinding().mainDetailsContainer.getCurrentItem());

		getBinding().mainNavigationTabs.requestLayout();
		getBinding().mainNavigationTabs.fixTabsSize();
		getBinding().mainNavigationTabs.postInvalidate();
		mSwipeAdapter.setOnAdapterUpdateListener(this);
		getBinding().mainDetailsContainer.addOnPageChangeListener(this);
		getBinding().mainNavigationTabs.setOnTabClickListener(this);
		resolveState(savedInstanceState);
	}

	@Override public void onStart(Bundle state)
	{
		super.onStart(state);
		getBinding().mainNavigationTabs.setVisibility(View.VISIBLE);

		// The dialer badge is applied as soon as it arrives. The chat and history badges are
		// debounced for 100 ms on the computation scheduler, then moved back to the main thread
		// because they change views.
		mStartStopDisposables.add(getPresenter()
			.getBadgeForDialerObservableWithInitialValue()
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				b -> getBinding().mainNavigationTabs.setTabBadge(EScreenSet.DIALER, b.asNullable()),
				e -> CrashInDebug.with(TAG, e)
			));
		mStartStopDisposables.add(getPresenter()
			.getBadgeForChatObservableWithInitialValue()
			.debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				b -> getBinding().mainNavigationTabs.setTabBadge(EScreenSet.CHAT, b.asNullable()),
				e -> CrashInDebug.with(TAG, e)
			));
		mStartStopDisposables.add(getPresenter()
			.getBadgeForHistoryTabObservableWithInitialValue()
			.debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				b -> getBinding().mainNavigationTabs.setTabBadge(EScreenSet.HISTORY, b.asNullable()),
				e -> CrashInDebug.with(TAG, e)
			));
	}

	@Override
	protected void recolorViews(Branding branding) {
		super.recolorViews(branding);
		branding.colorTabsLayout(getBinding().mainNavigationTabs);
		branding.colorBackgroundSolid(getBinding().getRoot(),ESetting.ColorNavBar);
	}

	/**
	 * Resyncs the adapter's screen states and the selected tab with the pager's current page,
	 * which may have changed while the screen was paused.
	 */
	@Override public void onResume()
	{
		super.onResume();
		mSwipeAdapter.updateScreenStates(getBinding().mainDetailsContainer.getCurrentItem());
		getBinding().mainNavigationTabs.setSelectedTab(getBinding().mainDetailsContainer.getCurrentItem());
	}

	/**
	 * Restores the pager from saved state when both a bundle and coordinator state exist;
	 * otherwise it picks a start screen from the component check.
	 */
	private void resolveState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null && hasSavedState()) // pager recreation from saved state and still active coordinator
		{
			PagerBackStack.PagerBackStackState s = (PagerBackStack.PagerBackStackState) restore(mStack.getClass().getSimpleName());
			// Writing null consumes the saved entry, so a later recreation does not apply the same
			// stack twice.
			save(mStack.getClass().getSimpleName(), null); // consume state, we have copy in s
			IScreenEnum last = (IScreenEnum) restore("KEY_LAST_SCREEN");
			save("KEY_LAST_SCREEN", null); // consume state, we have copy in last
			PagerBackStack stack = new PagerBackStack(getBinding().mainNavigationTabs.getTabCount());
			stack.restoreState(s);
			// Starts from the root screen of each tab. Each interactive screen on the restored
			// stack then replaces the root of its tab, and the last visible screen is written last
			// so it wins for its own tab.
			IScreenEnum[] initial = createScreenList();
			IScreenEnum[] update = stack.peekAllInteractive();
			boolean chatAllowed =getPresenter().isChatAllowed();
			// If the restored stack has no interactive screens, the fresh stack and default
			// screens stay in place and the state is not marked restored.
			if (update != null)
			{
				for (IScreenEnum uScreen : update)
					if (uScreen != null)
						initial[getTabIndex(uScreen.getScreenSet(),chatAllowed)] = uScreen;
				initial[getTabIndex(last.getScreenSet(),chatAllowed)] = last;
				mStack = stack;
				mSwipeAdapter.setScreens(initial, savedInstanceState);
				getBinding().mainDetailsContainer.setCurrentItem(getTabIndex(last.getScreenSet(),chatAllowed));
				setStateRestored(true);
			}
		}
		else // normal start
		{
			IScreenEnum startScreen;
			// Only ACCOUNT_LIST and PREMIUM_FEATURES are opened directly. Any other result falls
			// back to the dialer, and SEND_LOG also opens the mandatory-components dialog.
			if ((startScreen = getPresenter().verifyComponents(getActivity(), EMainScreenList.DIALER,
					EMainScreenList.ACCOUNT_LIST, EMainScreenList.SEND_LOG, EMainScreenList.PREMIUM_FEATURES)) == EMainScreenList.ACCOUNT_LIST ||
					startScreen == EMainScreenList.PREMIUM_FEATURES)
			{
				flow().goTo(startScreen);
			}
			else
			{
				Log.e(TAG, "Defaulting to dialer");
				flow().goTo(EMainScreenList.DIALER);
				if (startScreen == EMainScreenList.SEND_LOG)
				{
					showDialog(R.id.wizard_nav_dialog_mandatory_components);
				}
				startScreen = EMainScreenList.DIALER;
			}
			debug("Verification complete, first screen is: " + startScreen);
			getBinding().mainNavigationTabs.setSelectedTab(getTabIndex(startScreen.getScreenSet(),getPresenter().isChatAllowed()));
		}
	}

	/**
	 * Writes the two entries that resolveState reads back: the stack state under the stack's class
	 * simple name and the current page's descriptor under KEY_LAST_SCREEN.
	 */
	@Override public void onSaveState(Bundle outState)
	{
		save(mStack.getClass().getSimpleName(), mStack.saveState());
		save("KEY_LAST_SCREEN", mSwipeAdapter.getScreenDescriptor(getBinding().mainDetailsContainer.getCurrentItem()));
		super.onSaveState(outState);
	}

	@Override public void onStop(boolean finishing)
	{
		super.onStop(finishing);
	}

	/**
	 * Detaches this coordinator from the adapter, pager and tabs before the adapter is cleaned, so
	 * no callback reaches it after destruction.
	 */
	@Override public void onDestroy(boolean finishing)
	{
		super.onDestroy(finishing);

		mSwipeAdapter.setOnAdapterUpdateListener(null);
		getBinding().mainDetailsContainer.removeOnPageChangeListener(this);
		getBinding().mainNavigationTabs.setOnTabClickListener(null);
		mSwipeAdapter.clean();
	}

	/**
	 * Each call wraps the same Navigation in a new proxy; flow2 hands it out directly.
	 */
	@Override public INavigationFlow.NavigationProxy flow()
	{
		return new INavigationFlow.NavigationProxy(mNavigation);
	}

	@Override public INavigationFlow flow2()
	{
		return mNavigation;
	}

	@Override public void onSoftKeyboardOpen(int keyboardHeight)
	{
		super.onSoftKeyboardOpen(keyboardHeight);
		// hide tabs unless the current screen should stay under the keyboard
		IScreenEnum desc = mSwipeAdapter.getScreenDescriptor(getBinding().mainDetailsContainer.getCurrentItem());
		// If there is no descriptor or no live screen, the tabs are hidden as well.
		AbstractScreen screen = desc != null ? mScreenManager.getScreen(desc) : null;
		if (screen == null || !screen.shouldStayUnderKeyboard())
			getBinding().mainNavigationTabs.setVisibility(View.GONE);
	}

	@Override public void onSoftKeyboardClosed()
	{
		super.onSoftKeyboardClosed();
		getBinding().mainNavigationTabs.setVisibility(View.VISIBLE);
	}

 	private class Navigation implements INavigationFlow
	{
		private ViewPager mPager;
		private ScreenPagerAdapter mAdapter;

		Navigation(ViewPager pager, ScreenPagerAdapter adapter)
		{
			mPager = pager;
			mAdapter = adapter;
		}

		/**
		 * Pops the top of the stack and returns the popped entries, last popped on top, so the
		 * caller can push them back. When chat is disallowed it keeps popping while the new top
		 * belongs to CHAT. For example, with two CHAT entries under a top entry, all three are
		 * popped. An empty stack reads as GENERAL, which stops the loop.
		 */
		private Stack<IScreenEnum> changeStackForBack()
		{
			Stack<IScreenEnum> temp = new Stack<>();
			if(getPresenter().isChatAllowed()) {
				temp.push(mStack.pop());
			}else {
				while (true) {
					// Take top from stack
					temp.push(mStack.pop());

					// If the new top belongs to the CHAT set, take the next one too
					EScreenSet set = mStack.peek() == null ? EScreenSet.GENERAL : (EScreenSet) mStack.peek().getScreenSet();
					if (set != EScreenSet.CHAT) {
						break;
					}
				}
			}
			return temp;
		}

		/**
		 * Returns true when back was handled. A root-level screen (hierarchy level 1), or an empty
		 * stack, only gets a chance to consume back itself. Otherwise the target is the entry
		 * under the current one, or the current screen's parent when nothing is under it.
		 */
		@Override public boolean goBack(Bundle extras)
		{
			// current is a root screen (or nothing) - only let it handle back itself
			IScreenEnum current = mStack.peek();
			if ((current != null && mScreenManager.getHierarchyLevel(current) == 1)
				|| current == null)
			{
				if (current != null)
				{
					AbstractScreen currentScreen = mScreenManager.getScreen(current);
					if (currentScreen != null && currentScreen.onBackPressed(false))
					{
						return true;
					}
				}
				return false;
			}
			// go back to the screen under current, or to its parent
			IScreenEnum parent = current.getParent();
			Stack<IScreenEnum> temp = changeStackForBack();
			IScreenEnum under = mStack.peek() == null ? parent : mStack.peek();
			if (under == null) // cant go to nothing, not even parent
			{
				return false;
			}
			// push back full stack that we pushed before while checks
			while (temp.size() > 0)
				mStack.push(temp.pop());

			AbstractScreen currentScreen = mScreenManager.getScreen(current);
			if (currentScreen != null && currentScreen.onBackPressed(under == parent))
			{
				return true;
			}
			// Now really removes the current entry, plus any chat entries above the target when
			// chat is disallowed.
			changeStackForBack();
			// The target is pushed only when it is the parent. An entry taken from the stack is
			// already on it.
			goTo(under, extras == null ? new Bundle() : extras, under == parent ? true : false);
			return true;
		}

		/**
		 * Drops the current leaf and shows its parent, pushing the parent onto the stack.
		 * Root-level screens and an empty stack return false.
		 */
		@Override public boolean goUp(Bundle bundle)
		{
			// current is the leaf, that we want to pop because we was navigated here and then user will be navigated under
			IScreenEnum current = mStack.peek();
			if ((current != null && mScreenManager.getHierarchyLevel(current) == 1)
				|| current == null)
				return false;

			mStack.pop();
			goTo(current.getParent(), bundle == null ? new Bundle(1) : bundle, true);
			return true;
		}

		@Override public void goTo(IScreenEnum screen, Bundle extras)
		{
			goTo(screen, extras, true);
		}
		/**
		 * Pops the top entry when there is one, so the new screen takes its place on the stack
		 * instead of stacking above it.
		 */
		@Override
		public void goToReplaceTop(IScreenEnum screen, Bundle extras)
		{
			if (!mStack.isEmpty())
			{
				mStack.pop();
			}
			goTo(screen, extras);
		}
		/**
		 * Shows the screen in its tab of the pager.
		 * @param screen to goTo
		 * @param bundle to set as extras on goTo
		 * @param buildStackFromCurrent - whether to push the screen onto the back stack
		 */
		private void goTo(IScreenEnum screen, Bundle bundle, boolean buildStackFromCurrent)
		{
			// Navigation after destruction finishes the activity instead of touching the pager.
			if (getState() == EScreenState.DESTROYED || mScreenManager.getActivityState() == EActivityState.DESTROYED)
			{
				Log.w(TAG, "Coordinator navigation failed. Screen state: " + getState() + ", activity state: " + mScreenManager.getActivityState());
				getActivity().finish();
				return;
			}

			if (!getPresenter().isChatAllowed() && screen.getScreenSet() == EScreenSet.CHAT) {
				return;
			}

			// Branding is applied before pushing, so the stack holds the branded descriptor that
			// the adapter also receives.
			screen = getScreenManager().getScreenBranding().brand(screen);

			if (buildStackFromCurrent)
			{
				mStack.push(screen);
			}
			// The screen always lands in the tab of its screen set, replacing whatever that tab
			// showed, and both the pager and the tab bar are moved to it.
			int pos = getTabIndex(screen.getScreenSet(),getPresenter().isChatAllowed());
			mAdapter.putScreen(screen, pos, bundle);
			mPager.setCurrentItem(pos);
			getBinding().mainNavigationTabs.setSelectedTab(pos);
		}
	}

	/**
	 * Returns one root screen per tab, in tab order, matched by the EScreenSet stored on each tab.
	 * A tab whose set has no root screen throws.
	 */
	private IScreenEnum[] createScreenList()
	{
		List<IScreenEnum> screens = new ArrayList<>();
		// tabs can be removed/corrupted/reordered, we always reconstruct this list based on tabs.
		for (SimpleTab tab : getBinding().mainNavigationTabs.getTabs()) {
			EScreenSet screenIndex = (EScreenSet) tab.getExternalObj();
			IScreenEnum screen = ListUtils.firstOrNull(ROOT_SCREENS, rs -> rs.getScreenSet() == screenIndex);

			if (screen == null)
				throw new RuntimeException("Cannot iterate over invalid set index. Check your tabs constants.");
			screens.add(screen);
		}

		return screens.toArray(new IScreenEnum[0]);
	}

	/**
	 * Builds the tabs in the order dialer, contacts, history, chat and settings, with chat left
	 * out when it is not allowed. The initial badges come from blockingFirst, which blocks until
	 * each observable emits its first value.
	 */
	private void createTabs(boolean isChatAllowed){
		List<SimpleTab> tabs = new ArrayList<>();

		SimpleTab dialer = createDialerTab();
		dialer.badge = getPresenter().getBadgeForDialerObservableWithInitialValue().blockingFirst().asNullable();
		tabs.add(dialer);

		SimpleTab contacts = createContactsTab();
		contacts.badge = getPresenter().getTabBadgeInfo(EScreenSet.CONTACTS);
		tabs.add(contacts);

		SimpleTab history = createHistoryTab();
		history.badge = getPresenter().getBadgeForHistoryTabObservableWithInitialValue().blockingFirst().asNullable();
		tabs.add(history);

		SimpleTab chat = createChatTab();
		chat.badge = getPresenter().getBadgeForChatObservableWithInitialValue().blockingFirst().asNullable();
		if(isChatAllowed){
			tabs.add(chat);
		}

		SimpleTab settings = createSettingsTab();
		settings.badge = getPresenter().getTabBadgeInfo(EScreenSet.SETTINGS);
		tabs.add(settings);

		getBinding().mainNavigationTabs.addAll(tabs);
	}

	/**
	 * The first call builds every tab. Later calls only add or remove the chat tab. A new chat tab
	 * is inserted at the settings tab's position so it sits before settings, or appended when
	 * settings is missing.
	 */
	private void updateTabs(){
		boolean isChatAllowed =getPresenter().isChatAllowed();
		boolean isTabExist = getBinding().mainNavigationTabs.hasTab(EScreenSet.CHAT);
		if(getBinding().mainNavigationTabs.getTabCount() ==0){
			createTabs(isChatAllowed);
		}else {
			if(isChatAllowed && !isTabExist){
				SimpleTab chat = createChatTab();
				chat.badge = getPresenter().getBadgeForChatObservableWithInitialValue().blockingFirst().asNullable();
				int index = getBinding().mainNavigationTabs.indexOf(EScreenSet.SETTINGS);
				if(index<0){
					getBinding().mainNavigationTabs.addTab(chat);
				}else{
					getBinding().mainNavigationTabs.addTab(chat,index);
				}
			} else if (!isChatAllowed && isTabExist) {
				getBinding().mainNavigationTabs.removeTab(EScreenSet.CHAT);
			}
		}
	}

	/**
	 * The index comes from the set's ordinal alone, so it matches the tab position only while tabs
	 * follow ordinal order. When chat is disallowed, sets after CHAT move down one place. For
	 * example, if CHAT had ordinal 3, ordinal 4 would map to 3 while ordinal 2 stays 2.
	 */
	private int getTabIndex(IScreenSetEnum tabScreenSet,boolean isChatAllowed) {
		if(!isChatAllowed && tabScreenSet.ordinal()>EScreenSet.CHAT.ordinal()){
			return tabScreenSet.ordinal() -1;
		}
		return tabScreenSet.ordinal();
	}

	@Override
	protected void updateBadge(BadgeId id)
	{
		// Any failure while updating a badge is reported through CrashInDebug instead of
		// propagating.
		try {
			Log.i(TAG, "Updating badge " + id + "; activity state is " + getActivity().getLifecycle().getCurrentState());
			switch (id) {
				case PHONE:
				case HISTORY:
				case CHAT:
					// Dialer, history and chat badges are updated via their rx observables, do nothing from here for them
					break;
				case CONTACTS:
					getBinding().mainNavigationTabs.setTabBadge(EScreenSet.CONTACTS, getPresenter().getTabBadgeInfo(EScreenSet.CONTACTS));
					break;
				case SETTINGS:
					getBinding().mainNavigationTabs.setTabBadge(EScreenSet.SETTINGS, getPresenter().getTabBadgeInfo(EScreenSet.SETTINGS));
					break;
				default:
					CrashInDebug.with(TAG, "Updating invalid badge " + id + ". How is that possible?");
					break;
			}
		}catch (Throwable t){
			CrashInDebug.with(TAG, t);
		}
	}

	/**
	 * Scrolls to the clicked tab's page with animation, then tells the adapter that the current
	 * item was clicked.
	 */
	@Override public void onTabClicked(TabsLayout tabsLayout, int index)
	{
		getBinding().mainDetailsContainer.setCurrentItem(index, true);
		mSwipeAdapter.currentItemWasClicked();
	}

	@Override public void onPageScrolled(int pos, float offset, int offsetPixels)
	{
		getBinding().mainNavigationTabs.onPagerMoved(pos, offset, offsetPixels);
	}

	/**
	 * The tab selection is corrected only once scrolling settles, because intermediate positions
	 * are drawn through onPageScrolled.
	 */
	@Override public void onPageScrollStateChanged(int state)
	{
		if (state == ViewPager.SCROLL_STATE_IDLE)
			getBinding().mainNavigationTabs.setSelectedTab(getBinding().mainDetailsContainer.getCurrentItem());
	}

	/**
	 * Records each page shown as the current destination on the back stack, then passes the
	 * history tab's index, adjusted for chat visibility, to updateMissedCalls.
	 */
	@Override public void onPageSelected(int pos)
	{
		updateWindowInputMode(pos);

		// push new screen to the stack as a current destination
		IScreenEnum desc = mSwipeAdapter.getScreenDescriptor(getBinding().mainDetailsContainer.getCurrentItem());
		if (desc != null)
		{
			AbstractScreen screen = getScreenManager().getScreen(desc);
			if (screen != null)
			{
				mStack.push(screen.getDescriptor());
			}
		}

		updateMissedCalls(pos, getTabIndex(EScreenSet.HISTORY, getPresenter().isChatAllowed()));
	}

	@Override public void onUpdateStarted()
	{
		debug("Pager update started");
	}

	/**
	 * A stopped state counts as gone here, so window mode is only updated while both the screen
	 * and the activity are running.
	 */
	@Override public void onUpdateFinished()
	{
		// Make sure screen and activity are still alive at this point
		boolean screenGone = getState() == AbstractScreen.EScreenState.DESTROYED || getState() == AbstractScreen.EScreenState.STOPPED;
		boolean activityGone = mScreenManager.getActivityState() == EActivityState.DESTROYED || mScreenManager.getActivityState() == EActivityState.STOPPED;
		if (screenGone || activityGone || !AndroidUtils.isActivityLiving(getActivity()))
		{
			Log.w(TAG, "Pager update finished, but user left the app");
			return;
		}

		debug("Pager update finished");
		updateWindowInputMode(getBinding().mainDetailsContainer.getCurrentItem());
	}

	/**
	 * Unregisters itself before finishing so the corruption is handled only once.
	 */
	@Override
	public void onDataCorrupted()
	{
		CrashInDebug.with(TAG, "Swipe adapter data corrupted. Closing Activity at " + getScreenManager().getActivityState() + " state");
		mSwipeAdapter.setOnDataCorruptedListener(null);
		getActivity().finish();
	}

	/**
	 * Screens that stay under the keyboard use pan mode; on API 30+ they also go back to the
	 * system's window fitting with no insets padding. Other screens, on API 30+, draw edge to edge
	 * and pad themselves from insets; below API 30 they use resize mode.
	 */
	private void updateWindowInputMode(int position)
	{
		if ( getActivity() == null || ! AndroidUtils.isActivityLiving(getActivity()))
		{
			Log.w(TAG, "Update WindowInput mode - not updating, activity not alive..");
			return;
		}
		if (mScreenManager.shouldStayUnderKeyboard(mSwipeAdapter.getScreenDescriptor(position)))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				getActivity().getWindow().setDecorFitsSystemWindows(true);
				getBinding().getRoot().setOnApplyWindowInsetsListener(null);
				getBinding().getRoot().setPadding(0, 0, 0, 0);
			}
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			getActivity().getWindow().setDecorFitsSystemWindows(false);
			getBinding().getRoot().setOnApplyWindowInsetsListener((view, insets) -> setAdjustableWindowSize(view, insets));
		}
		else
		{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.R)
	private WindowInsets setAdjustableWindowSize(View v, WindowInsets insets) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			int keyboardBottomInset = insets.getInsets(WindowInsets.Type.ime()).bottom;
			Insets navBarInsets = insets.getInsets(WindowInsets.Type.navigationBars());
			int statusBarInset = insets.getInsets(WindowInsets.Type.statusBars()).top;
			v.setPadding(navBarInsets.left, statusBarInset, navBarInsets.right, Math.max(keyboardBottomInset, navBarInsets.bottom));
		}
		return insets;
	}

	/**
	 * Rebuilds the tabs and resets every page with PAGES_INVALIDATED set, because tab positions
	 * shift when chat appears or disappears, then navigates to PREFERENCES.
	 */
	@Override protected void onChatVisibilityChanged() {
		updateTabs();
		Bundle extras = new Bundle(1);
		extras.putBoolean("PAGES_INVALIDATED", true);
		mSwipeAdapter.setScreens(createScreenList(), extras);
		flow(extras).goTo(EMainScreenList.PREFERENCES);
	}

	@Override
	public TabsLayout getTabsLayout()
	{
		return getBinding().mainNavigationTabs;
	}

	@Override
	public Class<? extends PhoneCoordinatorPresenter> getPresenterClass()
	{
		return PhoneCoordinatorPresenter.class;
	}

	/**
	 * Contains the coordinator's own descriptor plus the screen on the current page, when there is
	 * one.
	 */
	@Override
	public Set<IScreenEnum> getVisibleScreens() {
		Set<IScreenEnum> visibleScreens = new HashSet<>();
		visibleScreens.add(mDescriptor);
		IScreenEnum screenInContainer = mSwipeAdapter.getScreenDescriptor(getBinding().mainDetailsContainer.getCurrentItem());
		if (screenInContainer != null)
			visibleScreens.add(screenInContainer);
		return visibleScreens;
	}

	@Override
	public int getMenuId() {
		return R.menu.menu_default;
	}
}
