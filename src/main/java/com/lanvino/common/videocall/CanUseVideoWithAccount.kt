/*
 * Combines global settings, the license, the account's own setting and the current network state
 * into one yes-or-no answer.
 */
package com.lanvino.common.videocall

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.license.ILicenseCtrlActions
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.network.NetworkStateReceiver

/**
 * Video may be used for calls of this account: the video feature is provisioned and licensed,
 * video is on in the settings and for the account, and there is a network.
 */
fun canUseVideoWithAccount(
    settings: ISettingsReader<ESetting>,
    networkStateReceiver: NetworkStateReceiver,
    licenseController: ILicenseCtrlActions,
    account: Account?
): Boolean {
    // A null account means no video, whatever the other checks would say.
    if (account == null) return false
    // && stops at the first false, so the license and the network are only queried when the
    // settings before them allow video.
    return settings.getBool(ESetting.FeatureVideo) &&
        settings.getBool(ESetting.VideoEnabled) &&
        licenseController.checkFeature(EFeature.Video) &&
        account.getBool(EAccountSetting.VideoEnabled) &&
        networkStateReceiver.getActiveNetworkEvent().hasNetwork
}
