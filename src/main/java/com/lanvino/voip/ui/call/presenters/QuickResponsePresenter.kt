/*
 * Supplies the quick-response texts stored in the QuickResponses list setting. Each text is passed
 * through AndroidUtils.replaceStringResource with the presenter's context, in stored order.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.AndroidUtils

class QuickResponsePresenter : AbstractPresenter() {


    /**
     * Looked up from BriaGraph on every access rather than held in a field.
     */
    private val settings: Settings
        get() = BriaGraph.settings


    fun getResponses(): List<String> {
        // An empty stored list yields an empty result.
        val responses = settings.getList<String>(ESetting.QuickResponses, String::class.java)
        return responses.map { response ->
            AndroidUtils.replaceStringResource(getContext(), response)
        }
    }
}
