/*
 * A shared, stateless error consumer; the video screen's unread IM handler uses the same tag, so
 * both report their errors under one name.
 */
package com.lanvino.voip.ui.call.screens

import com.lanvino.common.util.CrashInDebug
import io.reactivex.functions.Consumer

/**
 * Error handler for hiding call controls; routes the failure to CrashInDebug under the
 * "VideoPhoneScreen" tag.
 */
internal object VideoPhoneScreenHideCallControlsErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        CrashInDebug.with("VideoPhoneScreen", it)
    }
}
