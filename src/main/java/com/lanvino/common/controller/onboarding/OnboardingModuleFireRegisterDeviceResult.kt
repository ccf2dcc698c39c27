/*
 * Notification action that holds a device-registration result. The notifier runs it once for each
 * OnboardingModule observer.
 */
package com.lanvino.common.controller.onboarding

import com.lanvino.common.util.INotificationAction

/**
 * Action, used to handle [OnboardingModule.IObserver.onRegisterDeviceResult]
 */
internal class OnboardingModuleFireRegisterDeviceResult(private val result: Boolean) : INotificationAction<OnboardingModule.IObserver> {
    /**
     * Passes the stored result to each observer unchanged; the same value goes to every observer.
     */
    override fun execute(observer: OnboardingModule.IObserver) {
        observer.onRegisterDeviceResult(result)
    }
}
