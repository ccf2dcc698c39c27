/*
 * Groups an initial delay, a retry count and a retry delay for answering a call, and the same
 * three for unholding one, each an int tagged INT.
 */
package com.lanvino.common.controller.settings.branding;

import com.lanvino.common.controller.settings.core.types.SettingTypeId;

public class TelecomAudioFixParameters
{
    @SettingTypeId("INT")
    public int answerRetryCount;

    @SettingTypeId("INT")
    public int answerRetryDelay;

    @SettingTypeId("INT")
    public int answerInitialDelay;

    @SettingTypeId("INT")
    public int unholdRetryCount;

    @SettingTypeId("INT")
    public int unholdRetryDelay;

    @SettingTypeId("INT")
    public int unholdInitialDelay;
}
