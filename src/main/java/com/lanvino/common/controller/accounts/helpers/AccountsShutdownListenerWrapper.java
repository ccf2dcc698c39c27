/*
 * Turns the accounts shutdown callback into an RxJava Single. On subscription, the emitter is
 * stored on the given listener before prepareShutdown is called on the graph singleton's accounts,
 * so even an immediate ready callback can complete the Single with true.
 */
package com.lanvino.common.controller.accounts.helpers;

import com.lanvino.common.controller.accounts.core.IAccountsShutdownReadyListener;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class AccountsShutdownListenerWrapper implements IAccountsShutdownReadyListener {

    private static final String TAG = "AccountsShutdownListenerWrapper";

    private SingleEmitter<Boolean> mEmitter;

    public static Single<Boolean> getPrepareShutdownSingle(AccountsShutdownListenerWrapper REGISTRATION_LISTENER) {
        return Single.create(emitter -> {
            REGISTRATION_LISTENER.setEmitter(emitter);
            Log.d(TAG, "Accounts#prepareShutdown called");
            BriaGraph.INSTANCE.getAccounts().prepareShutdown(REGISTRATION_LISTENER, true);
        });
    }

    public void setEmitter(SingleEmitter<Boolean> emitter) {
        mEmitter = emitter;
    }

    @Override
    public void onReadyToShutdown() {
        Log.d(TAG, "123qwe onReadyToShutdown");
        // A ready callback that arrives before any subscription has set an emitter is ignored.
        if (mEmitter != null)
            mEmitter.onSuccess(true);
    }
}
