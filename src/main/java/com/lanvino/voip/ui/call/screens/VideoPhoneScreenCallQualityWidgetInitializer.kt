/*
 * A stateless factory object; each invocation asks BriaSipGraph for a new widget, so how often a
 * widget is built depends on the lazy holder that calls it.
 */
package com.lanvino.voip.ui.call.screens

import com.lanvino.voip.BriaSipGraph
import com.lanvino.voip.ui.call.presenters.CallQualityWidget

/**
 * Initializer of the video screen's lazy call quality widget: a new widget from the graph.
 */
internal object VideoPhoneScreenCallQualityWidgetInitializer : () -> CallQualityWidget {
    override fun invoke(): CallQualityWidget = BriaSipGraph.callQualityWidget()
}
