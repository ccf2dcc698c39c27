/*
 * Lookups take a numeric id, an identifier string, a nickname (deprecated) or an IAccountsFilter.
 * A lookup for one account returns an Account, while getAccounts returns a List. Creation reports
 * failure inside a CreateAccountResult, and changes to an existing account are passed as an
 * AccountData.Transaction. Registration state and list changes go to two separate observer kinds,
 * each with its own attach and detach pair.
 */
package com.lanvino.common.controller.accounts.core;

import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter;
import com.lanvino.common.controller.settings.branding.AccountTemplate;

import java.util.List;

/**
 * The accounts controller: lookup, creation, update and removal of accounts, and the observers of
 * their changes and registration states.
 */
public interface IAccounts {

    /**
     * The account made by a create call, or the error that stopped it (null on success).
     */
    class CreateAccountResult {
        public final Account account;
        public final IAccountError error;

        public CreateAccountResult(Account account, IAccountError error) {
            this.account = account;
            this.error = error;
        }
    }

    Account getAccount(int id);

    Account getAccount(String identifier);

    @Deprecated
    Account getAccountByNickname(String nickname);

    Account getAccount(IAccountsFilter filter);

    Account getPrimaryAccount();

    boolean isPrimaryAccount(Account account);

    void setPrimaryAccount(Account account);

    List<Account> getAccounts();

    List<Account> getAccounts(IAccountsFilter filter);

    CreateAccountResult createAccount(AccountTemplate template);

    /**
     * Takes the same template as createAccount; filters that should also see temporary accounts
     * implement IAccountsFilterWithTemporaryAccounts.
     */
    CreateAccountResult createTemporaryAccount(AccountTemplate template);

    void updateAccount(Account account, AccountData.Transaction data);

    void deleteAccount(Account account);

    void enableAccount(Account account);

    void disableAccount(Account account);

    /**
     * Bulk forms of enableAccount and disableAccount, applied to every account.
     */
    void enableAllAccounts();

    void disableAllAccounts();

    void attachStateObserver(IAccountsStateObserver observer);

    void detachStateObserver(IAccountsStateObserver observer);

    void attachChangeObserver(IAccountsChangeObserver observer);

    void detachChangeObserver(IAccountsChangeObserver observer);

    /**
     * @return true when every account is ready to shut down already.
     */
    boolean prepareShutdown(IAccountsShutdownReadyListener listener, boolean allwaysCallListener);
}
