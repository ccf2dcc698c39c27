/*
 * Each call delivers the changes as one AccountsChangeInfo object.
 */
package com.lanvino.common.controller.accounts.core;

/**
 * Told when accounts are added, removed, updated or the primary account changes.
 */
public interface IAccountsChangeObserver {

    void onAccountsChanged(AccountsChangeInfo changes);
}
