/*
 * Immutable pair of a type string and a lockout result code. Both fields are final and set only by
 * the constructor, which accepts null for either without a check.
 */
package com.lanvino.common.controller.gooddynamics;

/**
 * One application event of the Good Dynamics library: its type and result code.
 */
public class GoodEvent {

    public enum EGoodResultCode {
        ERROR_IDLE_LOCKOUT,
        ERROR_REMOTE_LOCKOUT
    }

    private final String mType;
    private final EGoodResultCode mCode;

    public GoodEvent(String type, EGoodResultCode code) {
        mType = type;
        mCode = code;
    }

    public String getType() {
        return mType;
    }

    public EGoodResultCode getCode() {
        return mCode;
    }
}
