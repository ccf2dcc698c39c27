/*
 * Builds a settings screen out of ten preference pages: one top-level page and nine child pages.
 * Each page pairs a GUI element id with a title string and an XML preference layout, and each
 * child names the top page as its parent. The base screen class handles inflation, presenter
 * lookup and value updates through the overrides here. This screen binds the preference screen
 * layout and ties itself to BwSettingsPresenter. It shows that presenter's long-message events as
 * long toasts, and after a plain preference is updated it can replace the preference's summary
 * with the presenter's string for that element.
 */
package com.lanvino.voip.ui.main.settings.bw

import android.text.TextUtils
import android.view.LayoutInflater
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PreferenceScreenBinding
import com.lanvino.voip.ui.main.settings.AbstractPreferenceScreen
import com.lanvino.voip.ui.main.settings.core.CpcPreferenceFragment

class BwSettingsScreen : AbstractPreferenceScreen<BwSettingsPresenter, PreferenceScreenBinding>() {
    /**
     * The binding type returned here must match the second type argument of
     * AbstractPreferenceScreen.
     */
    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = PreferenceScreenBinding.inflate(inflater)

    override fun getPresenterClass() = BwSettingsPresenter::class.java

    override fun onPresenterEvent(event: PresenterEvent) {
        // The base handler runs first, so any event it handles keeps that handling, and this
        // override only adds the toast case.
        super.onPresenterEvent(event)

        if (event.type === BwSettingsPresenter.Events.SHOW_MESSAGE_LONG) {
            // The data of a SHOW_MESSAGE_LONG event must be a String, otherwise this cast throws
            // ClassCastException.
            toastLong(event.data as String)
        }
    }

    override fun getPreferencePages(): List<PreferencePage> {
        // The last constructor argument is the parent page. The root passes null, and every child
        // receives this same instance, which is why it is built before the list rather than
        // inline.
        val broadworksGlobalScreen = PreferencePage(
            EGuiElement.BroadworksGlobalScreen,
            R.string.tBroadWorks,
            R.xml.bw_settings_v2,
            null
        )

        // buildList keeps insertion order, so the returned list holds the root first and then the
        // nine children in the order they are added.
        return buildList {
            add(broadworksGlobalScreen)
            add(
                PreferencePage(
                    EGuiElement.BroadworksEnterpriseCalls,
                    R.string.t_enterprise_calls,
                    R.xml.bw_settings_v2_enterprise_calls,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksAccount,
                    R.string.tAccount,
                    R.xml.bw_settings_v2_account,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksAnywhere,
                    R.string.t_broadworks_anywhere,
                    R.xml.bw_settings_v2_bw_anywhere,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksCallForwardAlways,
                    R.string.t_call_forward_always,
                    R.xml.bw_settings_v2_call_forward_always,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksCallForwardBusy,
                    R.string.t_call_forward_busy,
                    R.xml.bw_settings_v2_call_forward_busy,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksCallForwardNoAnswer,
                    R.string.t_call_forward_no_answer,
                    R.xml.bw_settings_v2_call_forward_no_answer,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksDoNotDisturb,
                    R.string.t_do_not_disturb,
                    R.xml.bw_settings_v2_do_not_disturb,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksRemoteOffice,
                    R.string.t_remote_office,
                    R.xml.bw_settings_v2_remote_office,
                    broadworksGlobalScreen
                )
            )
            add(
                PreferencePage(
                    EGuiElement.BroadworksSimultaneousRing,
                    R.string.t_simultaneous_ring,
                    R.xml.bw_settings_v2_simultaneous_ring,
                    broadworksGlobalScreen
                )
            )
        }
    }

    override fun postProcessUpdateValue(prefInfo: CpcPreferenceFragment.PrefInfo) {
        // The base update runs first, so the summary set below overrides whatever the base update
        // wrote.
        super.postProcessUpdateValue(prefInfo)

        // Only entries of type Preference get their summary from the presenter; other EPrefType
        // values keep the base behaviour.
        if (prefInfo.type === CpcPreferenceFragment.EPrefType.Preference) {
            val value = presenter.getStringValue(prefInfo.guiElement)

            // TextUtils.isEmpty is true for both null and "". For example, if getStringValue
            // returns "", the summary from the base update or the XML stays unchanged.
            if (!TextUtils.isEmpty(value)) {
                prefInfo.preference.summary = value
            }
        }
    }
}
