/*
 * Keeps the screens of one activity, builds them by reflection on demand, puts their layouts into
 * container views and moves each screen through the CREATED, STARTED, RESUMED, PAUSED, STOPPED and
 * DESTROYED states. The activity's own lifecycle callbacks trigger these moves. Each move first
 * asks the screen's current state, through canTransitionTo, whether it is allowed given the
 * recorded activity state and multi-window flags. A refused move is logged and skipped, not
 * forced. The screen that implements ICoordinator is remembered: in the start, resume, pause,
 * stop, destroy, save and restore fan-outs it runs after the other screens. It also gets first
 * chance at key and back presses and handles the intents queued before resume. show and hide post
 * their work to the main-thread handler, while the synchronous variants run at once.
 */
package com.lanvino.common.uiframework.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.metrics.PerfLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.activities.EActivityState;
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler;
import com.lanvino.common.uiframework.popups.ScreenHolder;
import com.lanvino.common.uiframework.presenters.AbstractPresenter;
import com.lanvino.common.uiframework.screens.AbstractScreen.EScreenState;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScreenManager
{
	private static final String TAG = "ScreenManager";
	public static final String TRANSITION_TAG = "ScreenTransition";
	/**
	 * onActivitySavingState writes true under this key into the outgoing state bundle.
	 */
	public static final String KEY_SAVED_STATE = "KEY_SAVED_STATE";
	/**
	 * Written on save from mIsMultiWindowState and read back by onActivityCreate into
	 * mWasMultiWindowState.
	 */
	public static final String KEY_MULTI_WINDOW_FLAG = "KEY_MULTI_WINDOW_FLAG";
	/**
	 * Extra set on an intent once the coordinator's intent handler reports it handled;
	 * hasHandledIntentFlag reads it.
	 */
	private static final String KEY_INTENT_HANDLED = "KEY_INTENT_HANDLED";
	/**
	 * When a show config holds true under this key, transitionIn starts the screen but does not
	 * resume it.
	 */
	public static final String KEY_SKIP_RESUME = "KEY_SKIP_RESUME";

	private final AbstractActivity mActivity;
	/**
	 * Updated at the top of each onActivity* callback, before the fan-out, so every
	 * canTransitionTo check in that pass sees the new activity state.
	 */
	private EActivityState mActivityState = EActivityState.NONE;
	/**
	 * Assigned only in getOrCreate, when a newly built screen implements ICoordinator;
	 * endLifecycle does not reset it.
	 */
	private ICoordinator mCoordinator = null;
	/**
	 * FIFO of intents that onActivityResume hands to the coordinator's intent handler.
	 */
	private Queue<Intent> mPendingIntents = new LinkedList<Intent>();
	/**
	 * Iterates in insertion order, and its weakly consistent iterators do not throw
	 * ConcurrentModificationException if a screen is added or removed during a fan-out loop.
	 */
	private Collection<AbstractScreen> mScreens = new ConcurrentLinkedQueue<>();
	/**
	 * Must be set before getOrCreate or getHierarchyLevel, which call brand on it without a null
	 * check; getScreen falls back to the unbranded descriptor when it is null.
	 */
	private IScreenBranding mScreenBranding;
	/**
	 * Bound to the main looper; show and hide post onto it, and endLifecycle drops whatever is
	 * still pending.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only set by onActivityCreate, so getSupportFragmentManager has no reference to dereference
	 * before that call. It is held weakly so the manager does not pin the fragment manager.
	 */
	private WeakReference<FragmentManager> mSupportFragmentManager;

	/**
	 * Both multi-window flags change only when the activity is recreated from saved state.
	 * Transition checks use their OR, so having been in multi-window mode before a restore counts
	 * the same as being in it now.
	 */
	private boolean mIsMultiWindowState;
	private boolean mWasMultiWindowState;

	public ScreenManager(AbstractActivity activity) {
		Log.d(TAG, "Constructing ScreenManager");
		mActivity = activity;
		Log.d(TAG, "Constructed ScreenManager");
	}

	public EActivityState getActivityState() {
		return mActivityState;
	}

	public AbstractActivity getActivity() {
		return mActivity;
	}

	public void setScreenBranding(IScreenBranding screenBranding) {
		this.mScreenBranding = screenBranding;
	}

	public IScreenBranding getScreenBranding() {
		return mScreenBranding;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public FragmentManager getSupportFragmentManager() {
		return mSupportFragmentManager.get();
	}

	public boolean isMultiWindowState() {
		return mIsMultiWindowState;
	}

	public boolean wasMultiWindowState() {
		return mWasMultiWindowState;
	}

	public IDefaultMenuProvider getDefaultMenuProvider() {
		// The coordinator doubles as the default menu provider only if it also implements
		// IDefaultMenuProvider; otherwise there is no default menu.
		if (mCoordinator instanceof IDefaultMenuProvider) {
			return (IDefaultMenuProvider) mCoordinator;
		}
		return null;
	}

	// Return true if click was handled.
	public boolean onMenuItemClick(MenuItem item, AbstractScreen screen) {
		// The screen gets the click first. If it declines, the default menu provider is tried. A
		// click the provider consumes can change shared menu state, so every registered screen is
		// asked to re-inflate under the MENU_INFLATION_UPDATE tag, unless the activity is
		// finishing.
		boolean consumed = screen.onMenuItemClick(item);
		if (consumed) {
			Log.i(TAG, "MenuItem '" + item.getTitle() + "' click handled by the screen");
			return true;
		}

		if (getDefaultMenuProvider() != null) {
			consumed = getDefaultMenuProvider().onMenuItemClick(item);
		} else {
			consumed = false;
		}

		if (consumed) {
			if (!mActivity.isFinishing()) {
				for (AbstractScreen enabledScreen : mScreens) {
					enabledScreen.postInvalidateMenu("MENU_INFLATION_UPDATE");
				}
			}
			Log.i(TAG, "MenuItem '" + item.getTitle() + "' click handled by the default menu provider");
			return true;
		}

		Log.w(TAG, "MenuItem '" + item.getTitle() + "' click not handled");
		return false;
	}

	public void inflateMenu(MenuInflater inflater, Menu menu, AbstractScreen screen, String menuVersionTag) {
		AbstractActivity activity = getActivity();
		// Inflating into a finished or finishing activity's menu is skipped entirely, leaving the
		// menu as it was.
		if (activity == null || !AndroidUtils.isActivityLiving(activity)) {
			Log.w(TAG, "inflateMenu: Not inflating, activity finished or finishing");
			return;
		}

		// Clearing first keeps repeated inflations from stacking duplicate items. The default menu
		// goes in before the screen's own, so its items come first.
		menu.clear();
		// Screens hosted inside a dialog show only their own menu items.
		if (!screen.isInsideDialog()) {
			if (getDefaultMenuProvider() != null) {
				inflater.inflate(getDefaultMenuProvider().getMenuId(), menu);
			}
		}

		{
			int menuId = screen.getMenuId();
			// -1 means the screen has no menu resource of its own.
			if (menuId != -1) {
				inflater.inflate(menuId, menu);
			}
		}
		updateMenuItems(menu, screen, menuVersionTag);
	}

	/**
	 * The default provider prunes first, then the screen prunes and recolors. Both steps may only
	 * remove or hide items: in debug builds a count that grows, say from 5 to 6, throws.
	 */
	public void updateMenuItems(Menu menu, AbstractScreen screen, String menuVersionTag) {
		if (getDefaultMenuProvider() != null) {
			int noOfItemsBefore = menu.size();
			getDefaultMenuProvider().updateMenuItems(menu, menuVersionTag);
			int noOfItemsAfter = menu.size();
			if (ClientConfig.get().isDebugMode()) {
				if (noOfItemsAfter > noOfItemsBefore) {
					throw new RuntimeException("Method updateMenuItems() should only remove or hide menu items, not add them.");
				}
			}
		}

		{
			int noOfItemsBefore = menu.size();
			screen.updateMenuItems(menu, menuVersionTag);
			screen.recolorMenuItems();
			int noOfItemsAfter = menu.size();
			// If the screen's pruning empties a menu that had items, for example 3 down to 0, the
			// menu is closed so no empty menu stays open.
			if (noOfItemsBefore > 0 && noOfItemsAfter == 0) {
				menu.close();
			}

			if (ClientConfig.get().isDebugMode() && noOfItemsAfter > noOfItemsBefore) {
				throw new RuntimeException("Method #updateMenuItems() should only remove or hide menu items, not add them.\n");
			}
		}
	}

	/**
	 * Searches the layouts of registered screens in insertion order and returns the first match;
	 * screens without a layout are skipped. The cast is unchecked, so the caller's T must match
	 * the real view type.
	 */
	public <T extends View> T findViewById(int id) {
		for (AbstractScreen screen : mScreens) {
			ViewGroup screenLayout = screen.getLayout();
			if (screenLayout == null) {
				continue;
			}
			View view = screenLayout.findViewById(id);
			if (view == null) {
				continue;
			}
			return (T) view;
		}
		return null;
	}
	
	public AbstractScreen getOrCreate(IScreenEnum screenType, Bundle config, ScreenHolder screenHolder) {
		// The type is branded before lookup, so an existing screen of the branded class is reused
		// instead of building a second one.
		final IScreenEnum screenDescriptor = mScreenBranding.brand(screenType);

		AbstractScreen screen = getScreen(screenDescriptor);
		if (screen != null) {
			return screen;
		}

		try {
			Class<? extends AbstractScreen> screenClass = screenDescriptor.getScreenClass();
			// getDeclaredConstructor plus setAccessible lets a non-public no-argument constructor
			// be used. A screen class without one fails here with NoSuchMethodException, which is
			// rethrown wrapped.
			Constructor<? extends AbstractScreen> ctor = screenClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			AbstractScreen newScreen = ctor.newInstance();

			// Any newly built screen implementing ICoordinator replaces the previously remembered
			// coordinator.
			if (newScreen instanceof ICoordinator) {
				mCoordinator = (ICoordinator) newScreen;
			}

			newScreen.setDescriptor(screenDescriptor);
			newScreen.setParent(screenDescriptor.getParent());
			newScreen.prepare(this, BriaGraph.INSTANCE.getPresenterManager(), screenHolder);

			boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
			// The screen is registered and its onCreate run only when CREATED is allowed in the
			// current activity state. If the move is refused, the instance is still returned but
			// is not in mScreens, so getScreen will not find it later.
			if (newScreen.getState().canTransitionTo(EScreenState.CREATED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(newScreen.getName(), newScreen.getState(), EScreenState.CREATED, false);
				mScreens.add(newScreen);
				// onCreate is timed with a 300 ms warning limit.
				executeAndMeasure(() -> newScreen.onCreate(config), newScreen.getName() + "#onCreate()", 300);
				newScreen.setState(EScreenState.CREATED);
			} else {
				smartStateFailLog(newScreen.getName(), newScreen.getState(), EScreenState.CREATED);
			}

			return newScreen;
		} catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			CrashInDebug.with(TAG, e);
			throw new RuntimeException(e);
		} catch (Throwable t) {
			CrashInDebug.with(TAG, t);
			throw t;
		}
	}

	public AbstractScreen getScreen(IScreenEnum screenDescriptor) {
		AbstractScreen screen = null;

		if (screenDescriptor == null) {
			CrashInDebug.with(TAG, "Screen enum is null.");
			return screen;
		}

		// The match is by screen class, not by descriptor identity: two descriptors that brand to
		// the same class find the same instance. A null descriptor is reported through
		// CrashInDebug and yields null.
		IScreenEnum descriptor = mScreenBranding != null ? mScreenBranding.brand(screenDescriptor) : screenDescriptor;
		Class<? extends AbstractScreen> screenClass = descriptor.getScreenClass();

		for (AbstractScreen s : mScreens) {
			if (s.getClass().equals(screenClass)) {
				screen = s;
				break;
			}
		}

		return screen;
	}

	public ICoordinator getCoordinator() {
		return mCoordinator;
	}

	/**
	 * Matches on getName. Callers pass a container's tag through String.valueOf, so an untagged
	 * container looks up the literal name "null".
	 */
	public AbstractScreen findScreenByName(String name) {
		if (mScreens == null) {
			return null;
		}

		for (AbstractScreen s : mScreens) {
			if (s.getName().equals(name)) {
				return s;
			}
		}

		return null;
	}

	public void show(final IScreenEnum descriptor, final ViewGroup containerView, Bundle config) {
		// Posting makes this return before the screen is attached; no parent holder is passed.
		mHandler.post((Runnable) () -> synchronousShow(descriptor, containerView, null, config));
	}

	public void synchronousShow(final IScreenEnum descriptor, ViewGroup containerView, ScreenHolder parentHolder, Bundle config) {
		AbstractScreen screenToShow = getOrCreate(descriptor, config, parentHolder);

		try {
			if (ClientConfig.get().isDebugMode()) {
				Log.d(TAG, "Showing screen " + descriptor.name() + " into container " + containerView);
			}

			String newScreenName = screenToShow.getName();
			// The container's tag holds the name of the screen it currently shows, as set at the
			// end of a previous show.
			String alreadyShownScreenName = String.valueOf(containerView.getTag());

			AbstractScreen alreadyShown = findScreenByName(alreadyShownScreenName);
			if (alreadyShown != null) { // Need no check, but just to be on safe side
				// A state other than CREATED means the screen existed before this call. If it is
				// already the one in this container, it only receives the new config and its
				// layout is left untouched; otherwise the old screen is fully hidden.
				if (screenToShow.getState() != EScreenState.CREATED) { // Screen is already shown -> update context and bundle and drop
					if (newScreenName.equals(alreadyShownScreenName)) {
						screenToShow.onNewConfig(config);
						return;
					}
					synchronousHide(alreadyShown, containerView);
				} else if (!newScreenName.equals(alreadyShownScreenName)) {
					transitionOut(alreadyShown);
				}
				// The old screen is unregistered only after its transition out, because
				// pauseScreen finds screens through mScreens and would otherwise skip the pause.
				mScreens.remove(alreadyShown);
			}

			containerView.removeAllViews();
			// A View can have only one parent, and addView throws if the layout is still attached
			// elsewhere, so it is detached first.
			if (screenToShow.getLayout().getParent() != null) {
				((ViewGroup) screenToShow.getLayout().getParent()).removeView(screenToShow.getLayout());
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			containerView.addView(screenToShow.getLayout(), params);
			// Recording the name lets later show and hide calls on this container find the shown
			// screen.
			containerView.setTag(screenToShow.getName());

			transitionIn(screenToShow, config);
		} catch (Throwable t) {
			// The nested try makes sure a log message exists even if building it fails, before the
			// original throwable is rethrown.
			String msg;
			try {
				msg = "Could not show screen " + screenToShow.getClass().getSimpleName();
			} catch (Exception e) {
				msg = "Could not show 'unknown' screen";
			}
			Log.fail(TAG, msg + " into container " + containerView, t);
			throw t;
		}
	}

	public void hide(ViewGroup container) {
		// A tag naming a registered screen leads to a posted hide. Anything else clears the
		// container at once and untags it.
		AbstractScreen screenToHide = findScreenByName(String.valueOf(container.getTag()));
		if (screenToHide != null) {
			hide(screenToHide, container);
		} else {
			if (ClientConfig.get().isDebugMode()) {
				Log.d(TAG, "Hiding everything from container " + container);
			}

			container.removeAllViews();
			container.setTag(null);
		}
	}

	public void hide(final AbstractScreen<? extends AbstractPresenter, ? extends ViewBinding> screenToHide, final ViewGroup container) {
		// Posting defers the hide to the main thread; synchronousHide's parent check makes a
		// duplicate post a no-op.
		mHandler.post((Runnable) () -> synchronousHide(screenToHide, container));
	}

	public void synchronousHide(AbstractScreen screenToHide, ViewGroup container) {
		try {
			// A layout not attached to this container counts as already hidden, and nothing is
			// done.
			if (screenToHide.getLayout().getParent() != container) { // Already hidden
				return;
			}

			if (ClientConfig.get().isDebugMode()) {
				Log.d(TAG, "Hiding screen " + screenToHide.getName() + " from container " + container);
			}

			// The transition out runs before the screen leaves mScreens, because pauseScreen looks
			// it up there. After removal, a later show of the same descriptor builds a new
			// instance.
			transitionOut(screenToHide);

			if (screenToHide.getLayout().getParent() != null) {
				((ViewGroup) screenToHide.getLayout().getParent()).removeView(screenToHide.getLayout());
			}
			container.removeAllViews();
			container.setTag(null);
			mScreens.remove(screenToHide);
		} catch (Throwable t) {
			String msg;
			msg = "Could not hide screen " + screenToHide.getClass().getSimpleName();
			Log.fail(TAG, msg + " from container " + container, t);
			throw t;
		}
	}

	private void transitionIn(AbstractScreen<? extends AbstractPresenter, ? extends ViewBinding> screen, Bundle config) {
		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		// onStart runs untimed here, unlike in onActivityStart. The later resume goes back through
		// descriptor lookup, so the screen must already be registered.
		if (screen.getState().canTransitionTo(EScreenState.STARTED, getActivityState(), wasOrIsInMultiWindowMode)) {
			smartStateOkLog(screen.getName(), screen.getState(), EScreenState.STARTED, false);
			screen.onStart(config);
			screen.setState(EScreenState.STARTED);
		} else {
			smartStateFailLog(screen.getName(), screen.getState(), EScreenState.STARTED);
		}

		if (config == null || !config.getBoolean(KEY_SKIP_RESUME, false)) {
			resumeScreen(screen.getDescriptor(), false);
		}
	}

	private void transitionOut(AbstractScreen screen) {
		// Pause, stop and destroy are each checked on their own, so a screen that is already
		// paused simply skips that step and still proceeds to stop and destroy if allowed. The
		// stop and destroy callbacks always get false for activity finishing.
		pauseScreen(screen.getDescriptor(), false);

		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		if (screen.getState().canTransitionTo(EScreenState.STOPPED, getActivityState(), wasOrIsInMultiWindowMode)) {
			smartStateOkLog(screen.getName(), screen.getState(), EScreenState.STOPPED, false);
			screen.onStop(false);
			screen.setState(EScreenState.STOPPED);
		} else {
			smartStateFailLog(screen.getName(), screen.getState(), EScreenState.STOPPED);
		}

		if (screen.getState().canTransitionTo(EScreenState.DESTROYED, getActivityState(), wasOrIsInMultiWindowMode)) {
			smartStateOkLog(screen.getName(), screen.getState(), EScreenState.DESTROYED, false);
			screen.onDestroy(false);
			screen.setState(EScreenState.DESTROYED);
		} else {
			smartStateFailLog(screen.getName(), screen.getState(), EScreenState.DESTROYED);
		}
	}

	/**
	 * Resolves the screen by class through getScreen; a null descriptor or an unregistered screen
	 * is logged and ignored. onResume is timed with a 20 ms warning limit.
	 */
	public void resumeScreen(IScreenEnum screenDescriptor, boolean isCalledByActivity) {
		if (screenDescriptor == null) {
			Log.e(TAG, "Cannot resume a screen associated with a null-screen descriptor");
			return;
		}
		AbstractScreen screen = getScreen(screenDescriptor);
		if (screen == null) {
			Log.e(TAG, "Cannot resume a missing screen: " + screenDescriptor + ", activity state: " + mActivityState);
			return;
		}
		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		if (screen.getState().canTransitionTo(EScreenState.RESUMED, getActivityState(), wasOrIsInMultiWindowMode)) {
			smartStateOkLog(screen.getName(), screen.getState(), EScreenState.RESUMED, isCalledByActivity);
			executeAndMeasure(() -> screen.onResume(), screen.getName() + "#onResume()", 20);
			screen.setState(EScreenState.RESUMED);
		} else {
			smartStateFailLog(screen.getName(), screen.getState(), EScreenState.RESUMED);
		}
	}

	public void pauseScreen(IScreenEnum screenDescriptor, boolean isCalledByActivity) {
		if (screenDescriptor == null) {
			Log.e(TAG, "Cannot pause a screen associated with a null-screen descriptor");
			return;
		}

		AbstractScreen screen = getScreen(screenDescriptor);
		if (screen == null) {
			Log.e(TAG, "Cannot pause a missing screen: " + screenDescriptor + ", activity state: " + mActivityState);
			return;
		}

		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		if (screen.getState().canTransitionTo(EScreenState.PAUSED, getActivityState(), wasOrIsInMultiWindowMode)) {
			smartStateOkLog(screen.getName(), screen.getState(), EScreenState.PAUSED, isCalledByActivity);
			// onPause is told the activity is finishing when it is either gone or finishing.
			executeAndMeasure(() -> screen.onPause(getActivity() == null || getActivity().isFinishing()), screen.getName() + "#onPause()", 20);
			screen.setState(EScreenState.PAUSED);
		} else {
			smartStateFailLog(screen.getName(), screen.getState(), EScreenState.PAUSED);
		}
	}

	/**
	 * Counts the chain of branded parents. For screen A whose parent B has no parent: level(A) = 1
	 * + level(B) = 1 + 1 + level(null) = 2. A null screen is level 0.
	 */
	public int getHierarchyLevel(IScreenEnum shownScreen) {
		if (shownScreen == null) {
			return 0;
		}

		return 1 + getHierarchyLevel(mScreenBranding.brand(shownScreen).getParent());
	}

	public boolean shouldStayUnderKeyboard(IScreenEnum screenDescriptor) {
		if (screenDescriptor == null) {
			return false;
		}

		AbstractScreen screen = getScreen(screenDescriptor);

		// False for a null descriptor and for a screen that is not registered.
		return screen != null && screen.shouldStayUnderKeyboard();
	}

	public void queuePendingIntent(Intent intent) {
		mPendingIntents.add(intent);
	}

	public Intent dequeuePendingIntent() {
		// Returns null when the queue is empty instead of letting remove throw, which is how
		// onActivityResume's drain loop ends.
		return mPendingIntents.isEmpty() ? null : mPendingIntents.remove();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The cast holds because mCoordinator is only ever assigned from an AbstractScreen built
		// in getOrCreate.
		AbstractScreen coordinator = (AbstractScreen) mCoordinator;

		/**
		 * give coordinator chance to consume key first.
		 */
		if (coordinator != null && coordinator.onKeyDown(keyCode, event)) {
			return true;
		}

		// After the coordinator, only visible screens are asked, in insertion order, and the first
		// to consume the key stops the search.
		for (AbstractScreen screen : mScreens) {
			if (screen == coordinator) {
				continue;
			}
			if (!screen.isVisible()) {
				continue;
			}

			if (screen.onKeyDown(keyCode, event)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs the task synchronously on the caller's thread. The limit only triggers a warning in
	 * debug builds: an onResume taking 35 ms against its 20 ms limit logs one. A null duration is
	 * not reported.
	 */
	private void executeAndMeasure(Runnable task, String name, long durationInMillis) {
		PerfLog.Trace performanceTrace = PerfLog.INSTANCE.startTrace(name);
		task.run();
		performanceTrace.stop();

		Long executionTime = performanceTrace.getDurationMillis();
		if (executionTime != null && executionTime > durationInMillis && ClientConfig.get().isDebugMode()) {
			Log.w(TAG, "Task '" + name + "' is taking too long (" + executionTime + "ms, limit is " + durationInMillis + "ms)");
		}
	}

	private void smartStateOkLog(String screenName, EScreenState from, EScreenState to, boolean isCalledByActivity) {
		if (ClientConfig.get().isDebugMode()) {
			// Both transition logs are built only in debug builds, so release builds skip the
			// string formatting.
			String log = String.format("Transitioning screen %s from %s to %s", screenName, from.name(), to.name());
			Log.d(TRANSITION_TAG, log + ", " + (isCalledByActivity ? "" : "not ") + "by activity");
		}
	}

	private void smartStateFailLog(String screenName, EScreenState from, EScreenState to) {
		if (ClientConfig.get().isDebugMode()) {
			String log = String.format("Won't transition screen %s from %s to %s", screenName, from.name(), to.name());
			Log.d(TRANSITION_TAG, log);
		}
	}

	private boolean hasMultiWindowFlag(Bundle bundle) {
		return bundle.getBoolean(KEY_MULTI_WINDOW_FLAG, false);
	}

	private void setMultiWindowFlag(Bundle bundle, boolean state) {
		bundle.putBoolean(KEY_MULTI_WINDOW_FLAG, state);
	}

	private void setStateSavedFlag(Bundle bundle, boolean state) {
		bundle.putBoolean(KEY_SAVED_STATE, state);
	}

	public static boolean hasHandledIntentFlag(Intent intent) {
		// A null intent counts as not handled.
		return intent != null && intent.getBooleanExtra(KEY_INTENT_HANDLED, false);
	}

	private static void setHandledIntentFlag(Intent intent) {
		if (intent != null) {
			intent.putExtra(KEY_INTENT_HANDLED, true);
		}
	}

	public void onActivityCreate(AbstractActivity activity, Bundle savedInstanceState) {
		mActivityState = EActivityState.CREATED;

		// The fragment manager is captured here, which is why getSupportFragmentManager needs this
		// call to have happened first.
		mSupportFragmentManager = new WeakReference<>(activity.getSupportFragmentManager());

		// Multi-window flags are refreshed only on recreation: current mode from the activity,
		// previous mode from the saved bundle.
		if (savedInstanceState != null) {
			mIsMultiWindowState = AndroidUtils.isInMultiWindowMode(activity);
			mWasMultiWindowState = hasMultiWindowFlag(savedInstanceState);
		}
	}

	public void onActivityStart(AbstractActivity activity, Bundle config) {
		// The multi-window flag is read before the state changes, although only the activity state
		// is reassigned here.
		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		mActivityState = EActivityState.STARTED;

		// Without an explicit config, screens receive a copy of the launching intent's extras, so
		// they can read launch parameters without changing the intent.
		if (config == null && activity.getIntent() != null && activity.getIntent().getExtras() != null) {
			config = new Bundle(activity.getIntent().getExtras());
		}
		final Bundle startConfig = config;

		// Coordinator is started after all other screens
		AbstractScreen coordinator = null;
		// Non-coordinator screens start first, each onStart timed against 30 ms. The coordinator
		// is held back and started last, and a missing coordinator is only warned about.
		for (AbstractScreen screen : mScreens) {
			if (screen instanceof ICoordinator) {
				coordinator = screen;
				continue;
			}

			if (screen.getState().canTransitionTo(EScreenState.STARTED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(screen.getName(), screen.getState(), EScreenState.STARTED, true);
				executeAndMeasure(() -> screen.onStart(startConfig), screen.getName() + "#onStart()", 30);
				screen.setState(EScreenState.STARTED);
			} else {
				smartStateFailLog(screen.getName(), screen.getState(), EScreenState.STARTED);
			}
		}

		if (coordinator != null) {
			final AbstractScreen coordinatorScreen = coordinator;
			if (coordinator.getState().canTransitionTo(EScreenState.STARTED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(coordinator.getName(), coordinator.getState(), EScreenState.STARTED, true);
				executeAndMeasure(() -> coordinatorScreen.onStart(startConfig), coordinator.getName() + "#onStart()", 30);
				coordinator.setState(EScreenState.STARTED);
			} else {
				smartStateFailLog(coordinator.getName(), coordinator.getState(), EScreenState.STARTED);
			}
		} else {
			Log.w(TAG, "Coordinator is null?");
		}
	}

	public void onActivityResume(AbstractActivity activity) {
		mActivityState = EActivityState.RESUMED;

		// First resume and let screens(like Home) to prepare required data,
		// and only after resume coordinator which in some cases can consume
		// intents
		AbstractScreen coordinator = null;
		for (AbstractScreen s : mScreens) {
			if (s instanceof ICoordinator) {
				coordinator = s;
				continue;
			}

			// Screens inside a pager are skipped, so only the pager's own resume path resumes
			// them.
			if (!s.isInsidePager()) { // we will resume it later, from the pager
				resumeScreen(s.getDescriptor(), true);
			}
		}

		if (coordinator != null) {
			resumeScreen(coordinator.getDescriptor(), true);
		} else {
			Log.w(TAG, "Coordinator is null?");
		}

		// Intents queued before resume are handled here, after every screen including the
		// coordinator has resumed. Without an intent handler they stay queued.
		AbstractIntentHandler intentHandler = mCoordinator != null ? mCoordinator.getIntentHandler() : null;
		if (intentHandler != null) {
			Intent j;
			for (Intent i = dequeuePendingIntent(); i != null; i = j) {
				boolean handled = intentHandler.handle(i);
				if (handled) {
					setHandledIntentFlag(i);
				}

				Log.i(TAG, "Pending intent " + i + (handled ? "" : "not ") + "handled");

				j = dequeuePendingIntent();
				// If the next dequeued intent equals the one just handled, the handler put it
				// straight back. This is reported through CrashInDebug, and the loop continues
				// with it.
				if (i.equals(j)) { // check to ensure that intents are being handled by coordinator
					Log.e(TAG, "mActivityState = " + mActivityState.name() + "; intentHandler = " + intentHandler);
					CrashInDebug.with(TAG, "Coordinator is not handling Intents!");
				}
			}
		}
	}


	public void onActivityPause(AbstractActivity activity) {
		mActivityState = EActivityState.PAUSED;

		// Coordinator is paused after all other screens
		AbstractScreen coordinator = null;
		// Unlike resume, pause also reaches screens inside pagers; each non-coordinator screen is
		// paused before the coordinator.
		for (AbstractScreen s : mScreens) {
			if (s instanceof ICoordinator) {
				coordinator = s;
				continue;
			}
			pauseScreen(s.getDescriptor(), true);
		}

		if (coordinator != null) {
			pauseScreen(coordinator.getDescriptor(), true);
		} else {
			Log.w(TAG, "Coordinator is null?");
		}
	}

	public void onActivityStop(AbstractActivity activity, boolean isActivityFinishing) {
		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		mActivityState = EActivityState.STOPPED;

		// Coordinator is stopped after all other screens
		AbstractScreen coordinator = null;
		// Every screen's onStop receives the activity's finishing flag, with a 30 ms warning
		// limit; the coordinator stops last.
		for (AbstractScreen s : mScreens) {
			if (s instanceof ICoordinator) {
				coordinator = s;
				continue;
			}
			if (s.getState().canTransitionTo(EScreenState.STOPPED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(s.getName(), s.getState(), EScreenState.STOPPED, true);
				executeAndMeasure(() -> s.onStop(isActivityFinishing), s.getName() + "#onStop()", 30);
				s.setState(EScreenState.STOPPED);
			} else {
				smartStateFailLog(s.getName(), s.getState(), EScreenState.STOPPED);
			}
		}

		if (coordinator != null) {
			final AbstractScreen coordinatorScreen = coordinator;
			if (coordinator.getState().canTransitionTo(EScreenState.STOPPED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(coordinator.getName(), coordinator.getState(), EScreenState.STOPPED, true);
				executeAndMeasure(() -> coordinatorScreen.onStop(isActivityFinishing), coordinator.getName() + "#onStop()", 30);
				coordinator.setState(EScreenState.STOPPED);
			} else {
				smartStateFailLog(coordinator.getName(), coordinator.getState(), EScreenState.STOPPED);
			}
		} else {
			Log.w(TAG, "Coordinator is null?");
		}
	}

	public void onActivityDestroy(AbstractActivity activity, final boolean isActivityFinishing) {
		boolean wasOrIsInMultiWindowMode = mIsMultiWindowState || mWasMultiWindowState;
		mActivityState = EActivityState.DESTROYED;

		// Coordinator is destroyed after all other screens
		AbstractScreen coordinator = null;
		// Destroy keeps the same coordinator-last order with a 300 ms limit. Screens stay in
		// mScreens afterwards until endLifecycle clears them.
		for (AbstractScreen s : mScreens) {
			if (s instanceof ICoordinator) {
				coordinator = s;
				continue;
			}

			if (s.getState().canTransitionTo(EScreenState.DESTROYED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(s.getName(), s.getState(), EScreenState.DESTROYED, true);
				executeAndMeasure(() -> s.onDestroy(isActivityFinishing), s.getName() + "#onDestroy()", 300);
				s.setState(EScreenState.DESTROYED);
			} else {
				smartStateFailLog(s.getName(), s.getState(), EScreenState.DESTROYED);
			}
		}

		if (coordinator != null) {
			final AbstractScreen coordinatorScreen = coordinator;
			if (coordinator.getState().canTransitionTo(EScreenState.DESTROYED, getActivityState(), wasOrIsInMultiWindowMode)) {
				smartStateOkLog(coordinator.getName(), coordinator.getState(), EScreenState.DESTROYED, true);
				executeAndMeasure(() -> coordinatorScreen.onDestroy(isActivityFinishing), coordinator.getName() + "#onDestroy()", 300);
				coordinator.setState(EScreenState.DESTROYED);
			} else {
				smartStateFailLog(coordinator.getName(), coordinator.getState(), EScreenState.DESTROYED);
			}
		} else {
			Log.w(TAG, "Coordinator is null?");
		}
	}

	public void onActivitySavingState(final Bundle outState) {
		AbstractScreen coordinator = null;
		// All screens write into the one shared bundle, the coordinator last. The manager's own
		// keys are written afterwards, so they override any same-named values the screens put
		// there.
		for (AbstractScreen s : mScreens) {
			if (s instanceof ICoordinator) {
				coordinator = s;
				continue;
			}
			executeAndMeasure(() -> s.onSaveState(outState), s.getName() + "#onSaveState()", 30);
		}

		if (coordinator != null) {
			final AbstractScreen coordinatorScreen = coordinator;
			executeAndMeasure(() -> coordinatorScreen.onSaveState(outState), coordinator.getName() + "#onSaveState()", 30);
		}

		setMultiWindowFlag(outState, mIsMultiWindowState);
		setStateSavedFlag(outState, true);
	}

	public void onActivityRestoringState(final Bundle savedInstanceState) {
		AbstractScreen coordinator = null;
		for (AbstractScreen s : mScreens) {
			if (s instanceof ICoordinator) {
				coordinator = s;
				continue;
			}
			// Screens that report their state as already restored are skipped, so a screen is not
			// restored from the bundle a second time.
			if (!s.isStateRestored()) {
				executeAndMeasure(() -> s.onRestoreState(savedInstanceState), s.getName() + "#onRestoreState()", 30);
			}
		}

		if (coordinator != null) {
			final AbstractScreen coordinatorScreen = coordinator;
			if (!coordinator.isStateRestored()) {
				coordinator.onRestoreState(savedInstanceState);
				executeAndMeasure(() -> coordinatorScreen.onRestoreState(savedInstanceState), coordinator.getName() + "#onRestoreState()", 30);
			}
		}
	}

	public void onSoftKeyboardOpen(int keyboardHeight) {
		// Screens that are resumed or visible get the keyboard height; others are left alone.
		Log.i(TAG, "Soft keyboard opened on @" + mActivity.refId() + ", height: " + keyboardHeight);
		for (AbstractScreen screen : mScreens) {
			if (screen.getState() == EScreenState.RESUMED || screen.isVisible()) {
				screen.onSoftKeyboardOpen(keyboardHeight);
			}
		}
	}

	public void onSoftKeyboardClosed() {
		// mActivity is final and comes from the constructor, so this throws only if the manager
		// was built with a null activity.
		if (getActivity() == null) {
			throw new RuntimeException("Keyboard closed but no activity?");
		}
		Log.i(TAG, "Soft keyboard closed on @" + mActivity.refId());
		for (AbstractScreen screen : mScreens) {
			if (screen.getState() == EScreenState.RESUMED || screen.isVisible()) {
				screen.onSoftKeyboardClosed();
			}
		}
	}

	public void endLifecycle() {
		// Drops every screen without running lifecycle callbacks and cancels any show or hide
		// still posted on the handler.
		mScreens.clear();
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// These result and permission fan-outs reach every registered screen in insertion order,
		// with no special place for the coordinator, each timed against 30 ms.
		for (final AbstractScreen screen : mScreens) {
			executeAndMeasure(() -> screen.onRequestPermissionsResult(requestCode, permissions, grantResults), screen.getName() + "#onRequestPermissionsResult()", 30);
		}
	}

	public void explanationDialogCancelled(int requestCode) {
		for (final AbstractScreen screen : mScreens) {
			executeAndMeasure(() -> screen.explanationDialogCancelled(requestCode), screen.getName() + "#onExplanationDialogResult()", 30);
		}
	}

	public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent intent) {
		for (final AbstractScreen screen : mScreens) {
			executeAndMeasure(() -> screen.onActivityResult(activity, requestCode, resultCode, intent), screen.getName() + "#onActivityResult()", 30);
		}
	}

	public void onPictureInPictureModeChanged(final boolean isInPictureInPictureMode, Configuration config) {
		// Picture-in-picture and leave-hint notifications reach every registered screen untimed.
		for (final AbstractScreen screen : mScreens) {
			screen.onPictureInPictureModeChanged(isInPictureInPictureMode, config);
		}
	}

	public void onUserLeaveHint() {
		for (final AbstractScreen screen : mScreens) {
			screen.onUserLeaveHint();
		}
	}

	public boolean onBackBackPressed() {
		AbstractScreen coordinator = (AbstractScreen)mCoordinator;
		// Only the coordinator is consulted for back presses, with false as its argument; no
		// coordinator means the press is not consumed.
		if (coordinator != null && coordinator.onBackPressed(false)) {
			return true;
		}
		return false;
	}

	public void handleIntent(Intent intent) {
		boolean handled = false;

		// Unlike queued intents, this intent is handled right away, and only a coordinator with an
		// intent handler can mark it handled.
		if (mCoordinator != null && mCoordinator.getIntentHandler() != null) {
			handled = mCoordinator.getIntentHandler().handle(intent);
			if (handled) {
				setHandledIntentFlag(intent);
			}
		}

		Log.i(TAG, "Intent " + intent + (handled ? "" : "not ") + "handled");
	}
}
