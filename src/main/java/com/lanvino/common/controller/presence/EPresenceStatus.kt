/*
 * Lists every presence status the app knows. Each status is tied to an icon drawable and a string
 * resource, and the companion chooses which status means online for the current branding. Several
 * statuses share an icon, so the icon alone cannot tell them apart.
 */
package com.lanvino.common.controller.presence

import android.content.Context

import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader

/**
 * Both fields are Android resource ids: the first is a drawable and the second is a string.
 */
enum class EPresenceStatus(val iconResourceId: Int, val stringResource: Int) {

    Available(R.drawable.new_ic_presence_available, R.string.pr_status_available),
    Away(R.drawable.new_ic_presence_away, R.string.pr_status_away),
    Busy(R.drawable.new_ic_presence_busy, R.string.pr_status_busy),
    DoNotDisturb(R.drawable.new_ic_presence_disturb, R.string.pr_status_do_not_disturb),
    OnThePhone(R.drawable.new_ic_presence_on_phone, R.string.pr_status_on_the_phone),
    AppearOffline(R.drawable.new_ic_presence_offline, R.string.pr_status_appear_offline),
    Offline(R.drawable.new_ic_presence_offline, R.string.pr_status_offline),
    /**
     * Unknown uses a transparent drawable, so it shows no visible icon.
     */
    Unknown(R.drawable.transparent, R.string.pr_status_unknown),

    //Genband
    Connected(R.drawable.new_ic_presence_available, R.string.pr_status_connected),
    OutToLunch(R.drawable.new_ic_presence_away, R.string.pr_status_out_to_lunch),
    BeRightBack(R.drawable.new_ic_presence_away, R.string.pr_status_be_right_back),
    OnVacation(R.drawable.new_ic_presence_busy, R.string.pr_status_on_vacation),
    OnHoliday(R.drawable.new_ic_presence_busy, R.string.pr_status_on_holiday),
    Idle(R.drawable.new_ic_presence_away, R.string.pr_status_idle),
    Blocked(R.drawable.new_ic_presence_offline, R.string.pr_status_blocked),
    /**
     * Other uses the same string as Unknown but shows the offline icon, while Unknown's icon is
     * transparent.
     */
    Other(R.drawable.new_ic_presence_offline, R.string.pr_status_unknown),
    PendingAuthorization(R.drawable.new_ic_presence_watch, R.string.pr_status_pendingauth);

    /**
     * The string is resolved through the given context, so the text follows that context's
     * resources and locale.
     */
    fun getString(context: Context):String {
        return context.getString(stringResource)
    }

    /**
     * getBrandedOnlineStatus reads FeatureGenband on every call and does not cache it. With the
     * setting on it returns Connected, otherwise Available.
     */
    companion object {

        /**
         * Online status depends on branding.
         */
        fun getBrandedOnlineStatus(settingsReader: ISettingsReader<ESetting>): EPresenceStatus =
            if (settingsReader.getBool(ESetting.FeatureGenband))
                Connected
            else
                Available
    }

}
