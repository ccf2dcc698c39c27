/*
 * Differs from the fire-all filter by also rejecting artificial properties. An updated artificial
 * property fails, and a property that isn't updated always fails.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.functions.Predicate

/**
 * Keeps updated properties but excludes artificial ones from these notifications.
 */
internal object AbstractCallPresenterFireOnUpdatedRealViewFilter : Predicate<ViewProperties> {

	override fun test(viewProperties: ViewProperties): Boolean = viewProperties.isUpdated && !viewProperties.isArtificial

}
