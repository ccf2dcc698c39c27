/*
 * Holds either a success value or a failure value, each carried by its own subclass.
 */
package com.lanvino.common.util

sealed class Result<out TSuccess, out TFailure> {
    data class Success<out TSuccess, out TFailure>(val value: TSuccess) : Result<TSuccess, TFailure>()
    data class Failure<out TSuccess, out TFailure>(val value: TFailure) : Result<TSuccess, TFailure>()
}
