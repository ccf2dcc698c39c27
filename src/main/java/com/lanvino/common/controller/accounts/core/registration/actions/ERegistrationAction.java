/*
 * Each value matches the IRegistrationActionHandler method of the same name.
 */
package com.lanvino.common.controller.accounts.core.registration.actions;

/**
 * What a registration action asks a channel's thread to do.
 */
public enum ERegistrationAction {
    Create,
    Register,
    Unregister,
    Delete,
    Destroy,
    StateChange
}
