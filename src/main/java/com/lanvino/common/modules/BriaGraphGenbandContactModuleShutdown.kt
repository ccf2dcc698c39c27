/*
 * A stateless singleton that calls destroy on the GenbandContactModule it is given; the Genband
 * factory registers it with each module it builds.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.genband.GenbandContactModule

/**
 * Shutdown action of [GenbandContactModule]: destroys the Genband contact module.
 */
internal object BriaGraphGenbandContactModuleShutdown : (GenbandContactModule) -> Unit {
    override fun invoke(value: GenbandContactModule) {
        value.destroy()
    }
}
