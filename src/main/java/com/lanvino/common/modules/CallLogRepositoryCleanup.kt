package com.lanvino.common.modules

import com.lanvino.common.controller.calllog.repository.CallLogRepository

/**
 * Shutdown action of [CallLogRepository]: destroys the call log repository.
 */
internal object CallLogRepositoryCleanup : (CallLogRepository) -> Unit {
    override fun invoke(value: CallLogRepository) {
        value.destroy()
    }
}
