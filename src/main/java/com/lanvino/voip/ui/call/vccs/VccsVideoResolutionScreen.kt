/*
 * Shows the meeting video resolution as three check boxes that act as a single choice. onCreate
 * pairs each box with an integer value and attaches one shared listener. onStart subscribes and
 * ticks the box that matches the presenter's value. Checking a box sends its value to the
 * presenter and clears the other boxes.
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
import com.lanvino.voip.databinding.CollabVideoResolutionBinding

class VccsVideoResolutionScreen : AbstractScreen<VccsVideoResolutionPresenter, CollabVideoResolutionBinding>() {
    /**
     * Filled once in onCreate. Both setLayoutCheckBoxes and the listener read it in this order.
     */
    var mPairListVideoLayout: MutableList<Pair<CheckBox, Int>> = ArrayList()

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): CollabVideoResolutionBinding {
        return CollabVideoResolutionBinding.inflate(inflater)
    }

    override fun getPresenterClass(): Class<VccsVideoResolutionPresenter> {
        return VccsVideoResolutionPresenter::class.java
    }

    override fun getTitle(): String {
        return getString(R.string.tCollab_MeetingVideoResolution)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The second element is the value sent to the presenter and matched against its current
        // resolution.
        mPairListVideoLayout.add(Pair.create(binding!!.ckVideoResolution854x480, 13))
        mPairListVideoLayout.add(Pair.create(binding!!.ckVideoResolution1280x720, 5))
        mPairListVideoLayout.add(Pair.create(binding!!.ckVideoResolution1920x1080, 10))

        for (pairLayout in mPairListVideoLayout) {
            pairLayout.first.setOnCheckedChangeListener(mListener)
        }

    }

    override fun onStart(bundle: Bundle?) {
        super.onStart(bundle)
        presenter.subscribe(this)
        val videoResolution = presenter.videoResolution
        // A negative value leaves every box as inflated.
        if (videoResolution >= 0) {
            setLayoutCheckBoxes(videoResolution)
        }
    }

    /**
     * The listener is already attached, so ticking a box that was unticked fires mListener. That
     * calls setVideoResolution with the value just read, and the presenter then skips the
     * controller because the value is unchanged.
     */
    private fun setLayoutCheckBoxes(selectedResolution: Int) {

        for (pair in mPairListVideoLayout) {
            val resolutionCodecId = pair.second
            val checkBox: CheckBox = pair.first
            checkBox.isChecked = resolutionCodecId != null && resolutionCodecId == selectedResolution
        }
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)
        presenter.unsubscribe(this)
    }

    /**
     * Events are ignored. The boxes are only synced from the presenter in onStart.
     */
    override fun onPresenterEvent(event: PresenterEvent) {
    }

    // Keeps exactly one check box selected, like a radio group
    private val mListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

            val id = buttonView.id
            for (pair in mPairListVideoLayout) {
                val checkBox: CheckBox = pair.first
                if (id == checkBox.id) {
                    if (isChecked) {
                        presenter.setVideoResolution(pair.second)
                    } else {
                        // Unchecking the selected box is undone, so tapping it cannot empty the
                        // selection. The listener is detached meanwhile so that this change does
                        // not re-enter this method.
                        checkBox.setOnCheckedChangeListener(null)
                        checkBox.isChecked = true
                        checkBox.setOnCheckedChangeListener(this)
                    }

                } else {
                    // Every other box is cleared without firing the listener. For example,
                    // checking the 1920x1080 box passes 10 and clears the 854x480 and 1280x720
                    // boxes.
                    checkBox.setOnCheckedChangeListener(null)
                    checkBox.isChecked = false
                    checkBox.setOnCheckedChangeListener(this)
                }
            }
        }
    }
}
