/*
 * Feeds the end of each call into both analytics paths, the stored call statistics and the BI
 * call-end report.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.video.VideoData
import com.lanvino.common.sdkwrapper.CallData
import com.rendator.sdk.pb.Conversation

class CpAnalyticsCallEndedListener internal constructor(private val analytics: CpAnalytics) : PhoneController.IGenericAnalyticsObserver {
	override fun onCallEnded(callData: CallData,
							 videoData: VideoData?,
							 convStats: Conversation.ConversationStatistics?,
							 phoneAudioOutput: EPhoneAudioOutput) {
		// Both the stored call statistics and the BI report run on the analytics executor, in that
		// order, keeping slow work off the phone callback thread.
		analytics.executor.execute {
			// The video data and the conversation statistics are passed on as received, and either
			// may be null.
			analytics.collectAnalyticsDataForCallEnded(callData, videoData, convStats, phoneAudioOutput)
			// The BI reporter is fetched through its static get when the task runs, not when this
			// listener is built.
			BIAnalytics.get().reportCallEnd(callData)
		}
	}
}
