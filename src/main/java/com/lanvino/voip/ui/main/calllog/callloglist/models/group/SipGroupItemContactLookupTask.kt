/*
 * Keeps one number, fixed at construction, and runs BriaGraph's number-only lookup each time it is
 * called. Nothing is cached, so every call looks the number up again, and the result may be null.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.modules.BriaGraph

import java.util.concurrent.Callable

/**
 * Looks up the contact for one number when called, so the lookup can run off the calling thread.
 */
internal class SipGroupItemContactLookupTask(
	private val contactNumber: String
) : Callable<FindContactResult> {

	override fun call(): FindContactResult? =
		BriaGraph.findContactByNumber(contactNumber)
}
