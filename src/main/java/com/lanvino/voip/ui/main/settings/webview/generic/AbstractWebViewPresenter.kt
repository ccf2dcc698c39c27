package com.lanvino.voip.ui.main.settings.webview.generic

import android.webkit.WebViewClient
import com.lanvino.common.uiframework.presenters.AbstractPresenter

/**
 * Presenter of a web view screen: it decides which links the web view loads itself, through the
 * client it hands to the screen.
 */
abstract class AbstractWebViewPresenter : AbstractPresenter() {

    /** The client the screen's web view uses; null keeps the web view's default. */
    open fun getWebViewClient(): WebViewClient? = null
}
