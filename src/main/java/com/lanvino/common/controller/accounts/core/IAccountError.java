/*
 * Describes a failed account operation: getSource names the failing step, from storage read to
 * registration, and getMessage builds its text from a Context and AccountData.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;

/**
 * An account error: its code, where it came from, and the message shown to the user.
 */
public interface IAccountError {

    enum EAccountErrorSource {
        StorageRead,
        ActionCreate,
        ActionUpdate,
        ActionDelete,
        ActionEnable,
        ActionDisable,
        Registration
    }

    int getCode();

    String getMessage(Context context, AccountData accountData);

    EAccountErrorSource getSource();
}
