/*
 * Sets up the account details dialog as a single preference page, built from the account_details
 * XML under RootAccountPrefScreen, with AccountDetailsPresenter supplying and storing its values.
 * The title follows the nickname held in the presenter's transaction, and the password summary is
 * masked after each value update. The presenter is destroyed after the base screen when the dialog
 * goes away.
 */
package com.lanvino.voip.ui.main.settings.accountdetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.voip.R;
import com.lanvino.voip.databinding.PreferenceScreenAccountDetailsBinding;
import com.lanvino.voip.ui.main.settings.AbstractPreferenceScreen;
import com.lanvino.voip.ui.main.settings.core.CpcPreferenceFragment;

import java.util.Collections;
import java.util.List;

/**
 * The details of one account (EMainScreenList.ACCOUNT_DETAILS), shown in a dialog from the account
 * list: its nickname, user details and voice mail number. The bundle the dialog is opened with
 * names the account to edit or the template to create one from (see {@link AccountDetailsPresenter});
 * the values are stored when the dialog closes.
 */
public class AccountDetailsScreen extends AbstractPreferenceScreen<AccountDetailsPresenter, PreferenceScreenAccountDetailsBinding> {

    @Override
    public PreferenceScreenAccountDetailsBinding inflateLayoutAndGetBinding(LayoutInflater inflater) {
        return PreferenceScreenAccountDetailsBinding.inflate(inflater);
    }

    @Override
    public Class<? extends AccountDetailsPresenter> getPresenterClass() {
        return AccountDetailsPresenter.class;
    }

    @Override
    protected List<PreferencePage> getPreferencePages() {
        return Collections.singletonList(new PreferencePage(EGuiElement.RootAccountPrefScreen, R.string.tAccount, R.xml.account_details, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getPresenter().setArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getTitle() {
        String name = getPresenter().getAccountName();
        // An empty nickname falls back to the base title. The presenter also returns an empty name
        // while it has no transaction yet.
        return TextUtils.isEmpty(name) ? super.getTitle() : name;
    }

    /** The password is not shown in the clear. */
    @Override
    protected void postProcessUpdateValue(CpcPreferenceFragment.PrefInfo prefInfo) {
        // Only the Password element is masked; every other summary stays as the base class set it.
        if (prefInfo.guiElement == EGuiElement.Password) {
            CharSequence text = prefInfo.preference.getSummary();
            if (!TextUtils.isEmpty(text)) {
                // Each character becomes one bullet, so "abc" shows as three bullets and only the
                // length can be seen.
                prefInfo.preference.setSummary(TextUtils.join("", Collections.nCopies(text.length(), "\u2022")));
            }
        }
    }

    @Override
    public void onDestroy(boolean finishing) {
        super.onDestroy(finishing);
        destroyPresenter();
    }
}
