/*
 * Drives a two-step rating prompt: a question about whether the user is enjoying the app, then a
 * rate step. The stage lives in currentStage, and each change fires UPDATE_VIEW so the subscribed
 * screen redraws. Each handler first reports the user's choice to the good-review driver. The
 * enjoying-no and five-star handlers then try to open an external page with ACTION_VIEW. Those two
 * dereference context with !!, so it must be set when they run.
 */
package com.lanvino.voip.ui.main.applicationrater

import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.store.GoodReviewDriver.UserAction
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log

class ApplicationRaterPresenter : AbstractPresenter() {

    enum class Events : IPresenterEventTypeEnum {
        UPDATE_VIEW
    }

    enum class Stage {
        AreYouEnjoying,
        Rate
    }

    /**
     * The screen reads this for visibility and saves it into state. setStage and showRate both
     * change it and fire UPDATE_VIEW.
     */
    var currentStage = Stage.AreYouEnjoying
        private set

    private val settings: ISettingsReader<ESetting> get() = BriaGraph.settings
    private val goodReviewDriver get() = BriaGraph.goodReviewDriver

    /**
     * The setting holds a color string, which Coloring decodes into the int color the screen uses
     * for tinting.
     */
    fun getColor(setting: ESetting): Int {
        return Coloring.decodeColor(settings.getStr(setting))
    }

    fun setStage(stage: Stage) {
        currentStage = stage
        firePresenterEvent(Events.UPDATE_VIEW)
    }

    /**
     * Same effect as setStage(Stage.Rate), with an added log line.
     */
    fun showRate() {
        Log.i(TAG, "Moving to rate dialog.")
        currentStage = Stage.Rate
        firePresenterEvent(Events.UPDATE_VIEW)
    }

    fun handleEnjoyingNo() {
        Log.i(TAG, "User not enjoying Bria.")
        // The action is reported before the link is attempted, so it is recorded even when nothing
        // can open the page.
        goodReviewDriver.handleUserAction(UserAction.NotEnjoying)
        // Redirect the user to the feedback page.
        val intent = Intent(ACTION_VIEW)
        intent.data = Uri.parse("https://feedback.example/form")
        // NEW_TASK lets startActivity work when the presenter's context is not an activity.
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        // resolveActivity returns null when no installed app handles the intent. startActivity
        // would then throw ActivityNotFoundException, so the method returns early instead.
        if (intent.resolveActivity(context!!.packageManager) == null) {
            Log.w(TAG, "No app found that can open the link.")
            return
        }
        context!!.startActivity(intent)
    }

    fun handleRateNoThanks() {
        Log.i(TAG, "User does not want to rate Bria.")
        goodReviewDriver.handleUserAction(UserAction.DoesNotWantToRate)
    }

    fun handleRateFiveStar() {
        Log.i(TAG, "User would like to rate Bria.")
        goodReviewDriver.handleUserAction(UserAction.Rated)
        // Move the user to the store page of this application.
        val appPackageName = context!!.packageName
        val intent = Intent(ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        if (intent.resolveActivity(context!!.packageManager) == null) {
            Log.fail(TAG, "No activity for intent.")
            return
        }
        context!!.startActivity(intent)
    }

    /**
     * Only reports to the driver; the screen dismisses the dialog after this call.
     */
    fun handleRateRemindMeLater() {
        Log.i(TAG, "User would like to be reminded again.")
        goodReviewDriver.handleUserAction(UserAction.WantsToBeReminded)
    }

    companion object {
        private const val TAG = "ApplicationRaterPresenter"
    }
}
