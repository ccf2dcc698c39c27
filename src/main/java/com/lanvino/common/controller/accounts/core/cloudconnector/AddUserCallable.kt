/*
 * Registers a newly generated cloud user through the manager's cloud connector and turns the
 * asynchronous reply into a Single. call checks the authentication URL and public key settings,
 * makes random credentials, builds a pipeline over the manager's add-user response subject, and
 * then issues AddUser against the base URL plus the add-user path. Success saves the credentials,
 * failure recreates the connector handle, and silence yields Timeout.
 */
package com.lanvino.common.controller.accounts.core.cloudconnector

import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager.AddUserResult
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.pb.CloudConnector
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

internal class AddUserCallable(private val manager: CloudServicesManager) : Callable<SingleSource<out AddUserResult>> {
    override fun call(): SingleSource<out AddUserResult> {
        AccountsLog.d("CloudServicesManager", "adduser")
        val authenticationServerBaseUrl = manager.mSettings.getStr(ESetting.AuthenticationServerBaseUrl)
        // A missing or empty base URL ends here with SetupError, before any credentials are made
        // or any connector call is issued.
        if (authenticationServerBaseUrl == null || authenticationServerBaseUrl.isEmpty()) {
            CrashInDebug.with("CloudServicesManager", "AuthenticationServerBaseUrl missing.")
            return Single.just(AddUserResult.Fail.SetupError)
        }
        val eSetting1 = ESetting.AuthServerPublicKey
        val authServerPublicKey = manager.mSettings.getStr(eSetting1)
        if (authServerPublicKey == null || authServerPublicKey.isEmpty()) {
            CrashInDebug.with("CloudServicesManager", "AuthServerPublicKey missing.")
            return Single.just(AddUserResult.Fail.SetupError)
        }
        // Username and password are both random UUID strings, so every call registers a new cloud
        // user.
        val username = UUID.randomUUID().toString()
        val password = UUID.randomUUID().toString()
        // Only the first response is used, and if none arrives within five seconds on the
        // computation scheduler, Timeout is emitted instead.
        val result = manager.cloudConnectorOnAddUserResponseSubject.map { response: CloudConnector.OnAddUserResponse ->
            if (!response.addUserResponseEvent.isSuccess()) {
                AccountsLog.d("CloudServicesManager", "onAddUserResponse - Failure " + response.addUserResponseEvent.getErrorDetails())

                val cloudConnectorApi = manager.cloudConnectorApi
                // This throws if the manager has no handle, and the failed connector is destroyed
                // and replaced so that later calls use a fresh one.
                cloudConnectorApi.DestroyCloudConnector(manager.cloudConnectorHandle!!)
                manager.cloudConnectorHandle = cloudConnectorApi.CreateCloudConnector()
                return@map AddUserResult.Fail.RemoteError(response.getAddUserResponseEvent().getErrorDetails())
            }
            AccountsLog.d("CloudServicesManager", "onAddUserResponse - Successful")

            // Credentials are stored only after a successful response.
            manager.mSettings.set(ESetting.CloudUserName, username)
            manager.mSettings.set(ESetting.CloudPassword, password)
            AddUserResult.Success(CloudServicesManager.Credentials(username, password))
        }.timeout(5L, TimeUnit.SECONDS, Schedulers.computation(), Observable.just(AddUserResult.Fail.Timeout)).firstOrError()

        // The response pipeline is lazy, so it subscribes to the subject only when the caller
        // subscribes to the returned Single.
        val cloudConnectorApi = manager.cloudConnectorApi
        cloudConnectorApi.AddUser(manager.cloudConnectorHandle!!, username, password,
                authenticationServerBaseUrl + CloudServicesManager.PUSH_SERVICES_ADD_USER_PATH, authServerPublicKey)
        return result
    }
}
