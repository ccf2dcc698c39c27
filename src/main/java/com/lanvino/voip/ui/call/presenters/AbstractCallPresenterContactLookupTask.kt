/*
 * Runs a contact lookup for one call each time it is invoked, using the call's search data as the
 * number. As a Callable, it can be scheduled on another thread.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.modules.BriaGraph
import java.util.concurrent.Callable

class AbstractCallPresenterContactLookupTask(private val call: CallInfo) : Callable<FindContactResult> {

	/**
	 * May return null when no contact matches.
	 */
	override fun call(): FindContactResult? {
		val number = call.searchData
		// When the direction equals 1 the remote display name is ignored and the lookup uses the
		// number alone.
		val displayName: String? = if (call.getDirection() == 1) "" else call.getRemoteDisplayName()
		return BriaGraph.findContactByNumberAndName(number, displayName)
	}

}
