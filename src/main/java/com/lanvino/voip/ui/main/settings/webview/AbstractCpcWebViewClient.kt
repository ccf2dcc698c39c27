/*
 * Sends both WebViewClient URL callbacks to the String overload that subclasses must implement.
 * Any SSL error is logged with its error code and URL, then cancelled.
 */
package com.lanvino.voip.ui.main.settings.webview

import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanvino.common.util.Log

/**
 * Web view client of the settings web views: links are decided by the one
 * shouldOverrideUrlLoading(WebView, String) each subclass writes, on every Android version, and
 * a page with a certificate error is not shown.
 */
abstract class AbstractCpcWebViewClient : WebViewClient() {

    abstract override fun shouldOverrideUrlLoading(view: WebView, urlNewString: String): Boolean

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) shouldOverrideUrlLoading(view, request.url.toString()) else false

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Log.w("AbstractCpcWebViewClient", "SSL error ${error.primaryError} for ${error.url}, page not loaded")
        // cancel() stops the load; proceed() is never called.
        handler.cancel()
    }
}
