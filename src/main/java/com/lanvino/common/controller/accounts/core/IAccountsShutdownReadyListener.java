/*
 * Handed to IAccounts.prepareShutdown, which calls it once readiness arrives.
 */
package com.lanvino.common.controller.accounts.core;

/**
 * Called once every account's registration manager is ready to shut down.
 */
public interface IAccountsShutdownReadyListener {

    void onReadyToShutdown();
}
