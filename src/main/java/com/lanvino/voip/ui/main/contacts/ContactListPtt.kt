/*
 * Builds the push-to-talk section of the contacts screen: it binds the section's views, wires the
 * default-channel tile's tap and long-press, and keeps every banner, label and list in step with
 * the PTT streams. onCreate must run first, because it looks up the lateinit views that onStart's
 * subscribers write to. onStart combines the enabled flags, the channel lists, the default
 * channel, mute state and overlay permission into visibility changes on the main thread. It adds
 * each subscription to the caller's start/stop composite, so the owner controls how long they
 * live. The two channel adapters get the same composite through their own onStart.
 */
package com.lanvino.voip.ui.main.contacts

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.permission.showManageOverlayPermissionActivity
import com.lanvino.common.permission.showLocationSourceSettings
import com.lanvino.common.pushtotalk.PttChannel
import com.lanvino.common.pushtotalk.PttChannels
import com.lanvino.common.pushtotalk.PttChannelsUi
import com.lanvino.common.pushtotalk.PttConnectionStatus
import com.lanvino.common.pushtotalk.PttMute
import com.lanvino.common.pushtotalk.PttService
import com.lanvino.common.pushtotalk.PushToTalk
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter
import com.lanvino.common.rx.subscribeOnStart
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.onLongClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uireusable.onMenuItemClickWithCatch
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The function parameters let the screen that owns this class supply strings, toasts, popup
 * display and channel navigation, so this class never reaches into that screen directly.
 */
class ContactListPtt(
		private val getString: (id: Int) -> String,
		private val activity: AbstractActivity,
		private val showPopupMenu: (PopupMenu) -> Unit,
		private val openUIForChannel: (channel: PttChannel) -> Unit,
		private val toast: (String) -> Unit,
		private val permissionChecker: PermissionChecker,
		private val pushToTalk: PushToTalk,
		private val pttService: PttService,
		private val pttChannels: PttChannels,
		private val pttChannelsUi: PttChannelsUi,
		private val ainaPttVoiceResponderAdapter: AinaPttVoiceResponderAdapter,
		private val pttMute: PttMute
) {
	/**
	 * The all-channels grid gets the popup callback so its tiles can show menus; the pinned row
	 * does not take one.
	 */
	private val allChannelsAdapter = PttAllChannelsAdapter(showPopupMenu, openUIForChannel, toast, pttChannels)
	private val pinChannelsAdapter = PttPinnedChannelsAdapter(openUIForChannel, toast, pttChannels)

	/**
	 * Owns the connection-status image; it is bound in onCreate and subscribed in onStart, in that
	 * order.
	 */
	private val pttConnectionStatus = PttConnectionStatus(getString, pushToTalk, pttService)

	/**
	 * Every view below is assigned only in onCreate; calling onStart or a click handler before it
	 * throws UninitializedPropertyAccessException.
	 */
	private lateinit var allChannelsDisabled: View
	private lateinit var noChannelsAreAvailable: View
	private lateinit var btnMissingPermission: View
	private lateinit var btnLocationServicesNotRunning: View
	private lateinit var pttIsMuted: View
	private lateinit var defaultChannel: View
	private lateinit var defaultChannelDefined: View
	private lateinit var recyclerPinnedChannels: RecyclerView
	private lateinit var recyclerAllChannels: RecyclerView
	private lateinit var defaultChannelLabel: TextView
	private lateinit var defaultChannelId: TextView
	private lateinit var pttConnectionStatusText: TextView
	private lateinit var pinnedChannelLabel: TextView
	private lateinit var tapToSetDefaultChannelNote : TextView

	fun onCreate(pttContainer: View) {
		pttConnectionStatusText = pttContainer.findViewById(R.id.ptt_channels_connection_status)
		pttConnectionStatus.onCreate(pttContainer.findViewById(R.id.ptt_connection_status_image))

		btnMissingPermission = pttContainer.findViewById(R.id.ptt_channels_missing_permission)
		btnMissingPermission.onClick {
			// The number is a request code passed through to the overlay-permission screen helper.
			activity.showManageOverlayPermissionActivity(5)
		}

		btnLocationServicesNotRunning = pttContainer.findViewById(R.id.ptt_channels_location_services_not_running)
		btnLocationServicesNotRunning.onClick {
			activity.showLocationSourceSettings(18)
		}

		pttIsMuted = pttContainer.findViewById(R.id.ptt_is_muted)

		noChannelsAreAvailable = pttContainer.findViewById(R.id.ptt_channels_no_channels_available)
		allChannelsDisabled = pttContainer.findViewById(R.id.ptt_channels_all_channels_disabled)

		defaultChannel = pttContainer.findViewById(R.id.ptt_channels_default_channel)
		defaultChannelDefined = defaultChannel.findViewById(R.id.ptt_default_channel_defined)
		// This tile only responds to the current default channel; both handlers look it up again
		// at click time instead of caching it.
		defaultChannelDefined.onClick {handleDefaultChannelClicked()}
		defaultChannelDefined.onLongClick {handleDefaultChannelLongClicked()}
		defaultChannelId = defaultChannelDefined.findViewById(R.id.ptt_channel_id)
		defaultChannelLabel = defaultChannelDefined.findViewById(R.id.ptt_channel_label)
		tapToSetDefaultChannelNote = defaultChannel.findViewById(R.id.ptt_tap_to_set_default)

		recyclerPinnedChannels = pttContainer.findViewById(R.id.ptt_channels_pinned_channels)
		recyclerAllChannels = pttContainer.findViewById(R.id.ptt_channels_all_channels)
		pinnedChannelLabel = pttContainer.findViewById(R.id.ptt_channels_pinned_label)


		recyclerPinnedChannels.adapter = pinChannelsAdapter

		recyclerAllChannels.adapter = allChannelsAdapter
		// Two columns with 16dp spacing converted to pixels for this context's density; spanCount
		// here must match the grid's column count or the offsets land in the wrong columns.
		recyclerAllChannels.addItemDecoration(GridSpacingItemDecoration(2, AndroidUtils.convertDpsToPixels(pttContainer.context, 16).toInt()))

		// Sets a first state before any stream emits; onStart later replaces it with a value that
		// also requires call heads to be allowed.
		btnMissingPermission.setVisible(!permissionChecker.specialPermissions.canDrawOverlays())
	}

	private val TAG: String = "ContactListPtt"

	private fun handleDefaultChannelClicked() {
		// The not-null assertion relies on onStart showing this tile only when the default channel
		// has a value.
		var channel = pttChannels.getDefaultChannel()!!

		// A disabled default channel still shows as a tile (with the disabled colour), so a tap
		// only explains that instead of opening it.
		if (!channel.enabled) {
			val disabledLabel = activity.getString(R.string.tPttChannelIsDisabled)
			toast(disabledLabel)
			Log.d(TAG, "Tapped on disabled channel.")
			return
		}

		openUIForChannel(channel)
	}

	/**
	 * Returns true so the long-press is consumed and does not also fire the tap handler.
	 */
	private fun handleDefaultChannelLongClicked(): Boolean {
		val ctx = defaultChannelDefined.context

		val popupMenu = PopupMenu(ctx, defaultChannelDefined)
		popupMenu.inflate(R.menu.ptt_default_channel_menu)

		val menu = popupMenu.menu
		val defaultChannel = pttChannels.getDefaultChannel()!!

		// Exactly one of the two items is shown, picked from the channel's current enabled flag,
		// so the shared toggle below always moves it to the state the menu item offers.
		val disable = menu.findItem(R.id.ptt_enable_channel)
		val enable = menu.findItem(R.id.ptt_disable_channel)
		disable.isVisible = !defaultChannel.enabled
		enable.isVisible = defaultChannel.enabled

		popupMenu.onMenuItemClickWithCatch{
			when (it.itemId) {
				// Both menu items call the same toggle; which one the user could see decides the
				// direction.
				R.id.ptt_disable_channel -> pttChannels.toggleEnabledState(defaultChannel)
				R.id.ptt_enable_channel -> pttChannels.toggleEnabledState(defaultChannel)
				R.id.ptt_remove_default -> pttChannels.removeDefaultChannel()
			}
		}

		// The popup is handed to the owner to show, not shown here.
		showPopupMenu(popupMenu)
		return true
	}

	fun onStart(startStopDisposables: CompositeDisposable) {
		// debounce keeps only the last status of any burst that arrives less than 20 ms apart, so
		// quick status flips produce one accessibility update.
		val connectionStatusTextFlowable : Flowable<String> = pttService.serviceStatusFlowable
				.debounce(20, TimeUnit.MILLISECONDS, Schedulers.computation())
				.observeOn(Schedulers.computation())
				.map {
					// Builds the content description as the connection-status prefix followed by
					// the localized status text.
					val statusText = getString(it.status.stringRes)
					val contentDescription = "${getString(R.string.tPttConnectionStatus)} $statusText"
					contentDescription
				}

		connectionStatusTextFlowable.subscribeOnStart(startStopDisposables) {pttConnectionStatusText.contentDescription = it}

		pttConnectionStatus.onStart(startStopDisposables)

		val enabledBool1 = pushToTalk.areChannelsEnabledObservable
		val allChannelsObservable = pttChannels.getAllChannelsObservable()
		// The "no channels" panel is visible only when channels are enabled and the list is empty:
		// enabled and [] gives visible, disabled and [] gives hidden.
		Observables.combineLatest(enabledBool1, allChannelsObservable) {
			b: Boolean, channels: List<PttChannel> ->
			channels.isEmpty() && b
		}.observeOn(AndroidSchedulers.mainThread()).subscribe ( {noChannelsAreAvailable.setVisible(it)}, { Log.e(TAG, it.toString()) }).addTo(startStopDisposables)

		pttChannelsUi.allChannelsDisabledInfoPanelVisible.subscribeOnStart(startStopDisposables) {allChannelsDisabled.setVisible(it)}

		val enabledBool2 = pushToTalk.isEnabledObservable()
		val microphoneIsOffObservable = pttMute.isMutedObservable()

		// The muted banner requires PTT to be enabled as well, so a muted but disabled PTT shows
		// nothing.
		Observables.combineLatest(enabledBool2, microphoneIsOffObservable) { b1: Boolean, b2: Boolean -> b1 && b2 }
				.observeOn(AndroidSchedulers.mainThread()).subscribe ({pttIsMuted.setVisible(it)}, { Log.e(TAG, it.toString()) }).addTo(startStopDisposables)

		getBtnMissingPermissionIsVisible()
				.subscribeOnStart(startStopDisposables) {
					Log.d(TAG, "btnMissingPermissionIsVisible: $it")
					btnMissingPermission.setVisible(it)
				}

		// Read once per onStart and not observed, so it changes only on the next start.
		btnLocationServicesNotRunning.setVisible(ainaPttVoiceResponderAdapter.deviceIsPaired() && ainaPttVoiceResponderAdapter.getImplementationNeedsLocationPermissions() && !permissionChecker.specialPermissions.locationServicesEnabled)

		Observables.combineLatest(pushToTalk.areChannelsEnabledObservable, pttChannels.getDefaultChannelObservable(), pttChannels.getAllChannelsObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					// The three values arrive as a Triple in the order they were passed to
					// combineLatest.
					val (channelsAreEnabled, defaultChannel, allChannels) = it
					// Branch order matters: disabled channels and an empty list hide both the tile
					// and the hint before the default channel is checked, so the hint shows only
					// when channels exist but no default is set.
					when {
						channelsAreEnabled == false -> {
							defaultChannelDefined.visibility = View.GONE
							tapToSetDefaultChannelNote.visibility = View.GONE
						}
						allChannels.isEmpty() -> {
							defaultChannelDefined.visibility = View.GONE
							tapToSetDefaultChannelNote.visibility = View.GONE
						}
						defaultChannel.hasValue == false -> {
							defaultChannelDefined.visibility = View.GONE
							tapToSetDefaultChannelNote.visibility = View.VISIBLE
						}
						else -> {
							tapToSetDefaultChannelNote.visibility = View.GONE
							defaultChannelDefined.visibility = View.VISIBLE

							// Only reached when the default channel has a value, so reading value
							// here is covered by the branch above.
							val channel: PttChannel = defaultChannel.value
							defaultChannelId.text = channel.name
							// A disabled default channel stays on screen and is marked by the
							// disabled tile colour instead.
							defaultChannelDefined.setBackgroundColor(ContextCompat.getColor(defaultChannelDefined.context,
									if (channel.enabled)
										R.color.ptt_channel_default_background
									else
										R.color.ptt_tile_background_disabled
							))
						}
					}
				}, { Log.e(TAG, it.toString()) }).addTo(startStopDisposables)

		Observables.combineLatest(pushToTalk.areChannelsEnabledObservable, pttChannels.getPinnedChannelsObservable())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
							// The pinned label and row move together: both hidden when channels
							// are disabled or nothing is pinned.
							if(!it.first){
								pinnedChannelLabel.visibility = View.GONE
								recyclerPinnedChannels.visibility = View.GONE
							}else{
								pinnedChannelLabel.visibility = if(it.second.isNotEmpty()) View.VISIBLE else View.GONE
								recyclerPinnedChannels.visibility = if(it.second.isNotEmpty()) View.VISIBLE else View.GONE
							}
						}, { Log.e(TAG, it.toString()) }).addTo(startStopDisposables)

		// Only the grid's visibility is handled here; the empty case shows the "no channels" panel
		// wired above instead.
		Observables.combineLatest(pushToTalk.areChannelsEnabledObservable, pttChannels.getAllChannelsObservable()).observeOn(AndroidSchedulers.mainThread()).subscribe({
					if(!it.first){
						recyclerAllChannels.visibility = View.GONE
					}else{
						recyclerAllChannels.visibility = if(it.second.isNotEmpty()) View.VISIBLE else View.GONE
					}
				}, { Log.e(TAG, it.toString()) }).addTo(startStopDisposables)


		// Adapters subscribe last, after the section visibility streams are in place.
		allChannelsAdapter.onStart(startStopDisposables)
		pinChannelsAdapter.onStart(startStopDisposables)
	}

	// Re-checks the overlay permission every second, since its change is not observable
	private fun getBtnMissingPermissionIsVisible(): Flowable<Boolean> =
			Flowables.combineLatest(
					Flowable.interval(1, TimeUnit.SECONDS, Schedulers.computation())
							.onBackpressureLatest(),
					pushToTalk.pttCallHeadsAllowedFlowable)
					.map { (_, callHeadsAllowed) -> callHeadsAllowed && !permissionChecker.specialPermissions.canDrawOverlays() }
					.distinctUntilChanged()
					.doOnNext { Log.d(TAG, "btnMissingPermissionIsVisible: $it") }

	/**
	 * Adds equal gaps between columns and between rows, with no outer gap at the left, right or
	 * top edge.
	 */
	private class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {

		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			val position = parent.getChildAdapterPosition(view) // item position

			// Worked example with spanCount 2 and spacing 32: position 0 is column 0, position 3
			// is column 1.
			val column = position % spanCount // item column

			// Column 0 gets left 0 and right 32 - 32/2 = 16; column 1 gets left 16 and right 32 -
			// 64/2 = 0, so the gap between them is 32 and both edges are 0.
			outRect.left = spacing * column / spanCount
			outRect.right = spacing - (column + 1) * spacing / spanCount

			// Items in the first row get no top offset, so the grid starts flush with the top;
			// every later row is pushed down by spacing.
			if (position >= spanCount) {
				outRect.top = spacing // item top
			}
		}
	}
}

//_______________________________________________________________________________________________
private const val TAG = "ContactListPtt"
