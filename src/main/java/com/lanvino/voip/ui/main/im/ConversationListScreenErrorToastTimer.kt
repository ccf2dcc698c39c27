/*
 * Re-shows one toast for the whole countdown. The CountDownTimer base calls onTick once per
 * countDownInterval and onFinish once at the end, and both only call show again.
 */
package com.lanvino.voip.ui.main.im

import android.os.CountDownTimer
import android.widget.Toast

/**
 * Timer that keeps showing the given toast on every tick and when it finishes.
 */
class ConversationListScreenErrorToastTimer(
    private val errorToast: Toast,
    private val displayTime: Int,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    /**
     * Calling show on every tick keeps the toast visible longer than a single toast duration
     * allows.
     */
    override fun onTick(millisUntilFinished: Long) {
        errorToast.show()
    }

    override fun onFinish() {
        errorToast.show()
    }
}
