/*
 * Supplies the subscription intro pager with its page layouts. It marks the EULA as accepted
 * through the same EulaAccepted setting that EulaPresenter writes.
 */
package com.lanvino.voip.ui.wizard.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.R

class SubscriptionIntroPresenter() : AbstractPresenter()  {
    private val settings: ISettings<ESetting> get() = BriaGraph.settings

    val pagesList = listOf(
        R.layout.subscription_intro_page1
    )

    fun setEulaAccepted(){
        settings.set(ESetting.EulaAccepted, true)
    }
}
