/*
 * Each call builds a new service from BriaGraph members read at call time, plus the shared stream
 * SipStackManagerInstanceObservable.observable; no shutdown action is registered here.
 */
package com.lanvino.common.modules

import com.lanvino.common.sdkwrapper.SipStackManagerInstanceObservable
import com.lanvino.common.sns.StrettoNotificationService

/**
 * Factory for the notification service; the SIP stack arrives as an observable stream, not as a
 * ready instance.
 */
internal object BriaGraphStrettoNotificationServiceFactory : () -> StrettoNotificationService {
  override fun invoke() =
    StrettoNotificationService(BriaGraph.application, SipStackManagerInstanceObservable.observable, BriaGraph.settings, BriaGraph.rxSettingsOwner,
      BriaGraph.snsCommandHandler)
}
