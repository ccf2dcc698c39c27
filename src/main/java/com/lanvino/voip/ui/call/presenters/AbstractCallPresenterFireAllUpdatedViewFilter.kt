/*
 * An RxJava predicate that keeps every updated view property, artificial ones included.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.voip.ui.call.helpers.ViewProperties
import io.reactivex.functions.Predicate

/**
 * Keeps only view properties marked as updated.
 */
internal object AbstractCallPresenterFireAllUpdatedViewFilter : Predicate<ViewProperties> {

	override fun test(it: ViewProperties): Boolean = it.isUpdated

}
