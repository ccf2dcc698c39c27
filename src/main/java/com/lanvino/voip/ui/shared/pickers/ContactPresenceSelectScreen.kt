/*
 * Shows a dialog that lists the extensions passed in the argument bundle under KEY_LIST. The
 * presenter turns them into items, and ContactPresenceSelectAdapter shows them in a vertical list.
 * Tapping an item publishes a Result with that item's extension and then dismisses the dialog that
 * holds the screen.
 */
package com.lanvino.voip.ui.shared.pickers

import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanvino.common.databinding.ContactPresenceSelectScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R

class ContactPresenceSelectScreen : AbstractScreen<ContactPresenceSelectPresenter, ContactPresenceSelectScreenBinding>() {
    /**
     * The payload that publishResultObject hands on when an item is picked. It carries only the
     * chosen extension string.
     */
    class Result(
            val extension: String
    )

    override fun getPresenterClass() = ContactPresenceSelectPresenter::class.java

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater) = ContactPresenceSelectScreenBinding.inflate(inflater)

    override fun getTitle(): String? = null

    private val branding: Branding
        get() = BriaGraph.branding
    private lateinit var adapter: ContactPresenceSelectAdapter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        getBinding().dialogScreenTitleContainer.dialogScreenTitle.setText(R.string.ce_contact_chose_extension)
        // Both the bundle and its KEY_LIST entry are forced non-null, so a screen opened without
        // either throws during creation.
        val extensions = bundle!!.getStringArrayList(KEY_LIST)!!
        adapter = ContactPresenceSelectAdapter(
                presenter.getItems(extensions),
                ::onItemClicked,
                branding
        )
        binding.contactPresenceSelectScreenRecycler.layoutManager = LinearLayoutManager(activity)
        binding.contactPresenceSelectScreenRecycler.adapter = adapter
    }

    /**
     * Receives the item the adapter reports as tapped and returns its extension unchanged.
     */
    private fun onItemClicked(item: ContactPresenceSelectPresenter.Item) {
        publishResultObject(Result(
                extension = item.extension
        ))
        dismissScreenHolderDialog()
    }

    override fun onPresenterEvent(event: PresenterEvent) {}

    companion object {
        private const val TAG = "ContactPresenceSelectScreen"

        const val KEY_LIST = "KEY_LIST"
    }
}
