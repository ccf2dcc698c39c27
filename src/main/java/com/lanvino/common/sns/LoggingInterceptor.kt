/*
 * OkHttp interceptor that logs each request's URL, connection, headers and body at warning level,
 * then the response headers and the time taken.
 */
package com.lanvino.common.sns

import com.lanvino.common.util.Log

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class LoggingInterceptor : Interceptor {
    private val TAG = "SnsHttpApi"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val t1: Long = System.nanoTime()
        Log.w(TAG, String.format("Sending request %s %s %s %s", request.url(),
                chain.connection(), request.headers(), request.body()?.toString()))

        val response: Response = chain.proceed(request)
        val t2: Long = System.nanoTime()

        // The elapsed time is nanoseconds divided by 1e6, so a gap of 2,500,000 ns prints as
        // 2.5ms.
        Log.w(TAG, String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6, response.headers()))

        return response
    }
}
