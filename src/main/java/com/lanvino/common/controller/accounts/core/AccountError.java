/*
 * Pairs an account error kind with the place it came from, and passes code and message requests on
 * to the error kind.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;

public class AccountError implements IAccountError {
    
    private EAccountError mError;
    private EAccountErrorSource mSource;
    
    public AccountError(EAccountError error, EAccountErrorSource source) {
        mError = error;
        mSource = source;
    }
    
    public EAccountError getError() {
        return mError;
    }
    
    /**
     * The code and the message come entirely from the wrapped EAccountError; the source matters
     * only to getSource.
     */
    @Override
    public int getCode() {
        return mError.getCode();
    }
    
    @Override
    public String getMessage(Context context, AccountData accountData) {
        return mError.getMessage(context, accountData);
    }
    
    @Override
    public EAccountErrorSource getSource() {
        return mSource;
    }
    
}
