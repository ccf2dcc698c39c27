/*
 * Shows the stored login profiles in a RecyclerView fed by the presenter's sorted list. Picking a
 * profile closes the screen with a Result that carries that profile. Keep-password toggles and
 * deletes go straight to the presenter. The presenter is subscribed in onStart and unsubscribed in
 * onStop, and its DISMISS event closes the dialog. The scroll position is saved in onSaveState and
 * restored in onCreate under the same key.
 */
package com.lanvino.voip.ui.login.multiprofile

import android.os.Bundle
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager

import com.lanvino.common.controller.settings.branding.ProfileInfo
import com.lanvino.common.databinding.ProfileListScreenBinding
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.ui.login.multiprofile.ProfileListScreenPresenter.Events

class ProfileListScreen : AbstractScreen<ProfileListScreenPresenter, ProfileListScreenBinding>() {

    private val branding: Branding get() = BriaGraph.branding

    /**
     * Handed back through dismissWithObjectResult when the user picks a row, so the caller gets
     * the chosen profile.
     */
    class Result(val profileInfo: ProfileInfo)

    override fun getPresenterClass(): Class<out ProfileListScreenPresenter?> = ProfileListScreenPresenter::class.java

    override fun getTitle(): String = activity.getString(R.string.tProfileListTitle)

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: ProfileListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        linearLayoutManager = LinearLayoutManager(activity)
        binding.profileListScreenRecyclerView.layoutManager = linearLayoutManager
        // The adapter shares the presenter's expandedItems set, so the presenter owns which rows
        // are expanded. Selection is handled in this screen, while keep-password changes and
        // deletes call the presenter directly.
        adapter = ProfileListAdapter(
            presenter.observableList, presenter.expandedItems,
            ::onProfileSelected, presenter::setNewValueForKeepPassword, presenter::delete,
            branding)
        binding.profileListScreenRecyclerView.adapter = adapter

        // Restores the list scroll position saved in onSaveState
        linearLayoutManager.onRestoreInstanceState(savedInstanceState?.getParcelable("ProfileListScreenLINEAR_LAYOUT_STATE"))
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)

        presenter.subscribe(this)
        // Hands the start/stop disposable container to the adapter, so its list subscription is
        // registered there.
        adapter.onStart(mStartStopDisposables)
    }

    override fun onStop(isFinishing: Boolean) {
        super.onStop(isFinishing)

        presenter.unsubscribe(this)
    }

    override fun onPresenterEvent(e: PresenterEvent) {
        // DISMISS is fired by the presenter once deleting a profile leaves the repository empty.
        when (e.type as Events) {
            Events.DISMISS -> dismissScreenHolderDialog()
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // This key has to match the one read in onCreate, or the scroll position is not restored.
        outState.putParcelable("ProfileListScreenLINEAR_LAYOUT_STATE", linearLayoutManager.onSaveInstanceState())
    }

    private fun onProfileSelected(profileInfo: ProfileInfo) {
        dismissWithObjectResult(Result(profileInfo))
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): ProfileListScreenBinding {
        return ProfileListScreenBinding.inflate(inflater)
    }
}
