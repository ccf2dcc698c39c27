/*
 * Publishers need only this side, so they cannot replace the listener; eventData may be null.
 */
package com.lanvino.common.controller.coordinatedevents

import android.os.Bundle

/**
 * Sends coordinated events to the listener set on the aggregator.
 */
interface ICoordinatedEventAggregatorPublishSide {
    fun sendCoordinatedEvent(eventType: CoordinatedEventType, eventData: Bundle?)
}
