/*
 * Keeps a fixed-size table of accounts, one slot per stored "Account<i>" setting, in step with the
 * settings store, and keeps the primary SIP account id valid. The constructor sizes the table from
 * MaxAccounts, maps each slot to its setting and loads every slot through readAccounts.
 * readAccounts, createAccount and updateAccount run the same enable checks (license, mandatory
 * fields, unique user and domain); deleteAccount skips them. Each of the four writes the slot's
 * setting into a settings transaction, re-picks the primary with fixPrimaryAccount, commits, and
 * reports the change in an AccountsChangeInfo. Settings, context and license checker are held only
 * weakly, so they must be kept alive elsewhere or get() yields null.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.types.SettingAccount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountsStorage {
	private static final String TAG = "AccountsStorage";
	
	private WeakReference<Settings> mSettingsRef;
	private WeakReference<Context> mContextRef;
	private WeakReference<ILicenseChecker> mLicenseCheckerRef;
	private int mMaxAccounts;
	/**
	 * Slot index to its setting constant (Account0, Account1, ...), filled by init.
	 */
	private ESetting[] mAccountSettings;
	/**
	 * Slot index equals account id; a null entry is an empty slot.
	 */
	private Account[] mAccounts;
	/**
	 * Index into mAccounts, or -1 when fixPrimaryAccount found no enabled SIP account.
	 */
	private int mPrimarySipAccountId;
	
	AccountsStorage(Settings settings, Context context, ILicenseChecker licenseChecker) {
		mContextRef = new WeakReference<Context> (context);
		mSettingsRef = new WeakReference<Settings> (settings);
        mLicenseCheckerRef = new WeakReference<ILicenseChecker> (licenseChecker);
        // Read once, so later changes to MaxAccounts do not resize either array.
        mMaxAccounts = mSettingsRef.get().getInt(ESetting.MaxAccounts);
		mAccounts = new Account[mMaxAccounts];
        mAccountSettings = new ESetting[mMaxAccounts];
		// Must follow the array allocation, because init fills mAccountSettings and then reads
		// every slot.
		init();
	}
	
	/**
	 * Only swaps the reference; Enabled flags already set are re-checked on the next read, create
	 * or update.
	 */
	void setLicenseChecker(ILicenseChecker licenseChecker) {
		mLicenseCheckerRef = new WeakReference<ILicenseChecker> (licenseChecker);
	}
	
	int getMaxAccounts() {
		return mMaxAccounts;
	}
	
	/**
	 * Every per-slot setting plus PrimarySipAccountId; for MaxAccounts 3 that is
	 * Account0..Account2 and PrimarySipAccountId, which isAccountSettingChanged tests against a
	 * set of changed settings.
	 */
	Set<ESetting> getAccountSettings() {
		Set<ESetting> settings = EnumSet.noneOf(ESetting.class);
		settings.addAll(Arrays.asList(mAccountSettings));
		settings.add(ESetting.PrimarySipAccountId);
		return settings;
	}
	
	boolean isAccountSettingChanged(Set<ESetting> settings) {
		for (ESetting accountSetting : getAccountSettings()) {
			if (settings.contains(accountSetting)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Out-of-range ids log a warning and yield null; an in-range empty slot also yields null.
	 */
	Account getAccount(int id) {
		if (id < 0 || id >= mMaxAccounts) {
			AccountsLog.w(TAG, "getAccount - Invalid account id: " + id);
			return null;
		}
		return mAccounts[id];
	}

	/**
	 * Returns the lowest-id account whose identifier equals the argument, skipping empty slots.
	 */
	Account getAccount(String identifier) {
		for (int i = 0; i < mMaxAccounts; i++) {
			if (mAccounts[i] != null && mAccounts[i].getIdentifier().equals(identifier)) {
				return mAccounts[i];
			}
		}
		return null;
	}

	@Deprecated
	public Account getAccountByNickname(String nickname) {
		for (int i = 0; i < mMaxAccounts; i++) {
			if (mAccounts[i] != null && mAccounts[i].getNickname().equals(nickname)) {
				return mAccounts[i];
			}
		}
		return null;
	}

    /**
     * Null when the id is -1 or out of range, or when that slot is empty.
     */
    public Account getPrimaryAccount() {
        if (mPrimarySipAccountId >= 0 && mPrimarySipAccountId < mMaxAccounts) {
        	return mAccounts[mPrimarySipAccountId];
        }
        return null;
    }
	
    /**
     * Non-SIP accounts are ignored; the id is stored as given, and the Enabled check in
     * fixPrimaryAccount only runs on the next read, create, update or delete.
     */
    void setPrimaryAccount(Account primaryAccount) {
        if (primaryAccount.getType() == EAccountType.Sip) {
            mPrimarySipAccountId = primaryAccount.getId();
            final Settings.Transaction transaction = mSettingsRef.get().startTransaction();
            transaction.set(ESetting.PrimarySipAccountId, mPrimarySipAccountId);
            transaction.commitUpdates(false);
        }
	}

    /**
     * Getter for list of all registered accounts
     */
    public List<Account> getAccounts() {
    	// A new list in slot order, so later slot changes do not show in it.
    	List<Account> accounts = new ArrayList<Account>();
		for (int i = 0; i < mMaxAccounts; i++) {
			if (mAccounts[i] != null) {
				accounts.add(mAccounts[i]);
			}
		}
		return accounts;
    }
    
    /**
     * Getter for list of all registered accounts according to filter
     * @param filter
     */
    public List<Account> getAccounts(IAccountsFilter filter) {
        ArrayList<Account> subList = new ArrayList<Account>();
		for (int i = 0; i < mMaxAccounts; i++) {
			Account account = mAccounts[i];
			if (account != null && filter.pass(account)) {
				subList.add(account);
			}
		}
		return subList;
    }
	
    
    /**
     * Rebuilds every slot from the stored settings and reports which accounts were added, updated
     * or removed. Each check runs only while the account is still enabled, so at most one error is
     * attached per slot. Slots are handled in ascending order, so the uniqueness check sees this
     * pass's data for lower slots.
     */
    AccountsChangeInfo readAccounts() {
    	AccountsChangeInfo info = new AccountsChangeInfo();

		Settings.Transaction transaction = mSettingsRef.get().startTransaction();
		for (int i = 0; i < mMaxAccounts; i++) {
			AccountError error = null;
			// An empty stored setting converts to null, which marks the slot empty.
			AccountData data = (AccountData) mSettingsRef.get().getSettingValue(mAccountSettings[i]).convert(null, AccountData.class);

			if (data != null) {
				// The id always comes from the slot index, not from the stored data.
				data.set(EAccountSetting.Id, i);
				
				// check if license applied
				if (data.getBool(EAccountSetting.Enabled) && !mLicenseCheckerRef.get().isLicensed()) {
					data.set(EAccountSetting.Enabled, false);
					error = new AccountError(EAccountError.LicenseCheckFailed, IAccountError.EAccountErrorSource.StorageRead);
				}

				// check mandatory empty fields
				if (data.getBool(EAccountSetting.Enabled)) {
					EAccountSetting missingMandField = data.getMissingMandatoryField();

					boolean canPassEmptyMandatory = mSettingsRef.get().getBool(ESetting.AllowEmptySIPPassword);
					// A missing field disables the account unless it is the password of a SIP
					// account and AllowEmptySIPPassword is on.
					if (data.getBool(EAccountSetting.Enabled) && missingMandField != null && !(data.getType()==EAccountType.Sip && missingMandField==EAccountSetting.Password && canPassEmptyMandatory == true)) {
						data.set(EAccountSetting.Enabled, false);
						error = new AccountError(EAccountError.MandatoryFieldMissing, IAccountError.EAccountErrorSource.StorageRead);
					}
				}

				// check matching SIP account data
				if (data.getBool(EAccountSetting.Enabled)) {
					// Only lower slots are compared, so of two matching enabled accounts in slots
					// 0 and 2, slot 2 is disabled and slot 0 stays enabled.
					for (int j = i - 1; j >= 0; j--) {
						Account account = mAccounts[j];
						if (account != null && account.getBool(EAccountSetting.Enabled) &&
							account.getData().isMatching(data)) {
							data.set(EAccountSetting.Enabled, false);
							error = new AccountError(EAccountError.NotUniqueUserDomain, IAccountError.EAccountErrorSource.StorageRead);
							break;
						}
					}
				}

				// The checked data is written back so any Enabled=false set above is persisted.
				transaction.set(mAccountSettings[i], data.getAccountSettings());
			}

			if (mAccounts[i] != null && data != null) {
				Set<EAccountSetting> updates = data.compare(mAccounts[i].getData());
				if (!updates.isEmpty()) {
					// The same identity keeps the Account object and updates it in place; a
					// different identity is reported as the old one removed and a new object
					// added.
					if (mAccounts[i].getData().isMatching(data)) {
						info.updatedAccounts.put(mAccounts[i], updates);
						mAccounts[i].setData(data);
					}
					else {
						info.removedAccounts.add(mAccounts[i]);
						mAccounts[i] = new Account(mContextRef.get(), mAccountSettings[i], mSettingsRef.get().getOwner(), data);
						info.addedAccounts.add(mAccounts[i]);
					}
				}
			}
			else if (mAccounts[i] != null) {
				info.removedAccounts.add(mAccounts[i]);
				mAccounts[i] = null;
			}
			else if (data != null) {
				mAccounts[i] = new Account(mContextRef.get(), mAccountSettings[i], mSettingsRef.get().getOwner(), data);
				info.addedAccounts.add(mAccounts[i]);
			}
			
			// Attached after the slot object is settled so the error lands on a replacement object
			// too.
			if (error != null && mAccounts[i] != null) {
				mAccounts[i].setError(error);
			}
		}

		// Run after the loop so the primary choice sees every slot's final Enabled state.
		info.primaryAccountChanged = fixPrimaryAccount(transaction);
		transaction.commitUpdates(false);
		return info;
    }

	
	/**
	 * Writes an account's data back to its own setting and owner; temporary accounts are never
	 * written, and nothing is written when the slot has no stored value yet.
	 */
	void updateAccountInternal(Account account) {

		if (account.isTemporary()) return;

		SettingAccount currentScopedValue = (SettingAccount) mSettingsRef.get().getSettingValue(account.getSetting(), account.getSettingOwner());
		if (currentScopedValue  != null && !currentScopedValue.isNull()) {
			// The stored value is cloned and overlaid with the account data, so fields held only
			// in storage are kept.
			SettingAccount accountData = (SettingAccount) currentScopedValue.clone();
			accountData.assign(account.getData());
			mSettingsRef.get().set(account.getSetting(), account.getSettingOwner(), accountData, false);
		}
	}

    /**
     * Takes the lowest empty slot; global overrides from the template apply only when no SIP
     * account exists yet. For slots [Sip, empty, Xmpp, empty] the new id is 1 and overrides are
     * skipped; with every slot filled, MaxAccountsReached is returned and nothing is written.
     */
    AccountsChangeInfo createAccount(AccountTemplate template) {
    	AccountsChangeInfo info = new AccountsChangeInfo();

		boolean applyGlobalSettingsOverrides = true;

		// find empty account id and SIP account presence
    	int newAccountId    = -1;
    	for (int i = 0; i < mMaxAccounts; i++) {
    		if (mAccounts[i] == null) {
    			if (newAccountId == -1) newAccountId = i;
    		}
    		else {
    			if (mAccounts[i].getType() == EAccountType.Sip) applyGlobalSettingsOverrides = false;
    		}
    	}

        if (newAccountId == -1) {
        	info.error = new AccountError(EAccountError.MaxAccountsReached, IAccountError.EAccountErrorSource.ActionCreate);
        	return info;
        }

        ESetting accountSetting = mAccountSettings[newAccountId];
    	Account newAccount = new Account(mContextRef.get(), accountSetting, mSettingsRef.get().getOwner(), template);
		newAccount.getData().set(EAccountSetting.Id, newAccountId);
		// Placed in the table before the checks, so fixPrimaryAccount can choose it; the
		// uniqueness loop skips its own slot.
		mAccounts[newAccountId] = newAccount;

		// check if license applied
		if (newAccount.getBool(EAccountSetting.Enabled) && !mLicenseCheckerRef.get().isLicensed()) {
			newAccount.getData().set(EAccountSetting.Enabled, false);
			newAccount.setError(new AccountError(EAccountError.LicenseCheckFailed, IAccountError.EAccountErrorSource.ActionCreate));
		}

		// check mandatory empty fields
		if (newAccount.getData().getBool(EAccountSetting.Enabled)) {
			EAccountSetting missingMandField = newAccount.getData().getMissingMandatoryField();

			boolean canPassEmptyMandatory = mSettingsRef.get().getBool(ESetting.AllowEmptySIPPassword);
			if (newAccount.getBool(EAccountSetting.Enabled) && missingMandField != null && !(newAccount.getType()==EAccountType.Sip && missingMandField==EAccountSetting.Password && canPassEmptyMandatory == true)) {
				newAccount.getData().set(EAccountSetting.Enabled, false);
				newAccount.setError(new AccountError(EAccountError.MandatoryFieldMissing, IAccountError.EAccountErrorSource.ActionCreate));
			}
		}

		// check matching SIP account data
		if (newAccount.getData().getBool(EAccountSetting.Enabled)) {
			// Unlike readAccounts, every other slot is compared, higher ids included.
			for (int i = 0; i < mMaxAccounts; i++) {
				if (i != newAccountId) {
					Account account = mAccounts[i];
					if (account != null && newAccount.getBool(EAccountSetting.Enabled)
							&& account.getBool(EAccountSetting.Enabled)
							&& account.getData().isMatching(newAccount.getData())) {
						newAccount.getData().set(EAccountSetting.Enabled, false);
						newAccount.setError(new AccountError(EAccountError.NotUniqueUserDomain, IAccountError.EAccountErrorSource.ActionCreate));
						break;
					}
				}
			}
		}

    	Settings.Transaction transaction = mSettingsRef.get().startTransaction();
		transaction.set(newAccount.getSetting(), newAccount.getData().getAccountSettings());

		if (applyGlobalSettingsOverrides) {
        	for (ESetting setting : template.getGlobalOverrides()) {
        		transaction.set(setting, template.getGlobalSettingValue(setting).clone());
        	}
        }

        info.primaryAccountChanged = fixPrimaryAccount(transaction);
    	transaction.commitUpdates(false);
    	// Reported as added even when a check disabled it; the reason is in the account's error.
    	info.addedAccounts.add(newAccount);
		return info;
    }
    
    /**
     * Frees the slot and clears its stored setting; if it was the primary, fixPrimaryAccount moves
     * the primary to the lowest-id enabled SIP account or -1.
     */
    AccountsChangeInfo deleteAccount(Account account) {
    	AccountsChangeInfo info = new AccountsChangeInfo();

		// Only checks that the slot at this id is occupied, not that it holds this same object.
		if (mAccounts[account.getId()] == null) {
			info.error = new AccountError(EAccountError.AccountNotFound, IAccountError.EAccountErrorSource.ActionDelete);
			return info;
		}

		mAccounts[account.getId()] = null;
		Settings.Transaction transaction = mSettingsRef.get().startTransaction();
		transaction.set(mAccountSettings[account.getId()], (Map) null);

		info.primaryAccountChanged = fixPrimaryAccount(transaction);
		transaction.commitUpdates(false);
		info.removedAccounts.add(account);
		return info;
    }
    
    @SuppressWarnings("null")
	AccountsChangeInfo updateAccount(Account account, AccountData.Transaction accUpdatesTransaction, IAccountError.EAccountErrorSource errorSource) {
    	AccountsChangeInfo info = new AccountsChangeInfo();
    	if (mAccounts[account.getId()] == null || account.getId() != accUpdatesTransaction.getInt(EAccountSetting.Id)) {
			info.error = new AccountError(EAccountError.AccountNotFound, errorSource);
			return info;
		}

        Set<EAccountSetting> updates = accUpdatesTransaction.applyUpdates();
    	if (!updates.isEmpty()) {
    		// Cleared first so an error from an earlier state does not outlive the edit; the
    		// checks below may set a new one.
    		account.setError(null);
    		
			// check if license applied
			if (account.getBool(EAccountSetting.Enabled) && !mLicenseCheckerRef.get().isLicensed()) {
				account.getData().set(EAccountSetting.Enabled, false);
				account.setError(new AccountError(EAccountError.LicenseCheckFailed, errorSource));
			}

			// check mandatory empty fields
			if (account.getBool(EAccountSetting.Enabled)) {
				EAccountSetting missingMandField = account.getData().getMissingMandatoryField();

				boolean canPassEmptyMandatory = mSettingsRef.get().getBool(ESetting.AllowEmptySIPPassword);
				if (account.getBool(EAccountSetting.Enabled) && missingMandField != null && !(account.getType()==EAccountType.Sip && missingMandField==EAccountSetting.Password && canPassEmptyMandatory == true)) {
					account.getData().set(EAccountSetting.Enabled, false);
					account.setError(new AccountError(EAccountError.MandatoryFieldMissing, errorSource));
				}
			}

			// check matching SIP account data
			if (account.getBool(EAccountSetting.Enabled)) {
				for (int i = 0; i < mMaxAccounts; i++) {
					if (i != account.getId()) {
						Account tmpAcc = mAccounts[i];
						if (tmpAcc != null && tmpAcc.getBool(EAccountSetting.Enabled) && tmpAcc.getData().isMatching(account.getData())) {
							account.getData().set(EAccountSetting.Enabled, false);
							account.setError(new AccountError(EAccountError.NotUniqueUserDomain, errorSource));
							break;
						}
					}
				}
			}
    		
			Settings.Transaction transaction = mSettingsRef.get().startTransaction();
			transaction.set(account.getSetting(), account.getData().getAccountSettings());
			info.primaryAccountChanged = fixPrimaryAccount(transaction);
	    	transaction.commitUpdates(false);
	    	info.updatedAccounts.put(account, updates);
    	}

    	return info;
    }
    
	/**
	 * valueOf throws IllegalArgumentException if MaxAccounts exceeds the AccountN constants
	 * defined in ESetting.
	 */
	private void init() {
		for (int i = 0; i < mMaxAccounts; ++i) {
        	mAccountSettings[i] = ESetting.valueOf("Account" + i);
        }
		// Loaded before readAccounts so fixPrimaryAccount compares against the stored value and
		// writes only a real change.
		mPrimarySipAccountId = mSettingsRef.get().getInt(ESetting.PrimarySipAccountId);
		readAccounts();
	}

    /**
     * Keeps the current primary if it points at an existing SIP account that is enabled, or at any
     * existing SIP account when FeatureDisableChangeDefaultAccount is set. Otherwise it picks the
     * lowest-index enabled SIP account, or -1 if none. Example: primary 2 is disabled and slot 0
     * holds an enabled SIP account, so the primary becomes 0, is set in the transaction and true
     * is returned.
     */
    private synchronized boolean fixPrimaryAccount(ISettings<ESetting> transaction) {
		int oldPrimaryId = mPrimarySipAccountId;
        boolean forceDefault = true;
        if (mPrimarySipAccountId >= 0 && mPrimarySipAccountId < mMaxAccounts && mAccounts[mPrimarySipAccountId] != null) {
        	if (mAccounts[mPrimarySipAccountId].getType() == EAccountType.Sip) forceDefault = false;
        }
        
        if(!forceDefault ) {
        	if( transaction.getBool(ESetting.FeatureDisableChangeDefaultAccount) ) {
        		forceDefault = false;
        	}
        	else {
        		forceDefault = !mAccounts[mPrimarySipAccountId].getBool(EAccountSetting.Enabled);
        	}
        }

        if (forceDefault) {
        	mPrimarySipAccountId = -1;
            for (int i = 0; i < mMaxAccounts; i++) {
                if (mAccounts[i] != null && mAccounts[i].getType() == EAccountType.Sip && mAccounts[i].getBool(EAccountSetting.Enabled)) {
                	mPrimarySipAccountId = i;
                    break;
                }
            }
        }
        
        if (mPrimarySipAccountId != oldPrimaryId) {
        	transaction.set(ESetting.PrimarySipAccountId, mPrimarySipAccountId);
        	return true;
        }
        return false;
	}
    
}
