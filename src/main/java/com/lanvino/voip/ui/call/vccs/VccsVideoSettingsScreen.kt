/*
 * Shows the meeting video layout as four check boxes that act as one choice: grid, focus, ribbon
 * and town hall. onCreate pairs each box with its VideoLayout and attaches one shared listener.
 * onStart subscribes and ticks the box whose layout value equals the presenter's integer. Checking
 * a box sends its VideoLayout to the presenter, which forwards it to the controller.
 */
package com.lanvino.voip.ui.call.vccs

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.voip.R
import com.lanvino.voip.databinding.CollabVideoSettingsBinding
import com.rendator.sdk.pb.VccsConference.VideoLayout

class VccsVideoSettingsScreen : AbstractScreen<VccsVideoSettingsPresenter, CollabVideoSettingsBinding>() {
    /**
     * Holds the box-to-layout pairs. It is filled once in onCreate and walked by both the listener
     * and setLayoutCheckBoxes.
     */
    var mPairListVideoLayout: MutableList<Pair<CheckBox, VideoLayout>> = ArrayList()

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): CollabVideoSettingsBinding {
        return CollabVideoSettingsBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<VccsVideoSettingsPresenter> {
        return VccsVideoSettingsPresenter::class.java
    }

    override fun getTitle(): String {
        return getString(R.string.tCollab_MeetingVideoLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPairListVideoLayout.add(Pair.create(binding!!.ckVideoBridgeGrid, VideoLayout.Grid))
        mPairListVideoLayout.add(Pair.create(binding!!.ckVideoBridgeFocus, VideoLayout.Focus))
        mPairListVideoLayout.add(Pair.create(binding!!.ckVideoBridgeRibbon, VideoLayout.Ribbon))
        mPairListVideoLayout.add(Pair.create(binding!!.ckTownHall, VideoLayout.Townhall))

        for (pairLayout in mPairListVideoLayout) {
            pairLayout.first.setOnCheckedChangeListener(mListener)
        }
    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        presenter.subscribe(this)

        val videoLayout = presenter.getVideoLayout()
        // A negative value leaves all boxes unchanged.
        if (videoLayout >= 0) {
            setLayoutCheckBoxes(videoLayout)
        }
    }

    /**
     * mListener is attached before this runs, so ticking a box that was unticked also calls
     * setVideoLayout with that same layout.
     */
    private fun setLayoutCheckBoxes(selectedLayout: Int) {

        for (pairLayout in mPairListVideoLayout) {
            val layout = pairLayout.second
            val checkBox = pairLayout.first
            // Boxes are matched by the layout's integer value, so an integer that fits no layout
            // unchecks every box.
            checkBox.isChecked = layout.value == selectedLayout
        }
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    /**
     * Nothing is handled here. State is only read from the presenter in onStart.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
    }

    // Keeps exactly one check box selected, like a radio group
    private val mListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

            val id = buttonView.id
            for (pair in mPairListVideoLayout) {
                val checkBox = pair.first
                if (id == checkBox.id) {
                    if (isChecked) {
                        presenter.setVideoLayout(pair.second)
                    } else {
                        // The box the user just unchecked is ticked again so the selection cannot
                        // be emptied. Detaching the listener keeps this change from re-entering
                        // onCheckedChanged.
                        checkBox.setOnCheckedChangeListener(null)
                        checkBox.isChecked = true
                        checkBox.setOnCheckedChangeListener(this)
                    }

                } else {
                    // The other boxes are cleared with the listener detached. For example,
                    // checking Ribbon sends VideoLayout.Ribbon and clears Grid, Focus and
                    // Townhall.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = false
                    checkBox.setOnCheckedChangeListener(this)
                }
            }
        }
    }
}
