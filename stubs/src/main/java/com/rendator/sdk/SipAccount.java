// Stands in for the SIP/XMPP SDK: one SIP account; enable() registers at once (no server), disable() unregisters.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipAccountHandler;
import com.rendator.sdk.pb.Account;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipAccount {
    // Account status values as the callers map them: 1 registered, 3 unregistered, 4 registering, 5 unregistering.
    static final int STATUS_REGISTERED = 1;
    static final int STATUS_UNREGISTERED = 3;
    static final int STATUS_REGISTERING = 4;
    static final int STATUS_UNREGISTERING = 5;

    private final SipPhone mPhone;
    private final int mHandle = SipPhone.newHandle();
    private final List<SipAccountHandler> mHandlers = new CopyOnWriteArrayList<>();
    private Account.AccountSettings mSettings;
    private int mStatus = STATUS_UNREGISTERED;

    SipAccount(SipPhone phone, Account.AccountSettings settings) {
        mPhone = phone;
        mSettings = settings;
    }

    public int handle() {
        return mHandle;
    }

    SipPhone getPhone() {
        return mPhone;
    }

    public Account.AccountSettings getSettings() {
        return mSettings;
    }

    public void configureDefaultAccountSettings(Account.AccountSettings settings) {
        mSettings = settings;
    }

    public void configureTransportAccountSettings(Account.AccountSettings settings, int transport) {
    }

    public void applySettings() {
    }

    public void addRestrictedNetwork(int transport) {
    }

    public void removeRestrictedNetwork(int transport) {
    }

    public void setUseAlias(boolean useAlias) {
    }

    /**
     * The T1, T2, T4 and TD values set here and below are dropped by these empty bodies, whereas a
     * SIP stack times its transaction retransmissions and timeouts with those timers.
     */
    public void setT1TimerValueMs(int ms) {
    }

    public void setT2TimerValueMs(int ms) {
    }

    public void setT4TimerValueMs(int ms) {
    }

    public void setTDTimerValueMs(int ms) {
    }

    public void addHandler(SipAccountHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipAccountHandler handler) {
        mHandlers.remove(handler);
    }

    /** Registers: the handlers get Registering, then Registered. */
    public void enable() {
        report(STATUS_REGISTERING);
        report(STATUS_REGISTERED);
    }

    /** Unregisters: the handlers get Unregistering, then Unregistered (reason 0, graceful). */
    public void disable() {
        if (mStatus == STATUS_UNREGISTERED) {
            return;
        }
        report(STATUS_UNREGISTERING);
        report(STATUS_UNREGISTERED);
    }

    /** Drops the registration without telling a server (there is none). */
    public void discard() {
        mStatus = STATUS_UNREGISTERED;
    }

    public void destroy() {
        mHandlers.clear();
        mStatus = STATUS_UNREGISTERED;
    }

    private void report(int status) {
        mStatus = status;
        Account.AccountEvents.AccountStatusChangedEvent event = new Account.AccountEvents.AccountStatusChangedEvent();
        event.setAccountStatus(status);
        event.setAccountReason(0);
        mPhone.post(() -> {
            for (SipAccountHandler h : mHandlers) {
                h.onSipAccountStatusChangedEvent(this, event);
            }
        });
    }
}
