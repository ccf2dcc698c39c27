// Stands in for the SIP/XMPP SDK: creates and keeps the SIP accounts of one phone.
package com.rendator.sdk;

import com.rendator.sdk.pb.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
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

    /**
     * Reads the SIP accounts of a provisioning response into out. The stand-in's format:
     * {"sipAccounts":[{"username","domain","password","outboundProxy"}]}; anything else yields none.
     */
    public void decodeProvisioningResponse(String json, List<Account.AccountSettings> out) {
        JSONArray accounts = provisionedAccounts(json);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.optJSONObject(i);
            if (a != null) {
                out.add(new Account.AccountSettings()
                        .setUsername(a.optString("username"))
                        .setDomain(a.optString("domain"))
                        .setPassword(a.optString("password"))
                        .setOutboundProxy(a.optString("outboundProxy")));
            }
        }
    }

    static JSONArray provisionedAccounts(String json) {
        try {
            JSONArray accounts = new JSONObject(json).optJSONArray("sipAccounts");
            return accounts != null ? accounts : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void removeAccount(SipAccount account) {
        mAccounts.remove(account.handle());
    }
}
