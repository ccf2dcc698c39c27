/*
 * Tags a registration request with its origin and with the call stack at the moment it was built,
 * so a log line can show both what caused it and who called.
 */
package com.lanvino.common.controller.accounts.core.registration;

import android.util.Log;

public class RegistrationRequestContext {

    private IOrigin mOrigin;
    private String mStackTrace;

    public RegistrationRequestContext(IOrigin origin) {
        mOrigin = origin;
        // A throwaway Throwable records the current stack; every construction pays for formatting
        // the full trace.
        mStackTrace = Log.getStackTraceString(new Throwable());
    }

    public IOrigin getOrigin() { return mOrigin; }
    public String getStackTrace() { return mStackTrace; }

    @Override
    public String toString() {
        return getOrigin() + " " + getStackTrace();
    }

    // TYPES

    public static interface IOrigin {
        String getName();
    }

    public static enum EOrigin implements IOrigin {
        OnCreate,
        OnUpdate,
        OnSettingsChanged,
        OnEnable,
        OnDisable,
        OnDelete,
        OnShutdown,
        OnBackground,
        OnForeground,
        OnPushMessage,
        OnNetworkChanged,
        Undefined;

        @Override
        public String getName() {
            return this.name();
        }
    }

    /**
     * Free-form origin for sources outside EOrigin; its name is whatever the caller passes.
     */
    public static class Origin implements IOrigin {

        private String mName;

        public Origin(String name) {
            mName = name;
        }

        @Override
        public String getName() {
            return mName;
        }
    }
}
