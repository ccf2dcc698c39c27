/*
 * Builds a PermissionsObservable from the application and the graph's permission checker.
 */
package com.lanvino.common.modules

import com.lanvino.common.permission.PermissionsObservable

/**
 * DI provider for [PermissionsObservable].
 */
internal object BriaGraphPermissionsObservableFactory : () -> PermissionsObservable {
    /**
     * No shutdown action is registered for it.
     */
    override fun invoke(): PermissionsObservable = PermissionsObservable(
            BriaGraph.application,
            BriaGraph.permissionChecker
    )
}
