/*
 * Map step for the enable-all push-to-talk channels menu action that turns each (signal,
 * descriptor) pair into its descriptor.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.pushtotalk.PttChannelsUi
import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Keeps only the menu descriptor from the pair and drops the signal, which serves only as a
 * trigger.
 */
internal object ContactRootScreenEnableAllChannelsDescriptorMapper : Function<Pair<GenericSignal, PttChannelsUi.ToggleAllChannelsEnabledMenuItemDescriptor>, PttChannelsUi.ToggleAllChannelsEnabledMenuItemDescriptor> {
	/**
	 * The second element is returned as is, so downstream receives the same descriptor instance
	 * that was paired upstream.
	 */
	override fun apply(p : Pair<GenericSignal, PttChannelsUi.ToggleAllChannelsEnabledMenuItemDescriptor>) = p.second
}
