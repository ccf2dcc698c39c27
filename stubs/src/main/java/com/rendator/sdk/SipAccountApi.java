// Stands in for the SIP/XMPP SDK: creates and keeps the SIP accounts of one phone.
package com.rendator.sdk;

import com.rendator.sdk.pb.Account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipAccountApi {
    private final SipPhone mPhone;
    private final Map<Integer, SipAccount> mAccounts = new ConcurrentHashMap<>();

    private SipAccountApi(SipPhone phone) {
        mPhone = phone;
    }

    public static SipAccountApi get(SipPhone phone) {
        return phone.api(SipAccountApi.class, () -> new SipAccountApi(phone));
    }

    public SipAccount newAccount(Account.AccountSettings settings) {
        SipAccount account = new SipAccount(mPhone, settings);
        mAccounts.put(account.handle(), account);
        return account;
    }

    public SipAccount newAccount() {
        return newAccount(new Account.AccountSettings());
    }

    public SipAccount getAccount(int handle) {
        return mAccounts.get(handle);
    }

    public void removeAccount(SipAccount account) {
        mAccounts.remove(account.handle());
    }
}
