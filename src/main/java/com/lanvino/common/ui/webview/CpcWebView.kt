/*
 * An inner WebViewClient feeds three PublishSubjects that expose page starts, page finishes and
 * intercepted links. Subscribers see only events emitted after they subscribe. Every link
 * navigation that reaches shouldOverrideUrlLoading is cancelled and sent to the stream instead, so
 * the view itself never follows those links.
 */
package com.lanvino.common.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A WebView that reports its page loads as streams: the URL of each page that starts and
 * finishes loading, and each link the user follows, which the screen handles instead of the view.
 */
class CpcWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * PublishSubject keeps no history, so a page that starts loading before anyone subscribes is
     * missed by later subscribers.
     */
    private val pageStarted = PublishSubject.create<String>()
    private val pageFinished = PublishSubject.create<String>()
    private val overrideUrl = PublishSubject.create<String>()

    /**
     * Typed as Observable, which hides onNext from callers.
     */
    val loadPageStartedObservable: Observable<String> get() = pageStarted
    val loadPageFinishedObservable: Observable<String> get() = pageFinished
    val overrideUrlObservable: Observable<String> get() = overrideUrl

    init {
        // JavaScript and DOM storage are enabled for every page this view shows.
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A null URL is sent as an empty string, because RxJava 2 subjects reject null
                // values.
                pageStarted.onNext(url ?: "")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                pageFinished.onNext(url ?: "")
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                overrideUrl.onNext(url)
                return true
            }

            // The newer path, given a request; its URL is turned into text so both paths emit the
            // same String form.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                overrideUrl.onNext(request.url.toString())
                return true
            }
        }
    }
}
