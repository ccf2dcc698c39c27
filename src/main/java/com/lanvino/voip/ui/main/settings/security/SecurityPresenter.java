/*
 * Feeds the security preference page from the settings store. The access control list preference
 * gets one entry per ApiAccessControl constant. The two user lists appear as dynamic groups whose
 * size and rows are read from the setting each group element names. Provisioned rows are lowered
 * from Enabled to Readonly, and only local rows can be removed. Changes are written with the User
 * data origin before the base class handles them.
 */
package com.lanvino.voip.ui.main.settings.security;

import com.lanvino.common.briaapi.security.ApiAccessControl;
import com.lanvino.common.briaapi.security.WebSocketApiUser;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.voip.ui.main.settings.AbstractPreferencePresenter;

import java.util.AbstractList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of the security settings (EMainScreenList.SECURITY): how the local web API answers a
 * program that asks for access (ApiAccessControl), and the programs already allowed or denied,
 * those the user answered (LocalWebSocketApiUserList, which the user may trim) and those given by
 * provisioning (ProvisionedWebSocketApiUserList, read-only).
 */
public class SecurityPresenter extends AbstractPreferencePresenter {

    /**
     * Filled by the instance initializer below and returned as is; both user list settings are
     * reported as influencing visibilities.
     */
    private final Set<Object> mSettingsThatInfluenceVisibilities = new HashSet<>();
    {
        mSettingsThatInfluenceVisibilities.add(ESetting.LocalWebSocketApiUserList);
        mSettingsThatInfluenceVisibilities.add(ESetting.ProvisionedWebSocketApiUserList);
    }

    private Settings getSettings() {
        return BriaGraph.INSTANCE.getSettings();
    }

    /**
     * Reads the list stored under the setting the element names; the cast throws if that setting
     * is not an ESetting.
     */
    private List<WebSocketApiUser> getUsers(IGuiElement list) {
        return getSettings().getList((ESetting) list.getSetting(), WebSocketApiUser.class);
    }

    @Override
    protected void prepareData() {
    }

    @Override
    protected void saveData() {
    }

    @Override
    protected Set<Object> getSettingsThatInfluenceVisibilities() {
        return mSettingsThatInfluenceVisibilities;
    }

    @Override
    protected Map<EGuiElement, EGuiVisibility> getVisibilities() {
        return BriaGraph.INSTANCE.getGuiVisibilityStore().getGuiVisibilities();
    }

    @Override
    protected EGuiVisibility getPreferenceVisibility(IGuiElement pref) {
        // Only Enabled is lowered, and only for children of the provisioned list; every other
        // visibility from the base class is kept.
        EGuiVisibility visibility = super.getPreferenceVisibility(pref);
        if (visibility == EGuiVisibility.Enabled && pref.getParent() == EGuiElement.ProvisionedWebSocketApiUserList) {
            return EGuiVisibility.Readonly;
        }
        return visibility;
    }

    @Override
    protected boolean shouldUpdateListPreferenceEntries(IGuiElement listPreference) {
        // Only the ApiAccessControl list gets its entries from updateListPreferenceEntries.
        return listPreference == EGuiElement.ApiAccessControl;
    }

    @Override
    protected void updateListPreferenceEntries(IGuiElement listPreference, AbstractList<String> entries, AbstractList<String> entryValues) {
        // Each entry and its value are both the constant's name, so the stored setting is exactly
        // the chosen constant's name.
        for (ApiAccessControl value : ApiAccessControl.values()) {
            entries.add(value.name());
            entryValues.add(value.name());
        }
    }

    @Override
    protected void updateStringValue(IGuiElement element, String value) {
        // Stored first with the User origin, then passed to the base class.
        Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), value);
        super.updateStringValue(element, value);
    }

    @Override
    protected int getDynamicCount(IGuiElement dynamicGroup) {
        // Read from settings on each call, so a removal changes the count at once.
        return getUsers(dynamicGroup).size();
    }

    /** A program of a list, and whether it is allowed. */
    @Override
    protected String getStringValue(IGuiElement dynamicGroup, int index) {
        WebSocketApiUser user = getUsers(dynamicGroup).get(index);
        // For example, application "X" gives "X" when allowed and "X – denied" when not.
        return user.application + (user.allowed ? "" : " \u2013 denied");
    }

    @Override
    protected void removeDynamicElement(IGuiElement dynamicGroup, int index) {
        // Only the local list is changed; for the provisioned list the base call below still runs,
        // but the stored list stays as it was.
        if (dynamicGroup == EGuiElement.LocalWebSocketApiUserList) {
            List<WebSocketApiUser> users = getUsers(dynamicGroup);
            // remove(int) removes by position; the shortened list is then written back whole under
            // the User origin.
            users.remove(index);
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set(ESetting.LocalWebSocketApiUserList, users);
        }
        super.removeDynamicElement(dynamicGroup, index);
    }
}
