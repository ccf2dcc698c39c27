/*
 * Collects the outcome of one accounts change and answers questions about it. Code in this package
 * fills the package-private fields while the change runs, and readers then use the getters,
 * hasChanges and logChanges. An error can be set alongside recorded changes, since the two are
 * tracked separately.
 */
package com.lanvino.common.controller.accounts.core;

import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What one change of the accounts did: accounts added, removed and updated (with the settings that
 * changed), whether the primary account changed, and the error that stopped it, if any.
 * The fields are filled by the accounts controller and storage of this package.
 */
public class AccountsChangeInfo {
    private static final String TAG = "AccountsChangeInfo";

    final List<Account> addedAccounts = new ArrayList<>();
    final List<Account> removedAccounts = new ArrayList<>();
    /**
     * Updated accounts keep the order in which they were recorded, and getUpdatedAccounts and
     * logChanges list them in that order. An account recorded twice keeps a single entry holding
     * the later set.
     */
    final Map<Account, Set<EAccountSetting>> updatedAccounts = new LinkedHashMap<>();
    boolean primaryAccountChanged;
    IAccountError error;

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in this object.
     */
    public List<Account> getAddedAccounts() {
        return addedAccounts;
    }

    public List<Account> getRemovedAccounts() {
        return removedAccounts;
    }

    /**
     * Unlike the other two getters, this builds a new list on every call, so changing the result
     * does not touch the map.
     */
    public List<Account> getUpdatedAccounts() {
        return new ArrayList<>(updatedAccounts.keySet());
    }

    /**
     * @return the settings changed on this account, empty if it was not updated.
     */
    public Set<EAccountSetting> getChangedSettings(Account account) {
        Set<EAccountSetting> settings = updatedAccounts.get(account);
        // The account is looked up by its equals and hashCode; an account that was never recorded
        // gets an immutable empty set.
        return settings == null ? Collections.<EAccountSetting>emptySet() : settings;
    }

    public boolean isPrimaryAccountChanged() {
        return primaryAccountChanged;
    }

    public IAccountError getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean hasAddedAccounts() {
        return !addedAccounts.isEmpty();
    }

    public boolean hasRemovedAccounts() {
        return !removedAccounts.isEmpty();
    }

    public boolean hasUpdatedAccounts() {
        return !updatedAccounts.isEmpty();
    }

    public boolean hasChanges() {
        // The error plays no part in this test, so a change that failed before recording anything
        // returns false even though hasError is true.
        return hasAddedAccounts() || hasRemovedAccounts() || hasUpdatedAccounts() || primaryAccountChanged;
    }

    public void logChanges() {
        // Logs one line per account, using only its AccountName; updated accounts also print their
        // changed settings through the set's own toString.
        for (Account account : addedAccounts)
            AccountsLog.d(TAG, "added: " + account.getStr(EAccountSetting.AccountName));
        for (Account account : removedAccounts)
            AccountsLog.d(TAG, "removed: " + account.getStr(EAccountSetting.AccountName));
        for (Map.Entry<Account, Set<EAccountSetting>> entry : updatedAccounts.entrySet())
            AccountsLog.d(TAG, "updated: " + entry.getKey().getStr(EAccountSetting.AccountName) + " " + entry.getValue());
        if (primaryAccountChanged)
            AccountsLog.d(TAG, "primary account changed");
        if (error != null)
            AccountsLog.d(TAG, "error: " + error.getCode() + " " + error.getSource());
    }
}
