/*
 * Inverts a single wrapped filter, passing an account exactly when that filter rejects it; used
 * for exclusions such as ACTIVE_IM_NO_HARDWIRED.
 */
package com.lanvino.common.controller.accounts.core.filters;

import com.lanvino.common.controller.accounts.core.Account;

public class NotFilter implements IAccountsFilter {
    
    public static IAccountsFilter get(IAccountsFilter filter) {
        return new NotFilter(filter);
    }
    
    private IAccountsFilter mFilter;
    
    NotFilter(IAccountsFilter filter) {
        this.mFilter = filter;
    }

    @Override
    public boolean pass(Account account) {
        return !mFilter.pass(account);
    }

}
