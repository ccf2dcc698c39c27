/*
 * Represents a StateChange action carrying a free-form data map. Its kind makes the queue hand it
 * out ahead of other actions. The map reference is stored as given and returned unchanged by
 * getData.
 */
package com.lanvino.common.controller.accounts.core.registration.actions;

import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;

import java.util.Map;

public class StateChangeRegistrationAction extends RegistrationAction {

    // *********************************
    // ********** Member Data **********
    // *********************************

    private Map<String, Object> mData;

    // ************************************
    // ********** Construction ************
    // ************************************

    public StateChangeRegistrationAction(Map<String, Object> data, RegistrationRequestContext requestContext) {
        // The kind is fixed to StateChange, which routes the action into the queue's priority
        // deque.
        super(ERegistrationAction.StateChange, requestContext);
        mData = data;
    }

    // ****************************************
    // ********** Accessors/Mutators **********
    // ****************************************

    public Map<String, Object> getData() {
        return mData;
    }
}
