/*
 * Shows the wizard's licence agreement step and sends the user's accept or decline choice through
 * the wizard flow. On creation it asks the presenter how to show the text: as raw HTML in a
 * JavaScript-enabled WebView, or in a scrolling text view as HTML or plain text. Declining goes to
 * PAGE_KILL, while accepting stores the agreement before going to PAGE_NEXT. The screen is
 * subscribed to presenter events from onStart until onStop.
 */
package com.lanvino.voip.ui.wizard.screens

import android.os.Bundle
import android.view.View
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList
import com.lanvino.voip.ui.wizard.presenters.EulaPresenter

class EulaScreen : AbstractPermissionScreen<EulaPresenter>() {

	override fun getPresenterClass() = EulaPresenter::class.java

	override fun getTitle() = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mCheckBox!!.visibility = View.GONE

		with (presenter) {
			if (requiresWebViewForEula()) {
				mScrollView!!.visibility = View.GONE
				mWebView!!.visibility = View.VISIBLE

				// The WebView path always loads the description as HTML, so it is rejected unless
				// the HTML setting is also on.
				if (!requiresHtmlEula())
					throw IllegalArgumentException("WebView EULA can be used only with HTML EULA setting enabled too")
				with (mWebView!!.settings) {
					javaScriptEnabled = true
				}
				mWebView!!.loadData(getDescription(), "text/html; charset=utf-8", "UTF-8");

			} else {
				mScrollView!!.visibility = View.VISIBLE
				mWebView!!.visibility = View.GONE

				if (requiresHtmlEula()) {
					AndroidUtils.setHtml(mDescription!!,	getDescription())
				} else {
					mDescription!!.text = getDescription()
				}
			}
		}

		mLeftButton?.onClick {
			// Each button disables the other before navigating, so a second tap can't start a
			// conflicting transition.
			mRightButton!!.isClickable = false
			coordinator.flow().goTo(EWizardScreenList.PAGE_KILL)
		}

		mRightButton?.onClick {
			mLeftButton!!.isClickable = false

			presenter.storeEula()
			coordinator.flow().goTo(EWizardScreenList.PAGE_NEXT)
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {}

	override fun onStart(args: Bundle?) {
		super.onStart(args)
		presenter.subscribe(this)
	}

	override fun onStop(finishing: Boolean) {
		super.onStop(finishing)
		presenter.unsubscribe(this)
	}
}
