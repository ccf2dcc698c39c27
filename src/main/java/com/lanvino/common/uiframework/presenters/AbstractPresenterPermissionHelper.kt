/*
 * Runs an action at once when every needed permission is granted; otherwise it requests the
 * permissions and parks the callbacks until the result arrives. executeDependingOnPermission wraps
 * a single permission into a set and delegates. The request path stores a pending continuation,
 * which handlePermissionResult later picks up by matching the request code.
 */
package com.lanvino.common.uiframework.presenters

import com.lanvino.common.permission.PermissionChecker

class AbstractPresenterPermissionHelper(private val permissionChecker: PermissionChecker,
                                        private val requestPermissions:(Set<String>,Int,String)->Unit) {
    private val TAG = "AbstractPresenterPermissionHelper"
    private data class Holder(val requestCode:Int, val whenAllGranted : ()->Unit, val whenSomeDenied : (()->Unit)?)
    /**
     * Holds at most one pending request, so a newer request overwrites an older one and the older
     * callbacks never run.
     */
    private var mContinuation: Holder? = null

    /**
     * Arguments just as for [AbstractPresenter.requestMultiplePermissions].
     * When needed permission is granted, proceed normally, else request permission
     * and when received result proceed accordingly.
     */
    fun executeDependingOnPermission(neededPermission: String,
                                     whenGranted : () -> Unit,
                                     whenDenied : (() -> Unit)?,
                                     requestCode: Int,
                                     explanation: String) {

        executeDependingOnMultiplePermissions(
            setOf(neededPermission),
            whenGranted,
            whenDenied,
            requestCode,
            explanation)
    }

    /**
     * Arguments just as for [AbstractPresenter.requestMultiplePermissions].
     * When all needed permissions are granted, proceed normally, else request permissions
     * and when received result proceed accordingly.
     */
    fun executeDependingOnMultiplePermissions(neededPermissions: Set<String>,
                                     whenAllGranted : () -> Unit,
                                     whenSomeDenied : (() -> Unit)?,
                                     requestCode: Int,
                                     explanation: String) {

        val permissionsStatus = neededPermissions.map { permissionChecker.isPermissionGranted(it) }

        when {
            // An empty set makes all() true, so the granted callback runs without sending any
            // request.
            permissionsStatus.all { it } -> whenAllGranted()
            else -> {
                mContinuation = Holder(
                    requestCode,
                    whenAllGranted,
                    whenSomeDenied
                )
                requestPermissions(neededPermissions, requestCode, explanation)
            }
        }

    }

    /**
     * Runs nothing when no request is pending or the request code differs; if a denial arrives and
     * whenSomeDenied is null, nothing happens.
     */
    fun handlePermissionResult(requestCode: Int, allGranted: Boolean) {
        mContinuation?.let {
            if(it.requestCode==requestCode) {
                if (allGranted) it.whenAllGranted() else it.whenSomeDenied?.invoke()
            }
        }
    }
}
