/*
 * Shows the presenter's call-mode list as a tappable list on a dialog-style screen, and places the
 * call for the tapped mode. onCreate hands the incoming bundle to the presenter before building
 * the list, so the entries reflect the callee. The dialer is sent the callee number when the
 * screen opens and an empty number after a choice is made.
 */
package com.lanvino.voip.ui.main.contacts.genband

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.genband.ssd.GenbandCallMode
import com.lanvino.voip.R
import com.lanvino.voip.databinding.GenbandCallModeActionBinding
import com.lanvino.voip.ui.main.misc.EMainScreenList

class GenbandCallModeScreen : AbstractScreen<GenbandCallModePresenter, GenbandCallModeActionBinding>() {

    private lateinit var adapter: GenbandCallModeAdapter

    private val branding: Branding
        get() = BriaGraph.branding

    override fun getTitle(): String? = null

    override fun getPresenterClass() = GenbandCallModePresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): GenbandCallModeActionBinding = GenbandCallModeActionBinding.inflate(inflater)

    override fun onPresenterEvent(event: PresenterEvent) {}

    /**
     * Maps each screen-level mode to the GenbandCallMode given to the phone controller. Only SSD
     * shows a wait toast before calling. After any choice, the dialog closes and the dialer's
     * number is reset to an empty string.
     */
    private fun onItemClick(item: GenbandCallModePresenter.Item) {
        when (item.callModeType) {
            GenbandCallModePresenter.CallModeType.VOIP -> presenter.call(GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_VOIP)
            GenbandCallModePresenter.CallModeType.CS -> presenter.call(GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_CS)
            GenbandCallModePresenter.CallModeType.SSD -> {
                toastLong(getString(R.string.tCallInProgressWait))
                presenter.call(GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_SSD)
            }

            GenbandCallModePresenter.CallModeType.CTC -> presenter.call(GenbandCallMode.MOBILE_DATA_CLIENT_MODE_USE_C2DIAL)
        }
        dismissScreenHolderDialog()
        sendMessageToRefreshNumberToDial("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no bundle, the presenter keeps its defaults (null callee, false flags), and the
        // list is built without a callee.
        savedInstanceState?.let {
            sendMessageToRefreshNumberToDial(it.getString("FRIEND_NAME"))
            presenter.setConfiguration(it)
        }
        presenter.initCallModeList()
        adapter = GenbandCallModeAdapter(presenter.items, ::onItemClick, branding)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    private val recyclerView: RecyclerView
        get() = binding.callModeActionList

    /**
     * Puts the number under an empty key and sends it to the dialer screen.
     */
    private fun sendMessageToRefreshNumberToDial(number: String?) {
        val msg = Bundle()
        msg.putString("", number)
        sendMessage(msg, EMainScreenList.DIALER)
    }
}
