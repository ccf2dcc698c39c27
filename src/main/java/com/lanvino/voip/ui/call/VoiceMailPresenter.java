/*
 * Exposes voicemail data to the call screen: the enabled SIP accounts, whether voicemail messages
 * are hidden by GUI visibility settings, a stream of new-message counts, and a way to dial an
 * account's voicemail. Each helper fetches its collaborator from the BriaGraph singleton on every
 * call instead of holding it in a field. Between onCreate and onDestroy the presenter listens to
 * account changes and turns each one into a VM_STATUS_UPDATED presenter event for its views.
 * Registration state callbacks are accepted but do nothing.
 */
package com.lanvino.voip.ui.call;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver;
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.accounts.core.mwi.Mwi;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.presenters.AbstractPresenter;
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public class VoiceMailPresenter extends AbstractPresenter implements IAccountsChangeObserver, IAccountsStateObserver
{
    /**
     * Passed to EGuiElement.getValue to find the GUI element whose visibility controls the
     * voicemail messages.
     */
    public static final String MESSAGES_VISIBILITY_GUI_KEY = "VoiceMailMessages_GuiKey";

    private GuiVisibilityStore getGuiVisibilityStore(){
        return BriaGraph.INSTANCE.getGuiVisibilityStore();
    }

    private IAccounts getAccounts() {
        return BriaGraph.INSTANCE.getAccounts();
    }

    private PhoneController getPhoneCtrl() {
        return BriaGraph.INSTANCE.getPhoneCtrl();
    }

    private Mwi getMwi(){
        return BriaGraph.INSTANCE.getMwi();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Attach and detach calls must stay paired across onCreate and onDestroy for both observer
        // kinds.
        getAccounts().attachChangeObserver(this);
        getAccounts().attachStateObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getAccounts().detachChangeObserver(this);
        getAccounts().detachStateObserver(this);
    }

    public boolean areMessagesHidden() {
        final EGuiElement messagesKey = EGuiElement.getValue(MESSAGES_VISIBILITY_GUI_KEY);
        final Map<EGuiElement, EGuiVisibility> guiVisibilities = getGuiVisibilityStore().getGuiVisibilities();

        // A key with no entry in the map yields null, which is not Hidden, so messages count as
        // shown unless they are explicitly hidden.
        final EGuiVisibility guiVisibility = guiVisibilities.get(messagesKey);

        return guiVisibility == EGuiVisibility.Hidden;
    }

    public List<Account> getAccountList() {
        // Only enabled SIP accounts are offered, as filtered by the accounts controller.
        return getAccounts().getAccounts(AccountsFilter.ENABLED_SIP);
    }

    public String callVoiceMail(Account account) {
        // Delegates to the phone controller and passes its String result back unchanged.
        return getPhoneCtrl().callVoiceMail(account);
    }

    @Override
    public void onAccountsChanged(AccountsChangeInfo info) {
        // Fires on every accounts change without inspecting info, leaving the views to re-read
        // whatever status they need.
        firePresenterEvent(VoiceMailPresenterEvents.VM_STATUS_UPDATED);
    }

    @Override
    public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId id, IRegistrationChannelState channelState) {
        //just a placeholder
    }

    @Override
    public void onStateChanged(Account account, ERegistrationState rState) {
        //just a placeholder
    }

    public Observable<Mwi.MessageCount> getBadgeObservableWithInitialValue() {
        // Delegates to Mwi, which supplies the total new-message count used for the badge.
        return getMwi().getTotalCountOfNewMessagesObservableWithInitialValue();
    }

    enum VoiceMailPresenterEvents implements IPresenterEventTypeEnum
    {
        /**
         * Fired when the accounts change, so the voicemail status may need refreshing.
         */
        VM_STATUS_UPDATED
    }

}
