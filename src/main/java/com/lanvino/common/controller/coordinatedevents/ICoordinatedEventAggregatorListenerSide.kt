/*
 * Both methods take a nullable listener, and removal names the listener to drop rather than
 * clearing the slot unconditionally.
 */
package com.lanvino.common.controller.coordinatedevents

/**
 * Sets and removes the one listener of coordinated events.
 */
interface ICoordinatedEventAggregatorListenerSide {
    fun setCoordinatedEventListener(listener: CoordinatedEventListener?)

    fun removeCoordinatedEventListener(listener: CoordinatedEventListener?)
}
