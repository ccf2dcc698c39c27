/*
 * Base screen for pages shown in a WebView. It inflates the shared web view layout, enables
 * JavaScript and DOM storage, installs the presenter's client if there is one, and loads the URL
 * named by the creation bundle or by later config bundles through handle(). Back walks the page
 * history before leaving the screen, and loading stops when the screen is destroyed.
 */
package com.lanvino.voip.ui.main.settings.webview.generic

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import com.lanvino.common.databinding.WebviewScreenBinding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen

/**
 * A screen that shows a web page: the page's URL and title come in the screen's bundle
 * ("webview_url", "webview_title"), on creation and whenever the screen is shown again with a new
 * one. The presenter's client decides which links the web view follows.
 */
abstract class AbstractWebViewScreen<P : AbstractWebViewPresenter> : AbstractScreen<P, ViewBinding>() {

    /**
     * Last title read from a bundle; kept when a later bundle names a URL but no title.
     */
    protected var mWebViewTitle: String? = null

    /**
     * The cast holds because inflateLayoutAndGetBinding below returns a WebviewScreenBinding; a
     * subclass returning another binding would make it throw.
     */
    protected val mWebView: WebView
        get() = (binding as WebviewScreenBinding).webviewScreenMainWebview

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ViewBinding = WebviewScreenBinding.inflate(inflater)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
        presenter.getWebViewClient()?.let { mWebView.webViewClient = it }
        // Posted, so the first page loads after onCreate has finished.
        post { handle(savedInstanceState) }
    }

    override fun onNewConfig(config: Bundle?) {
        super.onNewConfig(config)
        handle(config)
    }

    /** Loads the page the bundle names, if it names one. */
    open fun handle(args: Bundle?) {
        val url = args?.getString(KEY_URL)
        // A null bundle, a missing URL or an empty URL leaves the current page and title as they
        // are.
        if (url.isNullOrEmpty()) return
        // args is non-null here, since a null bundle gives a null url and returns above.
        mWebViewTitle = args.getString(KEY_TITLE) ?: mWebViewTitle
        updateTitle()
        mWebView.loadUrl(url)
    }

    override fun onPresenterEvent(event: PresenterEvent) {}

    override fun onBackPressed(fromSystem: Boolean): Boolean {
        // Back first walks the web view's history; only with no history left does the screen
        // handle it.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
            return true
        }
        return super.onBackPressed(fromSystem)
    }

    override fun onDestroy(finishing: Boolean) {
        mWebView.stopLoading()
        super.onDestroy(finishing)
    }

    companion object {
        const val KEY_URL = "webview_url"
        const val KEY_TITLE = "webview_title"
    }
}
