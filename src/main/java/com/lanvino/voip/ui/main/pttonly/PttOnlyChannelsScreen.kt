/*
 * Runs the push-to-talk-only channel screen. It hands the channel list to a ContactListPtt, which
 * is built in onCreate and started in onStart with the screen's start/stop disposables, so its
 * subscriptions share the screen's lifetime. While the screen is started, mute changes invalidate
 * the menu, and updateMenuItems then removes items according to the presenter and the settings.
 * The enable-all and disable-all channel items get their descriptors applied again on each
 * emission. Menu clicks navigate through the coordinator, open dialogs through showDialog and
 * createDialog, unmute, exit or log out.
 */
package com.lanvino.voip.ui.main.pttonly

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import com.lanvino.common.BriaApplication
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttChannelsUi
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.uiframework.activities.Orion
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.LogoutByUserAction
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.databinding.PttOnlyChannelsBinding
import com.lanvino.voip.ui.main.contacts.ContactListPtt
import com.lanvino.voip.ui.main.misc.EMainScreenList
import com.lanvino.voip.ui.main.misc.EPhoneActivityList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo

class PttOnlyChannelsScreen : AbstractScreen<PttOnlyChannelsPresenter, PttOnlyChannelsBinding>() {

	/**
	 * Assigned in onCreate; onStart depends on it being set already.
	 */
	private lateinit var mContactListPtt: ContactListPtt

	private val pttChannelsUi: PttChannelsUi get() = BriaGraph.pttChannelsUi
	/**
	 * PTT_MUTE and AUDIO_CHOOSER_DIALOG are dialog ids that showDialog passes to createDialog, so
	 * the two values must stay distinct.
	 */
	private val PTT_MUTE: Int = 1
	private val AUDIO_CHOOSER_DIALOG: Int = 2

	override fun getPresenterClass(): Class<PttOnlyChannelsPresenter> {
		return PttOnlyChannelsPresenter::class.java
	}

	override fun getTitle(): String {
		return getString(R.string.tPushToTalk)
	}

	override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PttOnlyChannelsBinding =
			PttOnlyChannelsBinding.inflate(inflater)

	override fun getMenuId(): Int = R.menu.ptt_only_menu

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		// The lambdas send popup requests, channel opens (through the presenter) and toast
		// messages from the list back to this screen.
		mContactListPtt = ContactListPtt(
				BriaGraph::getString,
				activity,
				this::showPopupMenu,
				{ presenter.openPttChannel(it) },
				{ s -> toastLong(s) },
				BriaGraph.permissionChecker,
				BriaGraph.pushToTalk,
				BriaGraph.pttService,
				BriaGraph.pttChannels,
				BriaGraph.pttChannelsUi,
				BriaGraph.ainaAdapter,
				BriaGraph.pttMute
		)
		mContactListPtt.onCreate(mLayout)
	}

	override fun onStart(bundle: Bundle?) {
		super.onStart(bundle)

		mContactListPtt.onStart(mStartStopDisposables)

		BriaGraph.pttMute.isMutedObservable()
				.observeOn(AndroidSchedulers.mainThread()) // The menu is touched, so deliver on the main thread.
				.subscribe(
						{ invalidateMenu() },
						{ CrashInDebug.with("PttOnlyChannelsScreen", it) }
				).addTo(mStartStopDisposables)

		// combineLatest with menuUpdateFlowable re-applies the latest descriptor whenever the menu
		// updates, not only when the descriptor changes. findItem returning null just skips the
		// update.
		subscribeOnStart(
				Flowables.combineLatest(menuUpdateFlowable, pttChannelsUi.enableAllChannelsMenuItem).map { it.second },
				mStartStopDisposables
		) { descriptor ->
			mToolbar.menu.findItem(R.id.mi_contact_list_ptt_enable_all_channels)?.let { menuItem ->
				descriptor.applyTo(menuItem)
			}
		}

		subscribeOnStart(
				Flowables.combineLatest(menuUpdateFlowable, pttChannelsUi.disableAllChannelsMenuItem).map { it.second },
				mStartStopDisposables
		) { descriptor ->
			mToolbar.menu.findItem(R.id.mi_contact_list_ptt_disable_all_channels)?.let { menuItem ->
				descriptor.applyTo(menuItem)
			}
		}
	}

	override fun updateMenuItems(menu: Menu, updateKey: String?) {
		super.updateMenuItems(menu, updateKey)
		// If muting is not allowed, both items are removed. Otherwise exactly one remains: unmute
		// when muted, mute when not.
		if (!presenter.isMuteAllowed()) {
			menu.removeItem(R.id.mi_ptt_only_mute_ptt)
			menu.removeItem(R.id.mi_ptt_only_unmute_ptt)
		} else if (presenter.isPttMuted()) {
			menu.removeItem(R.id.mi_ptt_only_mute_ptt)
		} else {
			menu.removeItem(R.id.mi_ptt_only_unmute_ptt)
		}
		// Help stays only when the feature is on and the help URL is non-empty.
		if (BriaGraph.settings.getBool(ESetting.FeatureWebHelp)) {
			val helpURL = Utils.getHelpUrl(activity, BriaGraph.settings)
			if (helpURL.isEmpty()) {
				menu.removeItem(R.id.mi_ptt_only_help)
			}
		} else {
			menu.removeItem(R.id.mi_ptt_only_help)
		}
		// The help-desk item needs both the RemoteDebug feature and a non-empty RemoteDebugUrl.
		if (!BriaGraph.settings.getBool(ESetting.FeatureRemoteDebug)
			|| TextUtils.isEmpty(BriaGraph.settings.getStr(ESetting.RemoteDebugUrl))) {
			menu.removeItem(R.id.mi_ptt_only_hda)
		}
	}


	override fun onMenuItemClick(menuItem: MenuItem): Boolean {
		when (menuItem.itemId) {
			// The shutdown call is wrapped in post rather than run directly inside the click
			// handler.
			R.id.mi_ptt_only_exit -> post {
				(activity.applicationContext as BriaApplication).die()
			}
			R.id.mi_ptt_only_logout -> {
				LogoutByUserAction.note()
				logOut()
			}
			R.id.mi_ptt_only_help -> {
				// The URL is read again at click time, and an empty URL makes the click do
				// nothing.
				val url = Utils.getHelpUrl(activity, BriaGraph.settings)
				if (!TextUtils.isEmpty(url)) {
					val bundle = Bundle()
					bundle.putString("webview_url", url)
					bundle.putString("webview_title", getString(R.string.tHelp))
					// WEBVIEW is a shared enum entry, so the parent set here stays in place for
					// later uses of WEBVIEW.
					EMainScreenList.WEBVIEW.parent = EMainScreenList.PTT_ONLY_CHANNELS
					coordinator.flow(bundle).goTo(EMainScreenList.WEBVIEW)
				}
			}
			R.id.mi_ptt_settings -> coordinator.flow().goTo(EMainScreenList.PTT_ONLY_PREFERENCE)
			R.id.mi_ptt_only_advance_settings -> coordinator.flow().goTo(EMainScreenList.PTT_ONLY_ADVANCED_SETTINGS_SCREEN)
			R.id.mi_ptt_only_about -> coordinator.flow().goTo(EMainScreenList.PTT_ONLY_ABOUT_SCREEN)
			R.id.mi_ptt_only_mute_ptt -> showDialog(PTT_MUTE)
			R.id.mi_ptt_only_unmute_ptt -> BriaGraph.pttMute.unmute()
			R.id.mi_ptt_only_hda -> coordinator.flow().goTo(EMainScreenList.PTT_ONLY_HELP_DESK)
			R.id.mi_ptt_only_audio_options -> showDialog(AUDIO_CHOOSER_DIALOG)
		}
		// Every item, handled here or not, is also passed to super, and super's result is
		// returned.
		return super.onMenuItemClick(menuItem)
	}

	override fun createDialog(which: Int, data: Bundle?): Dialog? {
		if (which == PTT_MUTE) {
			// Both dialogs wrap a screen in a ScreenHolderDialog with the same style and pass the
			// caller's bundle through. Unknown ids go to super.
			return ScreenHolderDialog.builder(activity)
					.screen(EMainScreenList.PTT_MUTE_OPTIONS)
					.style(8)
					.bundle(data)
					.build()
		} else if (which == AUDIO_CHOOSER_DIALOG) {
			return ScreenHolderDialog.builder(activity)
					.screen(EMainScreenList.PTT_AUDIO_DEVICE_CHOICE)
					.style(8)
					.bundle(data)
					.build()
		} else {
			return super.createDialog(which, data)
		}
	}

	override fun onPresenterEvent(event: PresenterEvent) {

	}

	private fun logOut() {
		// The password is cleared and committed before provisioning logout, and only when that
		// setting is on.
		if (BriaGraph.settings.getBool(ESetting.FeatureClearPasswordOnProvLogout)) {
			val transaction = BriaGraph.settings.startTransaction()
			transaction.set(ESetting.ProvisioningPassword, "")
			transaction.commitUpdates()
		}
		BriaGraph.provisioning.logOut()
		val i = Bundle()
		// The AVOID_WIZARD flag is passed in the bundle to the login activity.
		i.putBoolean("AVOID_WIZARD", true)
		Orion.get().showActivity(activity, EPhoneActivityList.LOGIN, i)
	}

}
