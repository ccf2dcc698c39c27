/*
 * Callbacks keyed by integer call id that the call manager invokes; an implementation tells the
 * events apart by the enum values given.
 */
package com.lanvino.common.sdkwrapper;

import com.rendator.sdk.pb.Conversation.ConversationStatistics;

/**
 * Told by the call manager when calls are added or removed, when their media change and when new
 * call statistics arrive.
 */
public interface ICallManagerObserver {

	enum ECallListChangeType {
		Add,
		Remove
	}

	enum EMediaType {
		Audio,
		Video
	}

	/**
	 * Add or Remove tells whether the call with this id entered or left the call list.
	 */
	void onCallListChanged(int callId, ECallListChangeType type);

	void onMediaStatusUpdated(int callId, EMediaType type);

	/**
	 * Statistics arrive as the SDK's ConversationStatistics message for that call.
	 */
	void onCallStatisticsUpdated(int callId, ConversationStatistics statistics);
}
