/*
 * Announcements screen built on the generic web view screen with SsmWebViewPresenter. Each
 * onStart, after the base start runs, marks the announcement as read, so every return to the
 * screen repeats that call.
 */
package com.lanvino.voip.ui.main.settings.webview

import android.os.Bundle
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.settings.webview.generic.AbstractWebViewScreen

class SsmWebViewScreen : AbstractWebViewScreen<SsmWebViewPresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        presenter.markMessageAsRead();
    }

    override fun getTitle(): String = activity.getString(R.string.tAnnouncements)

    override fun getPresenterClass(): Class<out SsmWebViewPresenter?> = SsmWebViewPresenter::class.java

}
