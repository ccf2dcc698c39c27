/*
 * Shows a configured web page, or an error panel with a retry button when there is no network or
 * loading fails. handle reads the title, URL and optional credentials from the bundle, then checks
 * connectivity before asking the presenter to load; the retry button repeats that check and load.
 * The screen's WebViewClient turns load errors into the error panel and passes navigation
 * decisions to the presenter. The presenter's CPCTEL_URL and VCCS_URL events are relaunched here
 * as ACTION_VIEW intents to MainActivity.
 */
package com.lanvino.voip.ui.main.settings.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.widget.LinearLayoutCompat
import com.lanvino.common.databinding.WebviewScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.MainActivity
import com.lanvino.voip.ui.main.settings.webview.generic.AbstractWebViewScreen

class WebViewScreen : AbstractWebViewScreen<WebViewPresenter>() {

    private val TAG = "WebViewScreen"

    /**
     * These getters resolve on each access, so they always read the current binding, cast to
     * WebviewScreenBinding.
     */
    private val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver

    private val noInternetConnectionView: LinearLayoutCompat
        get() = (binding as WebviewScreenBinding).noInternetConnectionView

    private val webView: WebView
        get() = (binding as WebviewScreenBinding).webviewScreenMainWebview

    private val retryButton: Button
        get() = (binding as WebviewScreenBinding).retryButton

    /**
     * Kept from handle so that a retry reloads the same link with the same credentials.
     */
    var url: String? = null
    var username: String? = null
    var password: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The screen itself handles the retry click in onClick.
        retryButton.setOnClickListener(this)

        val mWebViewSettings = mWebView.settings

        mWebViewSettings.builtInZoomControls = true

        // setWebViewClient replaces any earlier client; this one shows the error panel and leaves
        // URL decisions to the presenter.
        mWebView.setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                Log.d(TAG, "WebView error. Code: $errorCode Desc: $description")
                // The numeric error code is placed in the generic message, which sets the panel
                // apart from the no-network case.
                val desc = activity.resources
                    .getString(R.string.tGenericWebViewError, errorCode.toString())
                switchToNoInternetConnectionView(desc)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return presenter.shouldOverrideUrl(view, url)
            }
        })
    }

    override fun handle(args: Bundle?) {
        if (args != null) {
            mWebViewTitle = args.getString("webview_title")
            url = args.getString("webview_url")
            username = args.getString("webview_username")
            password = args.getString("webview_password")
            updateTitle()

            // The network is checked first; without one, nothing loads and the panel shows the
            // no-connection text.
            val networkEvent = networkStateReceiver.getActiveNetworkEvent()
            if (networkEvent.hasNetwork) {
                switchToWebView()
                presenter.loadLink(mWebView, url, username, password)
            } else {
                val desc = activity.resources
                    .getString(R.string.tNoInternetConnection)
                switchToNoInternetConnectionView(desc)
            }
        }
    }

    override fun getPresenterClass() = WebViewPresenter::class.java

    override fun getTitle(): String {
        val mTitle = mWebViewTitle
        // Falls back to the default title when webview_title was absent or empty.
        return if (!mTitle.isNullOrEmpty()) {
            mTitle
        } else getString(R.string.tWebViewTitle)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        if ((event.type === WebViewPresenter.Events.CPCTEL_URL) || (event.type === WebViewPresenter.Events.VCCS_URL)) {
            // event.data carries the URL string. MainActivity is targeted explicitly, so the dial
            // or collaboration link is handled inside the app.
            val data = Uri.parse(event.data.toString())
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(data)
            intent.setClass(activity, MainActivity::class.java)
            activity.startActivity(intent)
        } else {
            super.onPresenterEvent(event)
        }
    }

    override fun onClick(v: View) {
        // Retry reloads only when a network is available; otherwise the panel stays as it is.
        if ((v === retryButton) && networkStateReceiver.getActiveNetworkEvent().hasNetwork) {
            switchToWebView()
            presenter.loadLink(mWebView, url, username, password)
        }
        // The base class still receives every click, including retry.
        super.onClick(v)
    }

    private fun switchToWebView() {
        webView.visibility = View.VISIBLE
        // INVISIBLE, unlike GONE, keeps each view's layout space while the other is shown.
        noInternetConnectionView.visibility = View.INVISIBLE
    }

    private fun switchToNoInternetConnectionView(desc: String) {
        webView.visibility = View.INVISIBLE
        val webViewErrorDesc = (binding as WebviewScreenBinding).webViewErrorDesc
        webViewErrorDesc.text = desc
        noInternetConnectionView.visibility = View.VISIBLE
    }
}
