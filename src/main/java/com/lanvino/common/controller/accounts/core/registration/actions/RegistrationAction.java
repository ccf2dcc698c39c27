/*
 * Pairs the kind of a registration action with the request context it came from. These are the
 * objects the registration queue stores and the worker thread hands to its handler. Both fields
 * are set only in the constructor and have no setters, so an action's kind cannot change after it
 * has been queued.
 */
package com.lanvino.common.controller.accounts.core.registration.actions;

import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;

public class RegistrationAction {

    // *********************************
    // ********** Member Data **********
    // *********************************

    private ERegistrationAction mAction;
    private RegistrationRequestContext mRequestContext;

    // ************************************
    // ********** Construction ************
    // ************************************

    public RegistrationAction(ERegistrationAction action,
            RegistrationRequestContext requestContext) {
        mAction = action;
        mRequestContext = requestContext;
    }

    // ****************************************
    // ********** Accessors/Mutators **********
    // ****************************************

    public ERegistrationAction getAction() {
        return mAction;
    }

    public RegistrationRequestContext getRequestContext() {
        return mRequestContext;
    }

    // **********************************
    // ********** Object API ************
    // **********************************

    @Override
    public String toString() {
        // Used in log lines, for example when an action is dropped because the channel is
        // destroyed. Prints the enum name, a space, then the context's own string form.
        return getAction() + " " + getRequestContext();
    }


}
