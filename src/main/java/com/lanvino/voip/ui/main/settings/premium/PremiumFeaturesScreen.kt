/*
 * Shows premium features or subscription items in a list, where a tap asks the presenter to
 * purchase the item and a long press can open an info dialog. Presenter events refresh the list or
 * show a toast. The screen subscribes and starts the presenter in onResume, and stops and
 * unsubscribes in the reverse order in onPause. The title and the extra info text below the list
 * depend on whether subscription licensing is active.
 */
package com.lanvino.voip.ui.main.settings.premium

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvino.common.databinding.PremiumFeaturesV2Binding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.AndroidUtils
import com.lanvino.voip.R

class PremiumFeaturesScreen : AbstractScreen<PremiumFeaturesPresenter, PremiumFeaturesV2Binding>() {
    /**
     * Assigned in onCreate; presenter events that use it only arrive after subscribe in onResume,
     * which comes later in the lifecycle.
     */
    private lateinit var adapter: PremiumFeaturesAdapter
    /**
     * Dialog id passed to showDialog and matched in createDialog; any other id falls through to
     * the superclass.
     */
    private val PREMIUM_ITEM_INFO_DIALOG = -735364139

    public override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): PremiumFeaturesV2Binding {
        return PremiumFeaturesV2Binding.inflate(inflater)
    }

    private val branding: Branding
        get() = BriaGraph.branding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = mLayout.findViewById<RecyclerView>(R.id.premium_features_list)
        list.setLayoutManager(LinearLayoutManager(getActivity()))
        // The adapter gets method references, so row taps and long presses come back to
        // onItemClick and onItemLongClick with the row's Item.
        adapter = PremiumFeaturesAdapter(
            this::onItemClick, this::onItemLongClick, branding
        )
        list.setAdapter(adapter)

        val additionalInfo = mLayout.findViewById<TextView>(R.id.premium_features_additional_info)
        // LinkMovementMethod makes links inside the HTML text clickable instead of plain styled
        // text.
        additionalInfo.setMovementMethod(LinkMovementMethod.getInstance())
        AndroidUtils.setHtml(additionalInfo, getString(R.string.tSubAdditionalInfo))
        // Under any other licensing the view is GONE, so it takes no space in the layout.
        additionalInfo.setVisibility(if (getPresenter().isSubscriptionLicensing()) View.VISIBLE else View.GONE)
    }

    override fun onResume() {
        super.onResume()
        // Subscribing before start lets this screen receive events the presenter fires while
        // starting.
        getPresenter().subscribe(this)
        getPresenter().start()
    }

    override fun onPause(isFinishing: Boolean) {
        getPresenter().stop()
        getPresenter().unsubscribe(this)
        super.onPause(isFinishing)
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        if (PremiumFeaturesPresenter.Events.ITEM_LIST_CHANGED == event.type) {
            // Replaces the adapter's content with the presenter's current item list on every
            // change event.
            adapter.setData(getPresenter().items)
        } else if (PremiumFeaturesPresenter.Events.SHOW_NOTIFICATION == event.type) {
            // The event payload is shown through toString, so any data type is accepted.
            Toast.makeText(
                getActivity(), event.data.toString(), Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun getPresenterClass(): Class<out PremiumFeaturesPresenter> {
        return PremiumFeaturesPresenter::class.java
    }

    override fun getTitle(): String? {
        return getString(
            if (getPresenter().isSubscriptionLicensing()) R.string.tSubscription
            else R.string.tPremiumFeatures
        )
    }

    private fun onItemClick(item: PremiumFeaturesPresenter.Item) {
        getPresenter().purchase(item.premiumFeaturesItem, getActivity())
    }

    private fun onItemLongClick(item: PremiumFeaturesPresenter.Item) {
        // Long presses do nothing unless the presenter allows item info.
        if (getPresenter().showItemInfo()) {
            val itemInfo = getPresenter().getItemInfo(item.premiumFeaturesItem)
            val data = Bundle()
            // Key must match the one read back in createDialog.
            data.putString("item_info", itemInfo)
            this.showDialog(PREMIUM_ITEM_INFO_DIALOG, data)
        }
    }

    override fun createDialog(id: Int, data: Bundle?): Dialog? {
        if (id == PREMIUM_ITEM_INFO_DIALOG) {
            val builder = AlertDialog.Builder(getActivity())
            builder.setTitle("Premium Item Info")
            if (data != null) {
                // With null data the dialog has no message; a missing key gives an empty message.
                builder.setMessage(data.getString("item_info", ""))
            }
            builder.setPositiveButton("OK", null)
            return builder.create()
        }
        return super.createDialog(id, data)
    }
}
