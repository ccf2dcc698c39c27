/*
 * A stateless RxJava mapper over an id-to-properties map that yields each entry's integer key,
 * rather than reading viewId from the value.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.functions.Function

/**
 * Extracts the view id key from a map entry.
 */
internal object AbstractCallPresenterUpdateAllViewIdMapper : Function<Map.Entry<Int, ViewProperties>, Int> {

	override fun apply(it: Map.Entry<Int, ViewProperties>): Int = it.key

}
