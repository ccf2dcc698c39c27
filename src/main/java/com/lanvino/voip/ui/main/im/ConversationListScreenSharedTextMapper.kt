/*
 * Works as an RxJava mapping stage that adds text shared through the buddy picker to a bundle for
 * the text editor. It reads the text from the picker result captured at construction, not from the
 * incoming bundle.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle
import android.text.TextUtils

import com.lanvino.voip.ui.shared.pickers.BuddyPickerScreen

import io.reactivex.functions.Function

/**
 * Copies shared text from the picker payload into the bundle for the text editor.
 */
class ConversationListScreenSharedTextMapper(private val message :  BuddyPickerScreen.Result): Function<Bundle, Bundle> {
    /**
     * The same bundle instance is modified and returned, not a copy.
     */
    override fun apply(bundle: Bundle): Bundle {
        // A missing payload, a missing key or an empty string leaves the bundle unchanged.
        message.opaquePayload?.getString("KEY_SHARE_TEXT_VALUE")?.let {
            // isEmpty rejects only a zero-length string. For example "" is skipped, while a single
            // space " " is still copied.
            if (!TextUtils.isEmpty(it))
                bundle.putString("KEY_TEXT_FOR_TEXT_EDIT", it)
        }
        return bundle
    }
}
