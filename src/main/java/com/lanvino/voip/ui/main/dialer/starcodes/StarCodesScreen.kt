/*
 * Shows one tappable row per star code that passed the presenter's filter, and publishes the
 * tapped code as a result. The rows are built once in onCreate, so the DTMF rows reflect the call
 * state at that moment. A call that starts or ends later does not change what is shown. Presenter
 * events are ignored.
 */
package com.lanvino.voip.ui.main.dialer.starcodes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.StarCodes
import com.lanvino.voip.R
import com.lanvino.voip.databinding.StarCodesLayoutBinding

class StarCodesScreen : AbstractScreen<StarCodesPresenter, StarCodesLayoutBinding>() {
    /**
     * Lazily resolved on first access, which happens in onCreate.
     */
    private val phoneController: PhoneController by lazy(StarCodesScreenPhoneControllerInitializer)

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): StarCodesLayoutBinding {
        return StarCodesLayoutBinding.inflate(inflater)
    }

    override fun getTitle(): String? {
        return null
    }

    override fun getPresenterClass(): Class<out StarCodesPresenter> {
        return StarCodesPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing setting returns here and leaves the layout empty, while an empty filtered list
        // simply adds no rows.
        val codes: List<StarCodes> = StarCodesPresenter.Companion.getStarCodes(phoneController) ?: return

        for (starCodes in codes) {
            val description = View.inflate(activity, R.layout.dialog_list_item, null) as TextView
            description.text = starCodes.description

            description.setOnClickListener {
                val result = Bundle()
                // The command and its DTMF flag go under the presenter's keys, so the receiver can
                // tell which kind of code was picked.
                result.putString(StarCodesPresenter.RESULT_SELECTED_STAR_CODE, starCodes.command)
                result.putBoolean(StarCodesPresenter.RESULT_SELECTED_IS_DTMF, starCodes.isDtmf)
                publishResult(result)
            }

            binding.starCodesLinearLayout.addView(description)
            // Every row, including the last, is followed by a full-width divider that is
            // divider_height pixels tall.
            val divider = View(activity)
            val height = activity.resources.getDimensionPixelSize(R.dimen.divider_height)
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            divider.setBackgroundColor(activity.getColor(R.color.primary_light))
            binding.starCodesLinearLayout.addView(divider, params)
        }
    }

    override fun onPresenterEvent(event: PresenterEvent) {
    }
}
