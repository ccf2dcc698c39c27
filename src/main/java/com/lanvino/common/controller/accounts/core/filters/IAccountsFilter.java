/*
 * The IAccounts lookups keep every account for which pass returns true.
 */
package com.lanvino.common.controller.accounts.core.filters;

import com.lanvino.common.controller.accounts.core.Account;

/**
 * Decides whether an account belongs to a selection of accounts.
 */
public interface IAccountsFilter {

    boolean pass(Account account);
}
