/*
 * Plain registration error value made of a channel, a numeric code and a message, always reported
 * with source Registration. getMessage ignores its Context and AccountData arguments and returns
 * the message given at construction.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.IAccountError;

public class RegistrationChannelError implements IRegistrationChannelError {

    // *********************************
    // ********** Member Data **********
    // *********************************

    private ERegistrationChannel mChannel;
    private int mCode;
    private String mMessage;

    // *****************************************
    // ********** Construction/Lifecycle *******
    // *****************************************

    public RegistrationChannelError(ERegistrationChannel channel, int code, String message) {
        mChannel = channel;
        mCode = code;
        mMessage = message;
    }

    // *****************************************
    // ********** Accessors/Mutators ***********
    // *****************************************

    @Override
    public ERegistrationChannel getChannel() {
        return mChannel;
    }

    @Override
    public IAccountError.EAccountErrorSource getSource() {
        // Always Registration, whichever channel raised the error.
        return IAccountError.EAccountErrorSource.Registration;
    }

    @Override
    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage(Context context, AccountData accountData) {
        return mMessage;
    }
}
