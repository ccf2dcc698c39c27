/*
 * Serves three API routes: system information, system settings, and a request to bring the app to
 * the front. Each route lambda turns a Request into a Response made of a Header status and an
 * optional body. The information and settings routes need a request body, and settings also needs
 * a primary account. The bring-to-front route launches an activity only while the app is in the
 * background, and it picks the call screen when calls exist.
 */
package com.lanvino.common.briaapi.handlers.system

import android.content.Context
import android.content.Intent
import com.lanvino.common.briaapi.EventHandler
import com.lanvino.common.briaapi.core.Header
import com.lanvino.common.briaapi.core.Request
import com.lanvino.common.briaapi.core.Response
import com.lanvino.common.briaapi.core.Route
import com.lanvino.common.briaapi.handlers.HandlerBase
import com.lanvino.common.briaapi.handlers.system.dtos.CallType
import com.lanvino.common.briaapi.handlers.system.dtos.SystemInformationResponse
import com.lanvino.common.briaapi.handlers.system.dtos.SystemSettingsResponse
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.modules.android.BackgroundOrForegroundObservable
import com.lanvino.common.modules.android.BackgroundOrForegroundState
import com.lanvino.common.util.Utils

class SystemHandler(
		eventHandler: EventHandler,
		private val context: Context,
		private val accounts: IAccounts,
		private val backgroundOrForegroundObservable: BackgroundOrForegroundObservable,
		private val phoneController: PhoneController
	): HandlerBase(eventHandler) {

	/**
	 * The bringToFront route ignores the request, so it succeeds with or without a body.
	 */
	override val routes = mutableListOf(
			Route("/status/systemInformation") { systemInformation(it) },
			Route("/status/systemSettings") { systemSettings(it) },
			Route("/bringToFront") { bringToFront() }
	)

	private fun systemInformation(request: Request): Response {
		// The body is never read; only whether it is present is checked.
		return if (request.body == null) {
			Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)
		} else {
			Response(
					Header(status = Header.StatusCode.OK_200),
					Response.Body(
							SystemInformationResponse(
									Utils.Build.getLongVendorName(context),
									"${Utils.Build.getProjectName(context)} ${Utils.Build.getVersion(context).first()}",
									Utils.Build.getVersion(context),
									Utils.Build.getRevision(context)
							)
					)
			)
		}
	}

	private fun systemSettings(request: Request): Response {
		return if (request.body == null) {
			Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)
		} else {
			// Without a primary account there is no setting to report, so this case also answers
			// 400.
			val primaryAccountState = accounts.primaryAccount
			if (primaryAccountState == null) {
				Response(Header(status = Header.StatusCode.BAD_REQUEST_400), null)
			} else {
				Response(
						Header(status = Header.StatusCode.OK_200),
						Response.Body(
								SystemSettingsResponse(
										primaryAccountState.getBool(EAccountSetting.AlwaysOfferVideo)
												.switcherBoolToCallType(),
										true
								)
						)
				)
			}
		}
	}

	/**
	 * Reports the AlwaysOfferVideo boolean as the preferred call type for settings, with true
	 * meaning video.
	 */
	private fun Boolean.switcherBoolToCallType(): CallType {
		return when (this) {
			true -> CallType.video
			false -> CallType.audio
		}
	}

	private fun bringToFront(): Response {
		if (backgroundOrForegroundObservable.currentState == BackgroundOrForegroundState.Background) {
			// With at least one call, the call activity opens with the active-call action; with
			// none, the main activity opens.
			if (phoneController.getCallCount() > 0) {
				val intent = Intent(context.applicationContext, ModuleClassFinder.getInstance().callActivityClass).apply {
					action = "com.lanvino.voip.action.ACTIVE_CALL"
					// NEW_TASK is required because startActivity is called from a Context that may
					// not be an Activity.
					flags = Intent.FLAG_ACTIVITY_NEW_TASK
				}
				context.startActivity(intent)
			} else {
				val intent = Intent(context.applicationContext, ModuleClassFinder.getInstance().mainActivityClass).apply {
					flags = Intent.FLAG_ACTIVITY_NEW_TASK
				}
				context.startActivity(intent)
			}
		}

		// The reply is 200 with no body whether or not an activity was launched, including in the
		// foreground.
		return Response(
				Header(status = Header.StatusCode.OK_200),
				null
		)
	}
}
