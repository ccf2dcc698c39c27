/*
 * One method receives every event kind, so implementations tell events apart by eventType alone.
 */
package com.lanvino.common.controller.coordinatedevents;

import android.os.Bundle;

/**
 * Receives coordinated events with their data.
 */
public interface CoordinatedEventListener {

	void onCoordinatedEvent(CoordinatedEventType eventType, Bundle eventData);
}
