/*
 * Contract between a contacts tab and the root screen for the availability filter: a getter and a
 * setter of one BuddyAvailability value.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen;

import com.lanvino.common.controller.buddy.BuddyAvailability;

/**
 * A contact tab whose list can be narrowed to online contacts: the contact root screen shows its
 * availability spinner for such a tab and hands the choice over.
 */
public interface ICareAboutOnlineFilter {
    BuddyAvailability getBuddyAvailability();

    void setBuddyAvailability(BuddyAvailability buddyAvailability);
}
