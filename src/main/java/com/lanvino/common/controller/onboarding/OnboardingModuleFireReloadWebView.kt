/*
 * Notification action that holds a URL. The notifier runs it once for each OnboardingModule
 * observer so that each one reloads its web view.
 */
package com.lanvino.common.controller.onboarding

import com.lanvino.common.util.INotificationAction

/**
 * Action, used to handle [OnboardingModule.IObserver.fireReloadWebView]
 */
internal class OnboardingModuleFireReloadWebView(private val url: String) : INotificationAction<OnboardingModule.IObserver> {
    /**
     * Passes the URL given at construction to each observer's fireReloadWebView, with no check or
     * change.
     */
    override fun execute(observer: OnboardingModule.IObserver) {
        observer.fireReloadWebView(url)
    }
}
