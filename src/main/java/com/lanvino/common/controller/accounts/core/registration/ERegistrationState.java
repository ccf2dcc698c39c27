/*
 * Channels map their own specific states onto these five shared values.
 */
package com.lanvino.common.controller.accounts.core.registration;

/**
 * Generic registration state of an account or of one of its channels.
 */
public enum ERegistrationState {
    Unregistered,
    Registering,
    Registered,
    Unregistering,
    RegistrationFailed
}
