/*
 * A stateless, shared RxJava mapper that reads the viewId field of each view properties item.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.functions.Function

/**
 * Maps view properties to their view id.
 */
internal object AbstractCallPresenterFireAllViewIdMapper : Function<ViewProperties, Int> {

	override fun apply(it: ViewProperties): Int = it.viewId

}
