/*
 * Creates the permission helper lazily on first use and wires it to the presenter, so its
 * permission requests go to requestMultiplePermissions with the same arguments.
 */
package com.lanvino.common.uiframework.presenters

import com.lanvino.common.modules.BriaGraph

class AbstractPresenterLazies(private val abstractPresenter: AbstractPresenter) {
    val permissionHelper by lazy {
        AbstractPresenterPermissionHelper(BriaGraph.getPermissionChecker()) { neededPermissions: Set<String>, requestCode: Int, explanation: String ->
            abstractPresenter.requestMultiplePermissions(neededPermissions, requestCode, explanation)
        }
    }

}
