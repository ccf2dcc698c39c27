/*
 * Action that joins the collaboration conference linked in the item's raw text, passing null to
 * the controller when that link equals the host conference link stored in settings.
 */
package com.lanvino.voip.ui.main.im

import android.net.Uri

import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uireusable.datatypes.MessageListItemData

internal class InviteConferenceJoinAction(
    private val item: MessageListItemData,
    private val collabController: CollaborationController
):() -> Unit {
    override fun invoke() {
        val uri = Uri.parse(item.rawText)
        // The own hosted conference link is joined without passing a uri
        if(BriaGraph.settings.getStr(ESetting.CollabHostConferenceLink) != uri.toString())
            collabController.tryToJoinCollabConference(uri)
        else
            collabController.tryToJoinCollabConference(null)
    }

}
