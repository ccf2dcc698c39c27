/*
 * Feeds a ViewPager with screens run through a ScreenManager. The adapter keeps a
 * position-to-descriptor map and, per descriptor, a bundle of arguments that is handed over once
 * when the page is built. Each instantiated page gets a new FrameLayout added to the container,
 * and the manager shows the screen in it; destroyItem and isViewFromObject find that layout again
 * through its String tag, resolved by screen name. Only the primary page is kept resumed, and
 * every other screen is paused whenever the primary position changes. setScreens, putScreen and
 * removeScreen edit the map and, in their public forms, call notifyDataSetChanged so the pager
 * re-queries getItemPosition.
 */
package com.lanvino.common.uireusable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.debugging.StrictMode;
import com.lanvino.common.uiframework.activities.EActivityState;
import com.lanvino.common.uiframework.popups.ScreenHolder;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.uiframework.screens.ScreenManager;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager adapter that shows screens and manages their states (resume/pause).
 * For sake of simplicity, this adapter implicitly supports maximum of 1 same screen in representation.
 *
 * Leaked screens (which should be already destroyed but still remain in memory)
 * may result in serious bugs in functionality of any ScreenPagerAdapter.
 */
@UiThread
public class ScreenPagerAdapter extends PagerAdapter implements ScreenHolder {

    public static final String KEY_PAGES_INVALIDATED = "PAGES_INVALIDATED";
    private static final String TAG = "ScreenPagerAdapter";

    private ScreenManager mManager;
    /**
     * Keys are pager positions kept sorted, so keyAt(i) walks pages in position order; putScreen
     * can leave gaps, and getCount counts entries, not the highest key.
     */
    private SparseArrayCompat<IScreenEnum> mScreens;
    /**
     * Arguments still to be passed to a screen, keyed by descriptor; an entry is dropped once its
     * page is instantiated or destroyed.
     */
    private Map<IScreenEnum, Bundle> mBundles;
    private OnAdapterUpdateListener mUpdateListener;
    private OnDataCorruptedListener mDataCorruptedListener;
    /**
     * Set while putScreen runs, so that a call made from inside it can be detected.
     */
    private boolean mInPutScreen = false;
    /**
     * Position of the primary page, or -1 until the first non-empty setScreens sets it to 0.
     */
    private int mCurrentPage = -1;
    /**
     * When false, getItemPosition reports every item as gone, so each notifyDataSetChanged makes
     * the pager rebuild all pages.
     */
    private boolean optimized = true;

    public interface OnAdapterUpdateListener {
        void onUpdateStarted();
        void onUpdateFinished();
    }

    @FunctionalInterface
    public interface OnDataCorruptedListener {
        void onDataCorrupted();
    }

    public ScreenPagerAdapter(ScreenManager manager, IScreenEnum[] screens, Bundle args) {
        mManager = manager;
        mScreens = new SparseArrayCompat<>(screens.length);
        mBundles = new HashMap<>();
        // Notification is skipped because nothing can be observing the adapter yet; the second
        // constructor sets optimized only after this has run.
        setScreens(screens, args, false);
    }

    public ScreenPagerAdapter(ScreenManager managerCompat, IScreenEnum [] screens, Bundle arguments, boolean optimized) {
        this(managerCompat, screens, arguments);
        this.optimized = optimized;
    }


    private void preCreateScreens(IScreenEnum [] screens) {
        // Screens are created ahead of time only while the activity is in state NONE or CREATED;
        // in any other state nothing is created here.
        if((mManager.getActivityState() == EActivityState.NONE) || (mManager.getActivityState() == EActivityState.CREATED) ) {
            for (IScreenEnum screen : screens) {
                // Each raw descriptor is branded first, matching the keys setScreens put into
                // mBundles.
                screen = mManager.getScreenBranding().brand(screen);
                mManager.getOrCreate(screen, mBundles.get(screen),this);
            }
        }
    }

    public void setOnAdapterUpdateListener(OnAdapterUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setOnDataCorruptedListener(OnDataCorruptedListener listener) {
        mDataCorruptedListener = listener;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if(mUpdateListener != null) mUpdateListener.onUpdateStarted();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if(mUpdateListener != null) mUpdateListener.onUpdateFinished();
    }

    @Override
    public IScreenEnum instantiateItem(ViewGroup container, int position) {

        // Determine screen descriptor
        IScreenEnum descriptor = getScreenDescriptor(position);
        debug("Instantiating item at ["+position+"], descriptor will be "+descriptor);

        if(descriptor == null) {
            throw new IllegalStateException("Screen descriptor is null, you must add screens before this happens");
        }

        // Create container for screen
        FrameLayout layout = new FrameLayout(container.getContext());
        // The layout is attached to the pager before the screen is shown into it.
        container.addView(layout);

        // Show screen
        Bundle args = (mBundles.get(descriptor) == null)
                ? new Bundle(1)
                : new Bundle(mBundles.get(descriptor));
        // The stored bundle is copied so the skip-resume flag never ends up in mBundles; with no
        // stored bundle the screen gets a fresh bundle holding only this flag.
        args.putBoolean("KEY_SKIP_RESUME", true);

        // The show itself is told not to resume, and the state is then set explicitly. Example:
        // with mCurrentPage 2, instantiating position 2 resumes its screen, while positions 1 and
        // 3 are paused.
        boolean isVisible = (mCurrentPage != position)?(false):(true);
        mManager.synchronousShow(descriptor, layout, this, args);
        // Explicitly resume the current page and pause the others
        if(isVisible) {
            mManager.resumeScreen(descriptor, false);
        } else {
            mManager.pauseScreen(descriptor, false);
        }

        // NOTE this is the currently applied removal policy of bundles mapping.
        mBundles.remove(descriptor);

        // The descriptor serves as the page object the pager passes back to destroyItem,
        // isViewFromObject and getItemPosition.
        return descriptor;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        debug("Destroying item at ["+position+"], descriptor is "+object);

        // Find container of screen
        IScreenEnum descriptor = (IScreenEnum) object;
        AbstractScreen screen = null;
        FrameLayout layout = null;
        // Only FrameLayout children whose String tag names a screen with a descriptor equal to the
        // given object count, and the first match wins.
        for(int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            if(view instanceof FrameLayout && view.getTag() instanceof String) {
                screen = mManager.findScreenByName((String) view.getTag());
                if(screen != null && object.equals(screen.getDescriptor())) {
                    layout = (FrameLayout) view;
                    break;
                }
            }
        }

        // Hide screen
        if(screen == null || layout == null) {
            // A missing container throws in debug mode; otherwise the corrupted-data listener, if
            // set, is told, and nothing is removed.
            if (ClientConfig.get().isDebugMode()) {
                IllegalStateException ex = new IllegalStateException("Screen container not found for "+descriptor);
                throw ex;
            } else if (mDataCorruptedListener != null) {
                mDataCorruptedListener.onDataCorrupted();
            }
            return;
        }

        // The screen is hidden before its layout leaves the container.
        mManager.synchronousHide(screen, layout);
        container.removeView(layout);

        mBundles.remove(descriptor);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page, so screen states change only when the
        // position really changes, and without notifyDataSetChanged.
        if(mCurrentPage != position) {
            mCurrentPage = position;
            updateScreenStates(position, false);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Object tag = view.getTag();
        if(tag instanceof String) {
            AbstractScreen screen = mManager.findScreenByName((String) tag);
            // The descriptor is compared by identity here, while destroyItem uses equals.
            return screen != null && object == screen.getDescriptor();
        }
        return false;
    }

    /**
     * Public form, which also calls notifyDataSetChanged after the states are updated.
     */
    public void updateScreenStates(int primary) { updateScreenStates(primary, true); }

    private void updateScreenStates(int primary, boolean notify) {
        debug("Updating screen states at primary position ["+primary+"], notify enabled: "+notify);

        IScreenEnum primaryDescriptor = null;
        // Iterates entries by index and reads their keys, so gaps in positions do not break the
        // loop; all other screens are paused before the primary one is resumed.
        for(int i = 0; i < getCount(); i++) {
            int position = mScreens.keyAt(i);
            IScreenEnum descriptor = mScreens.get(position);
            if(descriptor == null) {
                IllegalStateException ex = new IllegalStateException("Descriptor can't be null here!");
                throw ex;
            }
            if(position == primary) {
                primaryDescriptor = descriptor;
            } else {
                mManager.pauseScreen(descriptor, false);
            }
        }

        // If no entry has the primary position, for example when the map is empty or primary is
        // past the last key, nothing is resumed; strict debug mode throws, otherwise an error is
        // logged and the corrupted-data listener is told.
        if(primaryDescriptor != null) {
            mManager.resumeScreen(primaryDescriptor, false);
        } else {
            // notify about "screen" being corrupted
            if (ClientConfig.get().isDebugMode() && StrictMode.INSTANCE.isStrictMode()) {
                throw new IllegalStateException("Primary screen descriptor is null... Did you exit too quickly?");
            } else {
                Log.e(TAG, "Updating screen states... Primary screen descriptor is null!");
                if (mDataCorruptedListener != null) {
                    mDataCorruptedListener.onDataCorrupted();
                }
            }
        }
        if(notify) notifyDataSetChanged();
    }

    /**
     * Note: Every setScreens() call will clear all bundles and screens. All existing references
     * will be destroyed!
     */
    public void setScreens(IScreenEnum [] descriptors, Bundle args) {
        setScreens(descriptors, args, true);
    }

    private void setScreens(IScreenEnum [] descriptors, Bundle args, boolean notify) {
        debug("Setting screens "+Arrays.toString(descriptors)+", notify enabled: "+notify);

        // Remove current bundles and screens
        mScreens.clear();
        mBundles.clear();

        for(int screenIdx = 0; screenIdx < descriptors.length; screenIdx++) {
            IScreenEnum descriptor = mManager.getScreenBranding().brand(descriptors[screenIdx]);
            mScreens.put(screenIdx, descriptor);
            mBundles.put(descriptor, args);
        }

        // Change current page when we are set to default value
        if(descriptors.length > 0 && mCurrentPage == -1) {
            mCurrentPage = 0;
        }

        preCreateScreens(descriptors);

        if(notify) notifyDataSetChanged();
    }

    public void putScreen(IScreenEnum screen, int position, Bundle args) {
        putScreen(screen, position, args, true);
    }

    private void putScreen(IScreenEnum screen, int position, Bundle args, boolean notify) {
        // Reentry is reported through CrashInDebug; the finally block resets the flag so an
        // exception cannot leave it set.
        if(mInPutScreen) {
            CrashInDebug.with(TAG, "Already in putScreen. As a workaround, try posting the action.");
        }
        mInPutScreen = true;

        try {
            debug("Putting screen "+screen.name()+" at ["+position+"], notify enabled: "+notify);

            // Unlike setScreens, the descriptor is stored as given, without branding, and replaces
            // whatever sat at that position; the same screen may then sit at two positions.
            mScreens.put(position, screen);
            mBundles.put(screen, args);

            // Finds the first position holding this exact screen object, which the put above
            // guarantees, so an already existing screen receives the new args through onNewConfig.
            int index = -1;
            for( int i = 0; i < mScreens.size(); i++) {
                if( mScreens.valueAt(i) == screen) {
                    index = i;
                    break;
                }
            }

            if(index != -1){
                IScreenEnum key = mScreens.valueAt(index);
                AbstractScreen sc = mManager.getScreen(key);
                if(sc != null) {
                    sc.onNewConfig(args);
                }
            }

            if(notify) notifyDataSetChanged();
        }
        finally {
            mInPutScreen = false;
        }
    }

    public IScreenEnum removeScreen(int position) {
        return removeScreen(position, true);
    }

    private IScreenEnum removeScreen(int position, boolean notify) {
        debug("Removing screen at ["+position+"], notify enabled: "+notify);

        IScreenEnum screen = getScreenDescriptor(position);
        // Example: with A, B and C at 0, 1 and 2, removing 1 leaves keys 0 and 2, which are packed
        // into [A, C] and set again at 0 and 1. The rebuild passes null args, so every remaining
        // screen loses its pending bundle, and preCreateScreens runs again. An empty position
        // returns null but still triggers the rebuild.
        mScreens.remove(position);

        // Organize keys
        IScreenEnum [] descs = new IScreenEnum[getCount()];
        for(int i = 0; i < getCount(); i++) {
            int keyAt = mScreens.keyAt(i);
            descs[i] = mScreens.get(keyAt);
        }

        // Repopulate
        setScreens(descs, null, notify);
        return screen;
    }

    public IScreenEnum [] getScreens() {
        IScreenEnum [] descs = new IScreenEnum[getCount()];
        // Copies descriptors in ascending position order, closing any gaps between keys.
        for(int i = 0; i < getCount(); i++) {
            int keyAt = mScreens.keyAt(i);
            descs[i] = mScreens.get(keyAt);
        }
        return descs;
    }

    public IScreenEnum getScreenDescriptor(int position) {
        // Null when nothing is stored at that position.
        return mScreens.get(position);
    }


    // When optimized, known screens keep their key as position; otherwise every item is re-created.
    @Override
    public int getItemPosition(Object object) {
        // Returning the key lets a screen that moved keep its page and be repositioned rather than
        // rebuilt, while a screen no longer present gets POSITION_NONE and is destroyed.
        if(optimized) {
            int i = mScreens.indexOfValue((IScreenEnum) object);
            return i != -1 ? mScreens.keyAt(i) : POSITION_NONE;
        } else
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mScreens.size();
    }

    public void clean() {
        mScreens.clear();
        mBundles.clear();
        // The pager learns that the data is empty before the manager is dropped; the
        // corrupted-data listener is kept, and the current page becomes 0.
        notifyDataSetChanged();
        mManager = null;
        mUpdateListener = null;
        mCurrentPage = 0;
    }

    private void debug(String message) {
        if (ClientConfig.get().isDebugMode()) {
            Log.d(TAG, message);
        }
    }

    public void currentItemWasClicked() {
        // mCurrentPage is used as a key, so the click reaches only the screen stored at exactly
        // that position, if any.
        IScreenEnum screenDescriptor = mScreens.get(mCurrentPage);
        if (screenDescriptor != null) {
            AbstractScreen screen = mManager.getScreen(screenDescriptor);
            if (screen != null)
                screen.handleExplicitUserNavigation();
        }
    }
}
