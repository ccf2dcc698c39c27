/*
 * Keeps the account or template that setArguments picked and builds one transaction over its data
 * in prepareData. The value getters and setters send every EAccountSetting element to that
 * transaction and pass anything else to the base class. saveData then writes the transaction back,
 * either updating the account or creating one and switching to edit it. setArguments must come
 * before prepareData, because prepareData does nothing while neither an account nor a template is
 * set.
 */
package com.lanvino.voip.ui.main.settings.accountdetails;

import android.os.Bundle;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.voip.ui.main.settings.AbstractPreferencePresenter;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of the account details screen. The screen's bundle says what it edits: "mode" "edit"
 * with the id of an existing account under "account", or "mode" "create" with the name of an
 * account template under "template". The values the user types are kept in a transaction over the
 * account's data (for a new account, over data made from the template) and are stored when the
 * screen goes away: an existing account is updated, a new one is created from the template with
 * the typed values, and is edited from then on. The accounts controller checks the values (licence,
 * mandatory fields, a second account with the same user and domain).
 */
public class AccountDetailsPresenter extends AbstractPreferencePresenter {

    private static final String TAG = "AccountDetailsPresenter";

    /**
     * Set in edit mode, or by saveData once a new account exists; when non-null it takes
     * precedence over mTemplate in every branch.
     */
    private Account mAccount;
    private AccountTemplate mTemplate;
    /**
     * Null until prepareData runs; while null, getAccountName returns an empty string and all
     * value calls fall through to the base class.
     */
    private AccountData.Transaction mTransaction;

    private IAccounts getAccounts() {
        return BriaGraph.INSTANCE.getAccounts();
    }

    /** Takes what the screen's bundle names; a bundle without a mode (a restored state) changes nothing. */
    void setArguments(Bundle bundle) {
        // Returning before the fields are cleared keeps the current target and any transaction
        // with typed values.
        if (bundle == null || bundle.getString("mode") == null) {
            return;
        }
        // A new mode drops the previous target and its transaction, so the next prepareData builds
        // a fresh one.
        mAccount = null;
        mTemplate = null;
        mTransaction = null;
        // Any mode other than "edit", not only "create", takes the template branch.
        if ("edit".equals(bundle.getString("mode"))) {
            mAccount = getAccounts().getAccount(bundle.getInt("account"));
        } else {
            mTemplate = BriaGraph.INSTANCE.getSettings().getAccountTemplatesProvider().getAccountTemplateByName(bundle.getString("template"));
        }
    }

    /** The account's (or the new account's) nickname, for the title. */
    String getAccountName() {
        return mTransaction == null ? "" : mTransaction.getStr(EAccountSetting.AccountName);
    }

    @Override
    protected void prepareData() {
        // Runs once per transaction: a repeated call keeps the values typed so far instead of
        // reloading them.
        if (mTransaction != null) {
            return;
        }
        if (mAccount != null) {
            mTransaction = mAccount.getData().getTransaction();
        } else if (mTemplate != null) {
            // A new account's fields start from data built from the template, before anything is
            // stored.
            mTransaction = new AccountData(mTemplate).getTransaction();
        }
    }

    @Override
    protected void saveData() {
        // Nothing is written when no value changed, so closing an untouched create screen creates
        // no account.
        if (mTransaction == null || !mTransaction.hasUpdates()) {
            return;
        }
        if (mAccount != null) {
            getAccounts().updateAccount(mAccount, mTransaction);
        } else if (mTemplate != null) {
            // The typed values go onto a new AccountTemplate built from mTemplate with the same
            // id, not onto mTemplate itself.
            AccountTemplate template = mTransaction.copyValuesToTemplate(new AccountTemplate(mTemplate.getId(), mTemplate));
            IAccounts.CreateAccountResult result = getAccounts().createAccount(template);
            if (result.error != null) {
                AccountsLog.e(TAG, "saveData - create: " + result.error.getMessage(getContext(), result.account.getData()));
            }
            // From here on the screen edits the created account, so a later saveData takes the
            // update branch instead of creating a second account.
            mAccount = result.account;
            mTemplate = null;
            mTransaction = mAccount.getData().getTransaction();
        }
    }

    @Override
    protected Set<Object> getSettingsThatInfluenceVisibilities() {
        // An empty set: no value typed on this screen is declared to influence which elements are
        // visible.
        return Collections.emptySet();
    }

    /** A new account takes its template's visibilities for add pages, an existing one its template's. */
    @Override
    protected Map<EGuiElement, EGuiVisibility> getVisibilities() {
        if (mAccount != null) {
            return BriaGraph.INSTANCE.getSettings().getAccountTemplatesProvider().getAccountTemplate(mAccount.getData()).getVisibilities();
        }
        // Null when neither an account nor a template is set.
        return mTemplate == null ? null : mTemplate.getVisibilitiesForAdd();
    }

    @Override
    protected String getStringValue(IGuiElement element) {
        Object setting = element.getSetting();
        // Only account settings are read from the transaction; other settings, or any setting
        // before prepareData, come from the base class.
        if (setting instanceof EAccountSetting && mTransaction != null) {
            return mTransaction.getStr((EAccountSetting) setting);
        }
        return super.getStringValue(element);
    }

    @Override
    protected boolean getBoolValue(IGuiElement element) {
        Object setting = element.getSetting();
        if (setting instanceof EAccountSetting && mTransaction != null) {
            return mTransaction.getBool((EAccountSetting) setting);
        }
        return super.getBoolValue(element);
    }

    @Override
    protected void updateStringValue(IGuiElement element, String value) {
        // The value is written to the transaction and is still passed to the base class
        // afterwards, so the base class's own update handling also runs.
        if (element.getSetting() instanceof EAccountSetting && mTransaction != null) {
            mTransaction.set((EAccountSetting) element.getSetting(), value);
        }
        super.updateStringValue(element, value);
    }

    @Override
    protected void updateBoolValue(IGuiElement element, boolean value) {
        if (element.getSetting() instanceof EAccountSetting && mTransaction != null) {
            mTransaction.set((EAccountSetting) element.getSetting(), value);
        }
        super.updateBoolValue(element, value);
    }
}
