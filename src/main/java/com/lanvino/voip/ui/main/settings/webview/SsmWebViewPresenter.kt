/*
 * Presenter for a web view that shows announcements. Its client never lets a page navigate inside
 * the WebView: it sends http and https links to an external viewer through ACTION_VIEW and drops
 * every other scheme. markMessageAsRead flags the announcement as read in the shared
 * SsmController.
 */
package com.lanvino.voip.ui.main.settings.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanvino.common.controller.ssm.SsmController
import com.lanvino.common.modules.BriaGraph
import com.lanvino.voip.ui.main.settings.webview.generic.AbstractWebViewPresenter

class SsmWebViewPresenter : AbstractWebViewPresenter() {

    var mWebViewClient: WebViewClient = object : AbstractCpcWebViewClient() {
        // Opens http(s) links in an external viewer instead of the internal WebView.
        override fun shouldOverrideUrlLoading(view: WebView, urlNewString: String): Boolean {
            if (urlNewString.startsWith("http")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString))
                view.context.startActivity(intent)
                return true
            } else {
                // In case of unsupported URL (file://, sip, tel, cpc and others)
                // do not load URL in internal WebView
                return true
            }
        }
    }

    override fun getWebViewClient(): WebViewClient? {
        return mWebViewClient
    }

    /**
     * Looked up from BriaGraph on every call instead of being cached.
     */
    private fun getSsmController(): SsmController {
        return BriaGraph.ssmController
    }

    // Marks the announcement as read.
    fun markMessageAsRead() {
        getSsmController().setAnnouncementRead(true)
    }
}
