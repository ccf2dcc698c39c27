/*
 * Holds every setting of one account in an enum-keyed map of typed setting values and lets callers
 * read, write, compare, clone and export them. Writes either go straight into the map through set,
 * or are staged in a Transaction. A Transaction's reads fall back to the account, and its
 * applyUpdates copies only the differing values into the account's map and reports which settings
 * changed. The same Transaction also keeps the SIP NAT traversal settings consistent with the
 * chosen strategy. Registration state is stored as a map from channel to state-name string and is
 * turned back into channel state enums on read.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.ENatTravStrategy;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingEncryptedString;
import com.lanvino.common.controller.settings.core.utils.AbstractSettings;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AccountData extends AbstractSettings<EAccountSetting> {
    
    private static final String TAG = "AccountData";
    
    /**
     * Settings skipped by compare, so two accounts that differ only in id, nickname or
     * registration state report no changes.
     */
    private static final EnumSet<EAccountSetting> sCompareIgnoredSettings = EnumSet.of(EAccountSetting.Id, EAccountSetting.Nickname, EAccountSetting.RegistrationState);
    
    /**
     * Stages edits for the enclosing account. Nothing reaches the account until applyUpdates, and
     * discardUpdates drops the staged values.
     */
    public class Transaction extends AbstractSettings<EAccountSetting> {
        
        private final String TAG = "AccountData" + ":" + "Transaction";
        
        /**
         * Staged values only, keyed by setting; a key that is absent here is read from the account
         * instead.
         */
        private Map<EAccountSetting, AbstractSettingValue> mUpdates;
        
        public Transaction() {
            mUpdates = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
        }
        
        @Deprecated 
        public String getNickname() {
            return "acc_" + getId();
        }
        
        @Override
        public void set(EAccountSetting setting, Object value) {
            // The first write to a setting creates a fresh default instance of its type rather
            // than starting from the account's current value. Later writes in the same transaction
            // assign into that same staged instance.
            AbstractSettingValue settingValue = mUpdates.get(setting);
            if (settingValue == null) {
                settingValue = setting.getType().getInstance();
                mUpdates.put(setting, settingValue);
            }
            settingValue.assign(value);
        }
        
        @Override
        public void set(EAccountSetting setting, AbstractSettingValue sValue) {
            // Unlike the account's own overload, a null or mistyped value is only logged here and
            // the staged values stay unchanged, with no exception.
            if (sValue == null) {
                AccountsLog.e(TAG, "set(EAccountSetting setting, AbstractSettingValue value) - value is null");
                return;
            }
            
            if (!setting.getType().equals(sValue.getType())) {
                AccountsLog.e(TAG, "set(EAccountSetting setting, AbstractSettingValue value) - incompatible setting types");
                return;
            }
            
            // The value is staged by reference, and applyUpdates later puts this same instance
            // into the account map.
            mUpdates.put(setting, sValue);
        }
        
        @Override
        public AbstractSettingValue getSettingValue(EAccountSetting setting) {
            AbstractSettingValue value = mUpdates.get(setting);
            return (value == null ? AccountData.this.getSettingValue(setting) : value);
        }
        
        /**
         * Returns the settings whose staged value differs from the account's by equals; a staged
         * value equal to the current one is dropped without touching the account. For example,
         * staging Nickname with its current value and Password with a new one yields a set holding
         * only Password. After a normal pass the staged map is cleared, so the transaction can be
         * reused.
         */
        public Set<EAccountSetting> applyUpdates() {
            Set<EAccountSetting> changedSettings = EnumSet.noneOf(EAccountSetting.class);
            if (mUpdates.isEmpty())
                return changedSettings;
            
            for (EAccountSetting setting : mUpdates.keySet()) {
                AbstractSettingValue newValue = mUpdates.get(setting);
                AbstractSettingValue oldValue = AccountData.this.mAccountSettings.get(setting);
                if (!oldValue.equals(newValue)) {
                    AccountData.this.mAccountSettings.put(setting, newValue);
                    changedSettings.add(setting);
                    // An empty password only leads to a debug log with the current stack trace and
                    // the account name; the empty value is still applied.
                    if (setting == EAccountSetting.Password && TextUtils.isEmpty(((SettingEncryptedString)newValue).getValue())) {
                        StringBuilder sb = new StringBuilder();
                        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
                        for (StackTraceElement stackTraceElement : stackTrace) {
                            sb.append(stackTraceElement.toString());
                            sb.append("\n");
                        }
                        AccountsLog.d(TAG,
                                "set - Empty password set for account " + getStr(EAccountSetting.AccountName) + ":\n" + sb.toString());
                    }
                }
            }
            mUpdates.clear();
            return changedSettings;
        }
        
        public boolean hasUpdates() {
            return !(mUpdates.isEmpty());
        }
        
        public void discardUpdates() {
            mUpdates.clear();
        }
        
        /**
         * Account values are written first and staged values second, so for a setting present in
         * both, the staged value is the last one set on the template. Every value is cloned, so
         * the template shares no instances with the account or the transaction.
         */
        public AccountTemplate copyValuesToTemplate(AccountTemplate template) {
            for (Entry<EAccountSetting, AbstractSettingValue> entry : AccountData.this.mAccountSettings.entrySet()) {
                template.set(entry.getKey(), entry.getValue().clone());
            }
            for (Entry<EAccountSetting, AbstractSettingValue> entry : mUpdates.entrySet()) {
                template.set(entry.getKey(), entry.getValue().clone());
            }
            return template;
        }
        
        /**
         * Only SIP accounts are affected; other account types ignore the call. The strategy is
         * recorded first and then applies its own settings to this transaction, so nothing reaches
         * the account until applyUpdates.
         */
        public void setNatTraversalStrategy(ENatTravStrategy strategy, ISettings<ESetting> settingsCtrl) {
            if (AccountData.this.getType() == EAccountType.Sip) {
                set(EAccountSetting.NatTraversalStrategy, strategy);
                strategy.applyStrategy(this, settingsCtrl);
            }
        }
        
        /**
         * The STUN rules run first, so that strategy detection sees the adjusted values. If the
         * stored strategy is not among those matching the current settings, it becomes Custom when
         * none match or when it already was Custom. Otherwise it becomes the first strategy the
         * returned set iterates; for example, a stored strategy A with matches {B, C} becomes B
         * when B comes first.
         */
        public void ensureNatTraversalStrategyIsConsistent(ISettings<ESetting> settingsCtrl) {
            if (AccountData.this.getType() != EAccountType.Sip)
                return;
            
            applyNatTraversalRules();
            ENatTravStrategy currentStrategy = getEnum(EAccountSetting.NatTraversalStrategy, ENatTravStrategy.class);
            Set<ENatTravStrategy> determinedStrategies = ENatTravStrategy.determineStrategy(this, settingsCtrl);
            if (!determinedStrategies.contains(currentStrategy)) {
                if (determinedStrategies.isEmpty() || currentStrategy == ENatTravStrategy.Custom)
                    set(EAccountSetting.NatTraversalStrategy, ENatTravStrategy.Custom);
                else
                    set(EAccountSetting.NatTraversalStrategy, determinedStrategies.iterator().next());
            }
        }
        
        private void applyNatTraversalRules() {
            // Turning on SIP STUN for a network switches off rport and connection reuse on that
            // same network, and the plain STUN flag for a network switches off TURN there. These
            // changes are staged only.
            if (getBool(EAccountSetting.UseStunSipWifi)) {
                set(EAccountSetting.RPortWifi, false);
                set(EAccountSetting.ConnectionReuseWifi, false);
            }
            if (getBool(EAccountSetting.UseStunSipMobile)) {
                set(EAccountSetting.RPortMobile, false);
                set(EAccountSetting.ConnectionReuseMobile, false);
            }
            if (getBool(EAccountSetting.UseStunWifi)) {
                set(EAccountSetting.UseTurnWifi, false);
            }
            if (getBool(EAccountSetting.UseStunMobile)) {
                set(EAccountSetting.UseTurnMobile, false);
            }
        }
        
        /**
         * When the FeatureGenband global setting is on, the stored Disable3gCallAcc flag is
         * returned as is; otherwise it is negated. For example, a stored false gives true normally
         * and false with the feature on.
         */
        public boolean getAllow3gCallAcc(Context c) {
            if (Settings.get(c).getBool(ESetting.FeatureGenband))
                return getBool(EAccountSetting.Disable3gCallAcc);
            return !getBool(EAccountSetting.Disable3gCallAcc);
        }

        public boolean getAllowVoipCallAcc(Context c) {
            if (Settings.get(c).getBool(ESetting.FeatureGenband))
                return getBool(EAccountSetting.DisableVoipCallsAcc);
            return !getBool(EAccountSetting.DisableVoipCallsAcc);
        }
        
        
    }
    
    /**
     * Every constructor except the private one used by clone fills an entry for each
     * EAccountSetting constant. getSettingValue relies on this, since it throws on a missing
     * entry.
     */
    private Map<EAccountSetting, AbstractSettingValue> mAccountSettings;
    
    /**
     * Leaves the map empty; only clone uses it, and then fills it with copies of the source's
     * entries.
     */
    private AccountData() {
        mAccountSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
    }
    
    public AccountData(AccountTemplate template) {
        mAccountSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
        initializeFromTemplate(template);
    }
    
    public AccountData(Map<EAccountSetting, AbstractSettingValue> values) {
        mAccountSettings = new EnumMap<EAccountSetting, AbstractSettingValue>(EAccountSetting.class);
        initializeFormSettings(values);
    }
    
    public int getId() {
        return getInt(EAccountSetting.Id);
    }
    
    @Deprecated 
    public String getNickname() {
        return "acc_" + getId();
    }
    
    public EAccountType getType() {
        return getEnum(EAccountSetting.Type, EAccountType.class);
    }
    
    public String getIdentifier() {
        return EAccountType.getIdentifier(mAccountSettings);
    }
    
    /**
     * Two accounts match when EAccountType derives the same identifier string from their settings,
     * even if other settings differ.
     */
    public boolean isMatching(Map<EAccountSetting, AbstractSettingValue> values) {
        return getIdentifier().equals(EAccountType.getIdentifier(values));
    }
    
    public boolean isMatching(ISettingsReader<EAccountSetting> accSettings) {
        return getIdentifier().equals(EAccountType.getIdentifier(accSettings));
    }
    
    /**
     * Each setting takes a clone of the template's value when the template has one, and a default
     * instance of its type otherwise, so the account never shares instances with the template.
     */
    private void initializeFromTemplate(AccountTemplate template) {
        for (final EAccountSetting setting : EAccountSetting.values()) {
            AbstractSettingValue value;
            
            if (template.containsSetting(setting))
                value = template.getSettingValue(setting).clone();
            else
                value = setting.getType().getInstance();
            
            mAccountSettings.put(setting, value);
        }
    }
    
    /**
     * Works like initializeFromTemplate but for a plain map; a key mapped to null counts as
     * absent.
     */
    private void initializeFormSettings(Map<EAccountSetting, AbstractSettingValue> values) {
        for (final EAccountSetting setting : EAccountSetting.values()) {
            AbstractSettingValue value = values.get(setting);
            if (value != null)
                value = value.clone();
            else
                value = setting.getType().getInstance();
            mAccountSettings.put(setting, value);
        }
    }
    
    /**
     * Returns the live map rather than a copy, so writes through it skip set's null and type
     * checks.
     */
    public Map<EAccountSetting, AbstractSettingValue> getAccountSettings() {
        return mAccountSettings;
    }
    
    /**
     * Replaces the whole map reference; all later reads and writes use the new map.
     */
    void setAccountSettings(Map<EAccountSetting, AbstractSettingValue> accountSettings) {
        mAccountSettings = accountSettings;
    }
    
    /**
     * Each entry goes through the setter that takes a setting value object. A null or wrongly
     * typed value therefore throws, and the stored value is the caller's own instance.
     */
    public void setValuesFromMap(Map<EAccountSetting, AbstractSettingValue> values) {
        for (Entry<EAccountSetting, AbstractSettingValue> entry : values.entrySet()) {
            set(entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * Ids above 1000 mark an account as temporary: id 1001 is temporary, 1000 is not.
     */
    public boolean isTemporary() {
        return (getId() > 1000);
    }
    
    public Map<ERegistrationChannel, IRegistrationChannelState> getRegistrationState() {
        // The stored form maps each channel to a state name string; a null map yields an empty
        // result.
        Map<ERegistrationChannel, String> map = getMap(EAccountSetting.RegistrationState, ERegistrationChannel.class, String.class);
        if (map == null)
            return new EnumMap<ERegistrationChannel, IRegistrationChannelState>(ERegistrationChannel.class);

        Map<ERegistrationChannel, IRegistrationChannelState> registrationState = new EnumMap<ERegistrationChannel, IRegistrationChannelState>(
                ERegistrationChannel.class);
        for (Entry<ERegistrationChannel, String> entry : map.entrySet()) {
            // Entries with an empty or unknown state name are dropped rather than causing a
            // failure.
            IRegistrationChannelState state = getChannelState(entry.getKey(), entry.getValue());
            if (state != null)
                registrationState.put(entry.getKey(), state);
        }
        return registrationState;
    }
    
    /**
     * Matches the name exactly against the constants of the channel's state class. That class must
     * be an enum whose constants implement IRegistrationChannelState, since each match is cast to
     * it.
     */
    private IRegistrationChannelState getChannelState(ERegistrationChannel channel, String registrationState) {
        if (TextUtils.isEmpty(registrationState))
            return null;
        
        for (Object value : channel.getStateClass().getEnumConstants()) {
            @SuppressWarnings("rawtypes")
            Enum enumObj = (Enum)value;
            if (registrationState.equals(enumObj.name()))
                return (IRegistrationChannelState)enumObj;
        }
        return null;
    }
    
    public void setRegistrationState(Map<ERegistrationChannel, IRegistrationChannelState> registrationState) {
        set(EAccountSetting.RegistrationState, registrationState);
    }
    
    /**
     * Checks the account type's mandatory fields in their given order and returns the first whose
     * string value is null or empty, or null when all are filled.
     */
    public EAccountSetting getMissingMandatoryField() {
        for (EAccountSetting setting : getType().getMandatoryFields()) {
            String value = getStr(setting);
            if (value == null || value.equals(""))
                return setting;
        }
        return null;
    }
    
    @Override
    public void set(EAccountSetting setting, Object value) {
        // With no entry yet, a default instance is created and stored before the raw value is
        // assigned. With an existing entry, the assignment changes that instance in place, and so
        // also changes it for any holder of the same instance, such as a value returned by
        // getSettingValue or earlier passed to set.
        AbstractSettingValue settingValue = mAccountSettings.get(setting);
        if (settingValue == null){
            settingValue = setting.getType().getInstance();
            mAccountSettings.put(setting, settingValue);
        }
        else if (setting == EAccountSetting.Password && TextUtils.isEmpty((String)value)){
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }
            AccountsLog.d(TAG, "set - Empty password set for account " + getStr(EAccountSetting.AccountName) + ":\n" + sb.toString());
        }
        settingValue.assign(value);
    }
    
    @Override
    public void set(EAccountSetting setting, AbstractSettingValue sValue) {
        // Unlike the transaction's overload, a null value or one of a different setting type
        // throws a RuntimeException after logging, and the map is left unchanged.
        if (sValue == null) {
            AccountsLog.e(TAG, "set(EAccountSetting setting, AbstractSettingValue value) - value is null");
            throw new RuntimeException("set(EAccountSetting setting, AbstractSettingValue value) - value is null");
        }
        
        if (!setting.getType().equals(sValue.getType())) {
            AccountsLog.e(TAG, "set(EAccountSetting setting, AbstractSettingValue value) - incompatible setting types");
            throw new RuntimeException("set(EAccountSetting setting, AbstractSettingValue value) - incompatible setting types");
        }
        if (setting == EAccountSetting.Password && TextUtils.isEmpty(((SettingEncryptedString)sValue).getValue())){
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                sb.append(stackTraceElement.toString());
                sb.append("\n");
            }
            AccountsLog.d(TAG, "set - Empty password set for account " + getStr(EAccountSetting.AccountName) + ":\n" + sb.toString());
        }
        // Stored by reference, not cloned.
        mAccountSettings.put(setting, sValue);
    }
    
    @Override
    public AbstractSettingValue getSettingValue(EAccountSetting setting) {
        // A missing entry is treated as an error and throws, instead of returning a default.
        AbstractSettingValue value = mAccountSettings.get(setting);
        if (value == null) {
            String msg = "Account setting value not defined for: " + setting.getName();
            AccountsLog.e(TAG, msg);
            throw new RuntimeException(msg);
        }
        return value;
    }
    
    @Override
    public AccountData clone() {
        // Each value is cloned into the new account, so edits to either account do not reach the
        // other through shared values.
        AccountData newSettings = new AccountData();
        for (Entry<EAccountSetting, AbstractSettingValue> entry : mAccountSettings.entrySet()) {
            newSettings.mAccountSettings.put(entry.getKey(), entry.getValue().clone());
        }
        return newSettings;
    }
    
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof AccountData)) {
            return false;
        }
        
        if(o == this) {
            return true;
        }
        
        AccountData asw = (AccountData) o;
        
        // The accounts are equal when both maps hold the same keys and each value is equal by its
        // own equals. With equal sizes, looking up this map's keys in the other map is enough.
        if(this.mAccountSettings.size() != asw.mAccountSettings.size()) {
            return false;
        }
        
        for(Entry<EAccountSetting, AbstractSettingValue> entry : mAccountSettings.entrySet()) {
            AbstractSettingValue w = asw.mAccountSettings.get(entry.getKey());
            if(w == null || !w.equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Walks every setting constant except the ignored ones. A setting counts as changed when both
     * accounts hold differing values, or when only one of them holds a value; for example, a
     * password that differs and a setting missing from the new account are both reported.
     */
    public Set<EAccountSetting> compare(AccountData newAccountSettings) {
        Set<EAccountSetting> changedSettings = EnumSet.noneOf(EAccountSetting.class);
        
        for (final EAccountSetting setting : EAccountSetting.values()) {
            if (sCompareIgnoredSettings.contains(setting))
                continue;

            AbstractSettingValue localValue = mAccountSettings.get(setting);
            AbstractSettingValue newValue = newAccountSettings.mAccountSettings.get(setting);
            
            if (localValue != null && newValue != null) {
                if (!localValue.equals(newValue))
                    changedSettings.add(setting);
            } 
            else if (localValue != null || newValue != null) {
                changedSettings.add(setting);
            }
        }
        return changedSettings;
    }
    
    /**
     * Same rule as the transaction's getAllow3gCallAcc, but reads the FeatureGenband flag from the
     * given settings reader instead of through a context.
     */
    public boolean isMobileDataAllowed(ISettingsReader<ESetting> settings) {
        
        if (settings.getBool(ESetting.FeatureGenband))
            return this.getBool(EAccountSetting.Disable3gCallAcc);
        return !this.getBool(EAccountSetting.Disable3gCallAcc);
    }

    public boolean getAllowVoipCallAcc(Context c) {
        if (Settings.get(c).getBool(ESetting.FeatureGenband))
            return this.getBool(EAccountSetting.DisableVoipCallsAcc);
        return !this.getBool(EAccountSetting.DisableVoipCallsAcc);
    }
    
    /**
     * Values are cloned, so the template shares nothing with the account; staged transaction
     * values are not included.
     */
    public AccountTemplate copyValuesToTemplate(AccountTemplate template) {
        for (final Entry<EAccountSetting, AbstractSettingValue> entry : mAccountSettings.entrySet()) {
            template.set(entry.getKey(), entry.getValue().clone());
        }
        return template;
    }
    
    /**
     * Each call returns a new transaction with nothing staged, so separate transactions on one
     * account do not see each other's staged values.
     */
    public Transaction getTransaction() {
        return new Transaction();
    }
    
}
