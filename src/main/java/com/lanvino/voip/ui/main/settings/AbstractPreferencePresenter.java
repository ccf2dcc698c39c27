/*
 * Base presenter that ties preference entries to setting values and tells the screen when to
 * re-read them. onSubscribe loads the data, then watches the ESetting keys among the
 * visibility-deciding settings and fires REFRESH when one changes; onUnsubscribe stops watching
 * and then saves. Visibility is computed by walking an element's parent chain over the subclass's
 * map. The value getters default to the global settings. The update methods store nothing
 * themselves and only fire REFRESH when the changed element's setting is one that decides
 * visibility. The dynamic-list hooks default to an empty list.
 */
package com.lanvino.voip.ui.main.settings;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.gui.CustomGuiElement;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.presenters.AbstractPresenter;
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum;

import java.util.AbstractList;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of a preference screen: gives each GUI element of the shown pages its visibility
 * and value, stores the values the user changes and validates them first, and fills the
 * dynamic lists. The screen asks for a REFRESH whenever one of the settings that decide
 * visibilities changes. Subclasses say where the values live (global settings, BroadWorks).
 */
public abstract class AbstractPreferencePresenter extends AbstractPresenter {

    /**
     * The only event this presenter fires; the screen answers it by re-reading every shown entry.
     */
    public enum Events implements IPresenterEventTypeEnum {
        REFRESH
    }

    /** Outcome of {@link #validate}: an invalid value is not stored; the message tells why. */
    public static class ValidateResult {
        /**
         * Starts valid with no message, so a result left untouched accepts the value.
         */
        public boolean valid = true;
        public String message = null;
    }

    /**
     * Held in a field so the instance attached in onSubscribe is the same one detached in
     * onUnsubscribe.
     */
    private final ISettingsObserver mVisibilityObserver = changed -> firePresenterEvent(Events.REFRESH);

    /** Loads what the values come from, before the screen asks for them. */
    protected abstract void prepareData();

    /** Writes back what was not stored at once, when the screen goes away. */
    protected abstract void saveData();

    /** Settings whose change changes which preferences are shown or editable. */
    protected abstract Set<Object> getSettingsThatInfluenceVisibilities();

    /** The configured visibility of each GUI element. */
    protected abstract Map<EGuiElement, EGuiVisibility> getVisibilities();

    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        // Data is loaded before anything is observed or read by the screen.
        prepareData();
        // Only ESetting keys can be observed on the global settings, so other key kinds in the set
        // are skipped here; onValueUpdated still refreshes when any of them is changed through
        // this presenter.
        Set<ESetting> observed = EnumSet.noneOf(ESetting.class);
        for (Object setting : getSettingsThatInfluenceVisibilities()) {
            if (setting instanceof ESetting) {
                observed.add((ESetting) setting);
            }
        }
        // When there is nothing to watch, no observer is attached; the detach in onUnsubscribe
        // runs either way.
        if (!observed.isEmpty()) {
            BriaGraph.INSTANCE.getSettings().attachWeakObserver(mVisibilityObserver, observed);
        }
    }

    @Override
    protected void onUnsubscribe() {
        // Detached before saveData, so settings written while saving fire no REFRESH at a screen
        // that is leaving.
        BriaGraph.INSTANCE.getSettings().detachObserver(mVisibilityObserver);
        saveData();
        super.onUnsubscribe();
    }

    /**
     * An element is hidden when it or one of its parents is hidden, and read-only when it or a
     * parent is read-only; otherwise enabled. Entries of a dynamic list take their list's
     * visibility.
     */
    protected EGuiVisibility getPreferenceVisibility(IGuiElement pref) {
        Map<EGuiElement, EGuiVisibility> visibilities = getVisibilities();
        // A CustomGuiElement is judged from its parent, so the walk below starts at the list
        // element.
        IGuiElement element = pref instanceof CustomGuiElement ? pref.getParent() : pref;
        EGuiVisibility result = EGuiVisibility.Enabled;
        // Walks up to the root. Hidden anywhere returns at once, while Readonly is only remembered
        // because a higher parent may still be Hidden. Example: element Enabled, parent Readonly,
        // grandparent Hidden gives Hidden; without the grandparent it gives Readonly.
        for (IGuiElement e = element; e != null; e = e.getParent()) {
            // An element that is not an EGuiElement, one missing from the map, or a null map all
            // count as having no setting, which changes nothing.
            EGuiVisibility visibility = (visibilities != null && e instanceof EGuiElement) ? visibilities.get(e) : null;
            if (visibility == EGuiVisibility.Hidden) {
                return EGuiVisibility.Hidden;
            }
            if (visibility == EGuiVisibility.Readonly) {
                result = EGuiVisibility.Readonly;
            }
        }
        return result;
    }

    /** Whether the entries of a list preference are built here rather than read from the XML. */
    protected boolean shouldUpdateListPreferenceEntries(IGuiElement listPreference) {
        return false;
    }

    /** Fills the labels and stored values of a list preference whose entries are built here. */
    protected void updateListPreferenceEntries(IGuiElement listPreference, AbstractList<String> entries, AbstractList<String> entryValues) {
    }

    /** Number of entries of a dynamic list. */
    protected int getDynamicCount(IGuiElement dynamicGroup) {
        // The default of 0 shows no entries in a dynamic list unless a subclass counts them.
        return 0;
    }

    protected void addDynamicElement(IGuiElement dynamicGroup) {
        // Stores nothing here; a subclass adds the entry itself, and calling super makes the
        // screen refresh.
        firePresenterEvent(Events.REFRESH);
    }

    protected void removeDynamicElement(IGuiElement dynamicGroup, int index) {
        firePresenterEvent(Events.REFRESH);
    }

    protected String getStringValue(IGuiElement element) {
        // An element whose setting is not an ESetting yields null here and false in getBoolValue,
        // so a subclass overrides these for values kept elsewhere.
        Object setting = element.getSetting();
        return setting instanceof ESetting ? BriaGraph.INSTANCE.getSettings().getStr((ESetting) setting) : null;
    }

    /** Text of one entry of a dynamic list. */
    protected String getStringValue(IGuiElement dynamicGroup, int index) {
        return "";
    }

    protected boolean getBoolValue(IGuiElement element) {
        Object setting = element.getSetting();
        return setting instanceof ESetting && BriaGraph.INSTANCE.getSettings().getBool((ESetting) setting);
    }

    protected Object getObjectValue(IGuiElement element) {
        // Defaults to the string value; the screen only asks for this on audio-fix entries and
        // ignores anything that is not a TelecomAudioFixParameters.
        return getStringValue(element);
    }

    /**
     * Called by subclasses after they stored a value: a value that decides visibilities makes the
     * screen refresh.
     */
    protected void updateBoolValue(IGuiElement element, boolean value) {
        onValueUpdated(element);
    }

    protected void updateStringValue(IGuiElement element, String value) {
        onValueUpdated(element);
    }

    protected void updateStringValue(IGuiElement dynamicGroup, int index, String value) {
        // A change to one entry of a dynamic list is checked against the setting of the list
        // element, not of the entry.
        onValueUpdated(dynamicGroup);
    }

    protected void updateObjectValue(IGuiElement element, Object value) {
        onValueUpdated(element);
    }

    private void onValueUpdated(IGuiElement element) {
        // A null element or null setting never refreshes. contains uses the subclass's own set, so
        // it matches any key kind, not only ESetting.
        if (element != null && element.getSetting() != null
                && getSettingsThatInfluenceVisibilities().contains(element.getSetting())) {
            firePresenterEvent(Events.REFRESH);
        }
    }

    /** Every value is valid unless a subclass says otherwise. */
    protected ValidateResult validate(IGuiElement element, Object value) {
        // A new result is made on each call, so a subclass may fill in valid and message without
        // touching a shared object.
        return new ValidateResult();
    }
}
