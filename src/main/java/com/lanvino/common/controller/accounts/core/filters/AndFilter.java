/*
 * All-of combinator over IAccountsFilter: pass checks the filters in the given order and stops at
 * the first one that fails, so later filters are not evaluated. With no filters, every account
 * passes.
 */
package com.lanvino.common.controller.accounts.core.filters;

import com.lanvino.common.controller.accounts.core.Account;

public class AndFilter implements IAccountsFilter{

    public static IAccountsFilter get(IAccountsFilter... filters) {
        return new AndFilter(filters);
    }

    private IAccountsFilter[] mFilters;
    
    AndFilter(IAccountsFilter... filters) {
        this.mFilters = filters;
    }

    @Override
    public boolean pass(Account account) {
        for(IAccountsFilter filter : mFilters) {
            if(!filter.pass(account))
                return false;
        }
        return true;
    }
}
