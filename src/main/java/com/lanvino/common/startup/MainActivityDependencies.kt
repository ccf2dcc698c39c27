/*
 * Preloads main-screen dependencies on a background daemon thread and reports progress through a
 * step counter. preload starts the thread, which emits 0, reads one GUI visibility setting, then
 * requests each main-screen presenter by reflection before emitting STEP_COUNT. Subscribers to
 * stepsObservable get the latest step at once, because the subject is a BehaviorSubject that
 * starts at 0.
 */
package com.lanvino.common.startup

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.kotlin.catch
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.Log
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import kotlin.concurrent.thread

object MainActivityDependencies {
    /**
     * Last step value emitted, so progress runs from 0 to this count.
     */
    const val STEP_COUNT = 1

    /**
     * toSerialized allows onNext to be called from the preload thread without concurrent
     * emissions.
     */
    private val stepsSubject: Subject<Int> = BehaviorSubject.createDefault(0).toSerialized()

    /**
     * Exposed as Observable so callers can only read steps, not emit them.
     */
    val stepsObservable: Observable<Int> = stepsSubject

    fun preload() {
        // A daemon thread does not keep the process alive, and each call to preload starts a new
        // thread.
        thread(isDaemon = true, name = "MainActivityDependencies") {
            // Re-emitting 0 resets progress when preload runs again.
            stepsSubject.onNext(0)
            // The result is discarded; the call only reads the GUI visibility map.
            getGuiVisibility(EGuiElement.ProvisionLogout)
            preloadPresenters()
            stepsSubject.onNext(STEP_COUNT)
        }
    }

    // Presenters and screens are looked up by name, as they live outside this module.
    private fun preloadPresenters() {
        catch {
            val coordinatorName = "com.lanvino.voip.ui.main.coordinator.PhoneCoordinatorPresenter"
            val coordinatorScreen = "PHONE_PORTRAIT_COORDINATOR"
            val dialerName = "com.lanvino.voip.ui.main.dialer.DialerPresenter"
            val dialerScreen = "DIALER"
            val contactsName = "com.lanvino.voip.ui.main.contacts.tabscreen.ContactRootPresenter"
            val contactsScreen = "CONTACT_ROOT_SCREEN"
            val existing_contactsName =
                "com.lanvino.voip.ui.main.contacts.tabscreen.ContactTabPresenter"
            val existing_contactsScreen = "CONTACT_TAB_SCREEN"
            val work_contactsName = "com.lanvino.voip.ui.main.contacts.tabscreen.BuddyTabPresenter"
            val work_contactsScreen = "BUDDY_TAB_SCREEN"
            val callsName = "com.lanvino.voip.ui.main.calllog.master.CallLogMasterPresenter"
            val callsScreen = "CALL_LOG_LIST"
            val messagesName = "com.lanvino.voip.ui.main.im.ConversationListPresenter"
            val messagesScreen = "CONVERSATION_LIST"
            val settingsName = "com.lanvino.voip.ui.main.settings.SettingsScreenPresenter"
            val settingsScreen = "SETTINGS"

            val presenters = mapOf(
                coordinatorName to coordinatorScreen,
                dialerName to dialerScreen,
                contactsName to contactsScreen,
                existing_contactsName to existing_contactsScreen,
                work_contactsName to work_contactsScreen,
                callsName to callsScreen,
                messagesName to messagesScreen,
                settingsName to settingsScreen
            )
            // Looked up once before the loop; it sits in the outer catch, not in the per-presenter
            // one.
            val eMainScreenListClass =
                Class.forName("com.lanvino.voip.ui.main.misc.EMainScreenList")
            // Each presenter gets its own catch call, separate from the outer one.
            for ((name, screen) in presenters) catch {
                Log.d("MainActivityDependencies", "Preloading $name...")
                @Suppress("UNCHECKED_CAST")
                val clazz = Class.forName(name) as Class<out AbstractPresenter>
                // getField(screen).get(null) reads a static field of the enum class, so "DIALER"
                // yields its DIALER constant.
                val iScreenEnum =
                    eMainScreenListClass.getField(screen).get(null) as IScreenEnum
                // The returned presenter is not kept here.
                BriaGraph.presenterManager.getPresenter(clazz, iScreenEnum)
            }
        }
    }

    /**
     * If the map has no entry for guiElement, the cast of null to the non-null EGuiVisibility
     * throws.
     */
    private fun getGuiVisibility(guiElement: EGuiElement): EGuiVisibility =
        @Suppress("UNCHECKED_CAST")
        BriaGraph.settings.getMap<EGuiElement, EGuiVisibility>(
            ESetting.GuiVisibilities,
            EGuiElement::class.java,
            EGuiVisibility::class.java
        )[guiElement] as EGuiVisibility
}
