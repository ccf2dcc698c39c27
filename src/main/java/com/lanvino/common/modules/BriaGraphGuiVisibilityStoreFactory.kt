/*
 * Creates a GuiVisibilityStore backed by BriaGraph.settings.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.settings.branding.GuiVisibilityStore

/**
 * DI provider for [GuiVisibilityStore].
 */
internal object BriaGraphGuiVisibilityStoreFactory : () -> GuiVisibilityStore {
    /**
     * No shutdown action is registered, and every call returns a new store.
     */
    override fun invoke(): GuiVisibilityStore = GuiVisibilityStore(BriaGraph.settings)
}
