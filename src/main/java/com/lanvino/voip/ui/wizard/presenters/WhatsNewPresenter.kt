/*
 * Builds the list of What's New pages from three resource arrays (drawables, titles and
 * descriptions), pairing them by index and running each text through LocalString branding. The
 * list is rebuilt from resources on every read of data, so shouldShowSkipButton also rebuilds it.
 * storeWhatsNewSetting marks the What's New step complete in the WizardManager.
 */
package com.lanvino.voip.ui.wizard.presenters

import android.text.TextUtils
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.util.LocalString
import com.lanvino.common.wizard.WizardManager
import com.lanvino.voip.R
import com.lanvino.voip.ui.wizard.WhatsNewInfo
import java.util.ArrayList

class WhatsNewPresenter : AbstractPresenter() {

    companion object {
        private const val SINGLE_PAGE = 1
    }

    private val settings: ISettings<ESetting> get() = BriaGraph.settings
    private val wizardManager: WizardManager get() = BriaGraph.wizardManager

    /**
     * Index i takes the i-th drawable, title and description together; for descriptions ["a", "",
     * "c"] the result holds two pages, built from indices 0 and 2.
     */
    val data: MutableList<WhatsNewInfo>
        get() {
            val data: MutableList<WhatsNewInfo> = ArrayList()
            val resources = resources.obtainTypedArray(R.array.whats_new_drawables)
            val titleArray = context.resources.getStringArray(R.array.whats_new_title_array)
            val descriptionArray = context.resources.getStringArray(R.array.whats_new_description_array)
            for (i in descriptionArray.indices) {
                // Entries without a description are not shown
                if (!TextUtils.isEmpty(descriptionArray[i])) {
                    val description = LocalString.getBrandedString(context, descriptionArray[i])
                    val title = LocalString.getBrandedString(context, titleArray[i])
                    data.add(WhatsNewInfo(resources.getResourceId(i, 0), title, description, false))
                }
            }
            // The TypedArray is recycled only after every resource id has been read in the loop
            // above.
            resources.recycle()
            return data
        }

    /**
     * Decodes the ColorNavBar setting and returns the contrast color Coloring computes for it.
     */
    val navBarContrastColor: Int
        get() = Coloring.getContrastColor(Coloring.decodeColor(settings.getStr(ESetting.ColorNavBar)))


    fun storeWhatsNewSetting() {
        wizardManager.setWhatsNewComplete()
    }

    /**
     * With SINGLE_PAGE = 1, the skip button shows only when two or more pages have a description;
     * zero or one page returns false.
     */
    fun shouldShowSkipButton(): Boolean {
        return data.size > SINGLE_PAGE
    }

}
