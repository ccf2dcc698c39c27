/*
 * A shutdown action whose only step is calling destroy on the call log repository it is given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.calllog.repository.CallLogRepository

/**
 * Shutdown action of [CallLogRepository]: cancels pending cleanups and tears down its back end.
 */
internal object CallLogRepositoryCleanup : (CallLogRepository) -> Unit {
    override fun invoke(value: CallLogRepository) {
        value.destroy()
    }
}
