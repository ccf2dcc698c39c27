/*
 * Creates a fresh CommonNameFormatterHolder over the shared settings on every call, without
 * registering any shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.CommonNameFormatterHolder

internal object CommonNameFormatterHolderProvider: () -> CommonNameFormatterHolder {

    override fun invoke(): CommonNameFormatterHolder {
        return CommonNameFormatterHolder(BriaGraph.settings)
    }
}
