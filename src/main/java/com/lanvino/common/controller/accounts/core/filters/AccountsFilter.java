/*
 * Static, reusable predicates for picking accounts out of lists. Simple filters each test one
 * thing: the account type, a boolean setting, isActive, or the registration state of a channel.
 * Composite filters combine those through AndFilter, OrFilter and NotFilter, so they depend on the
 * simple fields being initialized first. Factory methods build filters that capture a user name,
 * domain, push direction or SDK account handle, and test each candidate against them on every pass
 * call.
 */
package com.lanvino.common.controller.accounts.core.filters;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.XmppAccount;

import java.util.Map;

/** Easy accessible filters for account lists. Use AccountsFilter.* for easy reach. */
public class AccountsFilter {

    /**
     * Passes every account, including disabled and inactive ones.
     */
    public static IAccountsFilter ALL = new IAccountsFilter() {
        @Override public boolean pass(Account account) { return true; }
    };

    /**
     * Each type filter compares getType by identity with one EAccountType constant, so an account
     * passes at most one of SIP, XMPP and SMSAPI.
     */
    public static IAccountsFilter SIP = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getType() == EAccountType.Sip;
        }
    };

    public static IAccountsFilter XMPP = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getType() == EAccountType.Xmpp;
        }
    };

    public static IAccountsFilter SMSAPI = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getType() == EAccountType.SmsApi;
        }
    };

    /**
     * Reads only the stored Enabled setting; it says nothing about whether the account is
     * registered.
     */
    public static IAccountsFilter ENABLED = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getBool(EAccountSetting.Enabled);
        }
    };

    /**
     * Static fields initialize in textual order, so these composites must stay below SIP, XMPP,
     * SMSAPI and ENABLED; placed above them they would capture null and throw once evaluated.
     */
    public static IAccountsFilter ENABLED_SIP = AndFilter.get(SIP, ENABLED);
    public static IAccountsFilter ENABLED_XMPP = AndFilter.get(XMPP, ENABLED);
    /**
     * Requires XMPP type, Enabled and UsePushNotifications, checked in that order and stopping at
     * the first miss; unlike ACTIVE_XMPP_PUSH it looks at no registration state.
     */
    public static IAccountsFilter ENABLED_XMPP_PUSH = AndFilter.get(XMPP, ENABLED, new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getBool(EAccountSetting.UsePushNotifications);
        }
    });
    public static IAccountsFilter ENABLED_SMSAPI = AndFilter.get(SMSAPI, ENABLED);

    /**
     * Delegates to Account.isActive. ACTIVE_XMPP, ACTIVE_SMSAPI, ACTIVE_IM, ACTIVE_SIP_IM and
     * ACTIVE_SMS build on this, while ACTIVE_SIP and ACTIVE_XMPP_PUSH check a channel's
     * registration state instead.
     */
    public static IAccountsFilter ACTIVE = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.isActive();
        }
    };

    public static IAccountsFilter ACTIVE_XMPP = AndFilter.get(XMPP, ACTIVE);
    public static IAccountsFilter ACTIVE_SMSAPI = AndFilter.get(SMSAPI, ACTIVE);

    /**
     * An active account passes if it is of XMPP type or has IsIMPresence set, so an active SIP
     * account with presence passes too.
     */
    public static IAccountsFilter ACTIVE_IM = AndFilter.get(ACTIVE, OrFilter.get(
            XMPP,
            new IAccountsFilter() {@Override public boolean pass(Account account) {
                return account.getBool(EAccountSetting.IsIMPresence);
            }}));

    /**
     * Narrower than ACTIVE_IM: an active XMPP account fails here because SIP type is required
     * alongside IsIMPresence.
     */
    public static IAccountsFilter ACTIVE_SIP_IM = AndFilter.get(
            ACTIVE,
            SIP,
            new IAccountsFilter() {
                @Override
                public boolean pass(Account account) {
                    return account.getBool(EAccountSetting.IsIMPresence);
                }
            });

    public static IAccountsFilter HARDWIRED = new IAccountsFilter() {
        @Override public boolean pass(Account account) {
            return account.getBool(EAccountSetting.Hardwired);
        }
    };

    /**
     * Must stay below ACTIVE_IM and HARDWIRED for the same initialization-order reason; removes
     * hardwired accounts from the ACTIVE_IM set.
     */
    public static IAccountsFilter ACTIVE_IM_NO_HARDWIRED = AndFilter.get(ACTIVE_IM, NotFilter.get(HARDWIRED));

    /**
     * An active account passes if it has the IsSMS setting or is of SmsApi type; the setting is
     * read first.
     */
    public static IAccountsFilter ACTIVE_SMS = AndFilter.get(ACTIVE,
             OrFilter.get(
                     new IAccountsFilter(){
                         @Override public boolean pass(Account account) { return account.getBool(EAccountSetting.IsSMS);}
                     },
                     SMSAPI));

    /**
     * Passes when the XmppProxy channel reports Registered, whatever the type or Enabled setting;
     * the state is dereferenced directly, so getChannelState must return a non-null state for
     * every account tested.
     */
    public static IAccountsFilter ACTIVE_XMPP_PUSH = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getChannelState(ERegistrationChannel.XmppProxy).getState() == ERegistrationState.Registered;
        }
    };

    /**
     * Uses the Sip channel's registration state rather than isActive; any other state, such as
     * RegistrationFailed, fails.
     */
    public static IAccountsFilter ACTIVE_SIP = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            return account.getChannelState(ERegistrationChannel.Sip).getState() == ERegistrationState.Registered;
        }
    };

    /**
     * Passes if the public or the legacy push channel is registered. The enabled flag is not checked.
     */
    public static IAccountsFilter SIP_ACTIVE_PUSH = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            IRegistrationChannelState publicPushState = account.getChannelState(ERegistrationChannel.PublicPush);
            IRegistrationChannelState legacyPushState = account.getChannelState(ERegistrationChannel.LegacyPush);
            return publicPushState.getState() == ERegistrationState.Registered ||
                    legacyPushState.getState() == ERegistrationState.Registered;
        }
    };

    /**
     * Passes if the account is enabled and its public or legacy push channel failed to register.
     */
    public static IAccountsFilter SIP_FAILED_PUSH = new IAccountsFilter() {
        @Override
        public boolean pass(Account account) {
            // Disabled accounts are rejected first, so a failure recorded on a disabled account
            // does not pass.
            if (!account.isEnabled()) {
                return false;
            }
            ERegistrationState publicPushState = account.getChannelState(ERegistrationChannel.PublicPush).getState();
            ERegistrationState legacyPushState = account.getChannelState(ERegistrationChannel.LegacyPush).getState();
            return publicPushState == ERegistrationState.RegistrationFailed ||
                    legacyPushState == ERegistrationState.RegistrationFailed;
        }
    };

    /** Checks if the account's domain starts with the given domain, ignoring any port. */
    public static IAccountsFilter DOMAIN(final String domain) {
        return new IAccountsFilter() {
            @Override
            public boolean pass(Account account) {
                // Everything from the last colon is stripped, so "pbx:5060" becomes "pbx". The
                // test is a prefix match, so "pbx" also matches an account domain of "pbx2". The
                // prefix is recomputed on every pass call.
                String myDomain = domain.contains(":") ? domain.substring(0, domain.lastIndexOf(":")) : domain;
                return account.getStr(EAccountSetting.Domain).startsWith(myDomain);
            }
        };
    }

    /** Checks if an enabled account of the given type has exactly the given user name and a domain starting with the given domain (port ignored). */
    public static IAccountsFilter USER_AND_DOMAIN(final String uname, final String domain, final EAccountType type) {
        return new IAccountsFilter() {
            @Override
            public boolean pass(Account account) {
                // Type is checked first, so accounts of other types skip the settings reads.
                if (account.getType() != type) {
                    return false;
                }
                
                if (account.getBool(EAccountSetting.Enabled)) {
                    // The user name must match exactly, case included, while the domain only needs
                    // to start with the given domain once its port is stripped, as in DOMAIN.
                    if (account.getStr(EAccountSetting.UserName).equals(uname)) {
                            String myDomain = domain.contains(":") ? domain.substring(0, domain.lastIndexOf(":")) : domain;
                            return account.getStr(EAccountSetting.Domain).startsWith(myDomain);
                    }
                }
                return false;
            }};
    }
    
    /** Same as USER_AND_DOMAIN but with a user@domain string. */
    public static IAccountsFilter USER_AT_DOMAIN(final String userAtDomain, final EAccountType type) {
        return new IAccountsFilter() {
            @Override
            public boolean pass(Account account) {
                // split("@") drops trailing empty parts: "user@host" gives two parts, while
                // "user@" and "user" give one and fail. "a@b@c" keeps only "a" and "b" and ignores
                // the rest.
                String[] split = userAtDomain.split("@");
                if (split.length > 1) {
                    // Builds a new USER_AND_DOMAIN filter on each call, so the type, Enabled and
                    // domain rules are exactly those of that method.
                    return AccountsFilter.USER_AND_DOMAIN(split[0], split[1], type).pass(account);
                } else {
                    return false;
                }
            }};
    }
    
    /** Checks if the account is enabled and has push notifications on. For SIP accounts, when asking for incoming,
     * incoming calls must be allowed as well. Other account types than SIP and XMPP never pass.
     */
    public static IAccountsFilter PUSH_ENABLED(final boolean incoming) {
        return new IAccountsFilter() {
            @Override
            public boolean pass(Account account) {
                // Take an enabled SIP account with push on but AllowIncomingCalls off:
                // PUSH_ENABLED(true) fails and PUSH_ENABLED(false) passes. XMPP accounts ignore
                // the incoming flag.
                boolean enabled = account.isEnabled() && account.getBool(EAccountSetting.UsePushNotifications);
                if (account.getType() == EAccountType.Sip) {
                    if (incoming) {
                        return enabled && account.getBool(EAccountSetting.AllowIncomingCalls);
                    } else {
                        return enabled;
                    }
                } else if(account.getType() == EAccountType.Xmpp) {
                    return enabled;
                } else {
                    return false;
                }
            }};
    }

    public static IAccountsFilterWithTemporaryAccounts FROM_SDK_SIP_ACCOUNT(final SipAccount account) {
        return new IAccountsFilterWithTemporaryAccounts() {
            @Override
            public boolean pass(Account candidate) {
                // The SDK account's tunnel config decides which channel and channel id the
                // candidate is looked up under. A candidate matches only if that channel holds an
                // SDK account with the same handle.
                com.rendator.sdk.pb.Account.TunnelConfig tunnelConfig = account.getSettings().getTunnelConfig();
                ERegistrationChannel channel = null;
                String uid = "";
                // tunnel type 1 goes through the Stretto tunnel channel
                if (tunnelConfig != null && tunnelConfig.getTunnelType() == 1) {
                    channel = ERegistrationChannel.StrettoTunnel;
                    // The tunnel session ID keys the channel data, so a candidate stored under a
                    // different tunnel session does not match.
                    uid = tunnelConfig.getStrettoTunnelSessionID();
                } else {
                    channel = ERegistrationChannel.Sip;
                    uid = "";
                }
                // Missing channel data and a missing SdkAccount entry both yield false rather than
                // an exception.
                Map<ERegistrationChannelData, Object> channelData = candidate.getChannelData(channel, uid);
                if (channelData != null) {
                    Object ca = channelData.get(ERegistrationChannelData.SdkAccount);
                    if (ca != null) {
                        return ((SipAccount)ca).handle() == account.handle();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
        }};
    }

    public static IAccountsFilterWithTemporaryAccounts FROM_SDK_XMPP_ACCOUNT(final XmppAccount account) {
        // Unwraps the handle to an int and delegates, so both overloads match the same way.
        int handle = account.handle().get();
        return FROM_SDK_XMPP_ACCOUNT(handle);
    }
    
    public static IAccountsFilterWithTemporaryAccounts FROM_SDK_XMPP_ACCOUNT(final int handle) {
        return new IAccountsFilterWithTemporaryAccounts() {
            @Override
            public boolean pass(Account candidate) {
                // The direct Xmpp channel is tried first. A handle mismatch there does not end the
                // search; it falls through to the XmppProxy channel.
                Map<ERegistrationChannelData, Object> channelData = candidate.getChannelData(ERegistrationChannel.Xmpp, "");
                if (channelData != null) {
                    Object ca = channelData.get(ERegistrationChannelData.SdkAccount);
                    if (ca != null && ((XmppAccount)ca).handle().get() == handle) {
                        return true;
                    }
                }
                channelData = candidate.getChannelData(ERegistrationChannel.XmppProxy, "");
                if (channelData != null) {
                    Object ca = channelData.get(ERegistrationChannelData.SdkAccount);
                    if (ca != null) {
                        // The proxy channel's result is final; no other channel is checked after
                        // it.
                        return ((XmppAccount)ca).handle().get() == handle;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Matches the same way as USER_AT_DOMAIN, but the type is checked before splitting, the logic
     * is inlined, and it returns the IAccountsFilterWithTemporaryAccounts type.
     */
    public static IAccountsFilterWithTemporaryAccounts ALL_USER_AT_DOMAIN(final String userAtDomain, final EAccountType type) {
        return new IAccountsFilterWithTemporaryAccounts() {
            @Override
            public boolean pass(Account account) {
                if (account.getType() != type) {
                    return false;
                }

                String[] split = userAtDomain.split("@");
                if (split.length > 1) {
                    String uName = split[0];
                    String domain = split[1];
                    
                    if (account.getBool(EAccountSetting.Enabled)) {
                        if (account.getStr(EAccountSetting.UserName).equals(uName)) {
                            String myDomain = domain.contains(":") ? domain.substring(0, domain.lastIndexOf(":")) : domain;
                            return account.getStr(EAccountSetting.Domain).startsWith(myDomain);
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        };
    }
}
