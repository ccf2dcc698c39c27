/*
 * Map step for the disable-all push-to-talk channels menu action: it returns the descriptor from
 * each (signal, descriptor) pair.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.pushtotalk.PttChannelsUi
import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Same mapping as the other closure: drops the trigger signal and emits the menu descriptor.
 */
internal object ContactRootScreenDisableAllChannelsDescriptorMapper : Function<Pair<GenericSignal, PttChannelsUi.ToggleAllChannelsEnabledMenuItemDescriptor>, PttChannelsUi.ToggleAllChannelsEnabledMenuItemDescriptor> {
	/**
	 * Pair here is kotlin.Pair, so second is the descriptor; the signal's content is never read.
	 */
	override fun apply(p : Pair<GenericSignal, PttChannelsUi.ToggleAllChannelsEnabledMenuItemDescriptor>) = p.second
}
