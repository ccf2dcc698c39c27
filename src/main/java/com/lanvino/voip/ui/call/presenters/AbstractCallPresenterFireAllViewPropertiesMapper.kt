/*
 * A stateless RxJava mapper for streams over an id-to-properties map; it yields each entry's
 * value, so the following steps work on properties alone.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.functions.Function

/**
 * Extracts the view properties from a map entry, dropping the id key.
 */
internal object AbstractCallPresenterFireAllViewPropertiesMapper : Function<Map.Entry<Int, ViewProperties>, ViewProperties> {

	override fun apply(it: Map.Entry<Int, ViewProperties>): ViewProperties = it.value

}
