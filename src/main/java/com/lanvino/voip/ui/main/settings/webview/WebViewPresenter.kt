/*
 * Presenter for the general web view. It sorts navigation URLs, sending dial links and
 * collaboration-scheme links to the screen as presenter events instead of loading them. It loads
 * the initial link either as a plain GET or as a form POST carrying encoded credentials.
 * shouldOverrideUrl is public, so the screen's own client can reuse the same decision.
 */
package com.lanvino.voip.ui.main.settings.webview

import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.settings.webview.generic.AbstractWebViewPresenter
import java.net.URLEncoder

class WebViewPresenter : AbstractWebViewPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        CPCTEL_URL, VCCS_URL
    }


    var mWebViewClient: WebViewClient = object : AbstractCpcWebViewClient() {
        // Delegates URL handling to shouldOverrideUrl.
        override fun shouldOverrideUrlLoading(view: WebView, urlNewString: String): Boolean {
            return shouldOverrideUrl(view, urlNewString)
        }
    }

    /**
     * Returns true when an event has taken over the URL, and false to let the WebView load it; a
     * null URL loads normally.
     */
    fun shouldOverrideUrl(view: WebView, urlNewString: String?): Boolean {
        if (urlNewString == null) {
            return false
        }

        // Dial URLs (cpctel, sip, tel) are handed over to the screen.
        if (urlNewString.startsWith("cpctel") || urlNewString.startsWith("sip") || urlNewString.startsWith(
                "tel"
            )
        ) {
            // Matching is by prefix only, so any URL that begins with these letters, such as
            // "sips:", is sent as CPCTEL_URL.
            firePresenterEvent(Events.CPCTEL_URL, urlNewString)
            return true
        } else {
            // Read from resources on each call; the null check below covers a missing scheme.
            val configurationClete = getString(R.string.collaboration_scheme)
            // If VCCS scheme is enabled, check if URL has this scheme and handle it accordingly
            if (configurationClete != null && urlNewString.startsWith(configurationClete)) {
                firePresenterEvent(Events.VCCS_URL, urlNewString)
                return true
            } else {
                return false
            }
        }
    }

    override fun getWebViewClient(): WebViewClient? {
        return mWebViewClient
    }

    fun loadLink(webView: WebView, webViewUrl: String?, username: String?, password: String?) {
        // A null or empty URL does nothing and leaves the WebView as it was.
        if ((webViewUrl != null) && !webViewUrl.isEmpty()) {
            var webViewUrlAppended = webViewUrl
            if (!webViewUrl.startsWith("http://") && !webViewUrl.startsWith(
                    "https://"
                )
            ) {
                webViewUrlAppended = "http://$webViewUrl"
            }
            if (TextUtils.isEmpty(username)) {
                webView.loadUrl(webViewUrlAppended)
            } else {
                val encodedUsername = URLEncoder.encode(username.toString(), "UTF-8")
                val encodedPassword = URLEncoder.encode(password.toString(), "UTF-8")
                // URL encoding stops an & or = inside a credential from splitting the form fields;
                // for example, "a&b" becomes "a%26b".
                val postData = "username=$encodedUsername&password=$encodedPassword"
                webView.postUrl(webViewUrlAppended, postData.toByteArray())
            }
        }
    }

}
