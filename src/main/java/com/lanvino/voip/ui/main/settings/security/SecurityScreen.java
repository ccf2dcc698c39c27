/*
 * Hosts SecurityPresenter over a single preference page, built from the security_settings XML
 * under the SecurityScreen element with the security settings title. The layout comes from
 * SecurityScreenBinding.
 */
package com.lanvino.voip.ui.main.settings.security;

import android.view.LayoutInflater;

import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.databinding.SecurityScreenBinding;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.settings.AbstractPreferenceScreen;

import java.util.Collections;
import java.util.List;

/**
 * The security settings (EMainScreenList.SECURITY, from the settings list when the local web API is
 * on): the web API's access mode and the lists of programs allowed or denied access.
 */
public class SecurityScreen extends AbstractPreferenceScreen<SecurityPresenter, SecurityScreenBinding> {

    @Override
    public SecurityScreenBinding inflateLayoutAndGetBinding(LayoutInflater inflater) {
        return SecurityScreenBinding.inflate(inflater);
    }

    @Override
    public Class<? extends SecurityPresenter> getPresenterClass() {
        return SecurityPresenter.class;
    }

    @Override
    protected List<PreferencePage> getPreferencePages() {
        // singletonList gives an immutable list with exactly one page.
        return Collections.singletonList(new PreferencePage(EGuiElement.SecurityScreen, R.string.tSecuritySettings, R.xml.security_settings, null));
    }
}
