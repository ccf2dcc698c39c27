/*
 * Any-of combinator: pass tries the filters in order and returns true at the first one that
 * passes, skipping the rest. With no filters, or when all fail, the account is rejected.
 */
package com.lanvino.common.controller.accounts.core.filters;

import com.lanvino.common.controller.accounts.core.Account;

public class OrFilter implements IAccountsFilter {

    public static IAccountsFilter get(IAccountsFilter... filters) {
        return new OrFilter(filters);
    }
    
    private IAccountsFilter[] mFilters;
    
    OrFilter(IAccountsFilter... filters) {
        this.mFilters = filters;
    }

    @Override
    public boolean pass(Account account) {
        for(IAccountsFilter filter : mFilters) {
            if(filter.pass(account)) {
                return true;
            }
        }
        return false;
    }
}
