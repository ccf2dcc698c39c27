/*
 * Backs the license agreement screen. The description is the text of the raw eula resource, the
 * buttons read as decline and accept, and the settings store records acceptance and tells the view
 * how the agreement should be rendered.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

class EulaPresenter() : AbstractPermissionPresenter() {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    override fun getTitle() = getString(R.string.tLicenseAgreement)

    /**
     * The trim predicate it <= ' ' strips leading and trailing whitespace and control characters
     * from the loaded text.
     */
    override fun getDescription() = AndroidUtils.readRawResource(context, R.raw.eula).trim { it <= ' ' }

    override fun getLabelLeft() = getString(R.string.tDecline)

    override fun getLabelRight() = getString(R.string.tAcceptWizzardButton)

    override fun getLogo() = R.drawable.ic_wizzard_terms

    fun storeEula() {
        settings.set(ESetting.EulaAccepted, true)
    }

    fun requiresWebViewForEula(): Boolean {
        return settings.getBool(ESetting.EulaInWebView)
    }

    fun requiresHtmlEula(): Boolean {
        return settings.getBool(ESetting.HtmlEula)
    }
}
