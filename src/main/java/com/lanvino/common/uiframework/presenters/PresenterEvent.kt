/*
 * Pairs an event type with an optional untyped payload for presenters.
 */
package com.lanvino.common.uiframework.presenters

data class PresenterEvent(val type: IPresenterEventTypeEnum, val data: Any?)
