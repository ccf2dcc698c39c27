/*
 * Holds one presenter per screen enum, creating each on first request and keeping it until it is
 * destroyed on its own or the whole cache is shut down. Creation goes through reflection followed
 * by onCreate, and destruction calls onDestroy before the entry is removed. Permission results,
 * explanation-dialog cancellations and low-memory notices are broadcast to every cached presenter.
 */
package com.lanvino.common.uiframework.presenters;

import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PresenterManager {

    //region private fields
    private static final String TAG = "PresenterManager";
    /**
     * Concurrent map, so the broadcast loops below can iterate while another thread adds or
     * removes presenters without a ConcurrentModificationException.
     */
    private Map<IScreenEnum, AbstractPresenter> mPresenterCache = new ConcurrentHashMap<>();
    //endregion

    //region constructor
    public PresenterManager() {
        Log.d(TAG, "Constructing PresenterManager");
        Log.d(TAG, "Constructed PresenterManager");
    }
    //endregion

    public void shutdown() {
        Log.d(TAG, "Destroying PresenterManager");
        // Each presenter gets onAppShuttingDown and then onDestroy. Each call is wrapped
        // separately, so one failure neither skips the other call nor stops the loop.
        for (Map.Entry<IScreenEnum, AbstractPresenter> entry : mPresenterCache.entrySet()) {
            final AbstractPresenter presenter = entry.getValue();
            if (presenter != null) {
                try {
                    presenter.onAppShuttingDown();
                } catch (Exception e) {
                    Log.e(TAG, "Error while dispatching 'onAppShuttingDown' callback to " + presenter.getClass().getSimpleName());
                }
                try {
                    presenter.onDestroy();
                } catch (Exception e) {
                    Log.e(TAG, "Error while destroying " + presenter.getClass().getSimpleName());
                }
            }
        }
        mPresenterCache.clear();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Every cached presenter receives the same result, not only the one that made the request.
        for (Map.Entry<IScreenEnum, AbstractPresenter> entry : mPresenterCache.entrySet()) {
            final AbstractPresenter presenter = entry.getValue();
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void explanationDialogCancelled(int requestCode){
        for (Map.Entry<IScreenEnum, AbstractPresenter> entry : mPresenterCache.entrySet()) {
            final AbstractPresenter presenter = entry.getValue();
            presenter.explanationDialogCancelled(requestCode);
        }
    }

    public void onLowMemory() {
        for (Map.Entry<IScreenEnum, AbstractPresenter> entry : mPresenterCache.entrySet()) {
            final AbstractPresenter presenter = entry.getValue();
            presenter.onLowMemory();
        }
    }

    public boolean destroyPresenter(IScreenEnum screenEnum) {
        if (screenEnum == null) {
            CrashInDebug.with(TAG, "Null screen enum.");
            return false;
        }
        // A null key and an unknown screen both return false. onDestroy runs before removal, so if
        // it throws, the entry stays cached.
        AbstractPresenter presenter = mPresenterCache.get(screenEnum);
        if (presenter == null) {
            Log.w(TAG, "Presenter not found. Destroying multiple times? " + screenEnum);
            return false;
        }
        presenter.onDestroy();
        mPresenterCache.remove(screenEnum);
        return true;
    }

    //region public methods
    public synchronized <Presenter extends AbstractPresenter> Presenter getPresenter(Class<? extends Presenter> presenterClass,
                                                                                     IScreenEnum screenEnum)
    {
        Preconditions.checkNotNull(screenEnum, "screenEnum");

        // The method is synchronized, so two callers asking for the same screen cannot both create
        // a presenter. Lookup is by screen only: a cached presenter is returned even if
        // presenterClass differs from the class that created it.
        AbstractPresenter presenter = mPresenterCache.get(screenEnum);
        if (presenter != null)
            return (Presenter)presenter;
        try {
            // Needs an accessible no-arg constructor. onCreate runs before the put, so a presenter
            // whose creation or onCreate fails is never cached, and the error is rethrown
            // unchecked.
            presenter = presenterClass.newInstance();
            presenter.onCreate();
            mPresenterCache.put(screenEnum, presenter);
            return (Presenter)presenter;
        } catch (Exception e) {
            Log.e(TAG, "Could not create presenter " + screenEnum, e);
            throw new RuntimeException("Could not create presenter " + screenEnum + " .Check class declaration or scroll up for more information about the error", e);
        }
    }
    //endregion
}
