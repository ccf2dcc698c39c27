/*
 * Android settings screen built on the presenter above. onCreate picks the page: the saved one by
 * element name, else the first. onStart subscribes and posts attachFragment, which reuses or adds
 * the fragment and then shows that page. Showing a page inflates its XML and hands each entry to
 * process, which sets visibility, value and listeners; processDynamicGroup sizes the dynamic
 * lists. A change runs through validate, then the presenter's update methods, then a posted
 * re-read of that entry. REFRESH events, and adds or removes in a dynamic list, re-read the whole
 * page.
 */
package com.lanvino.voip.ui.main.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.branding.TelecomAudioFixParameters;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.uiframework.presenters.PresenterEvent;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.util.Log;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.settings.core.CpcDialPlanDynamicPreference;
import com.lanvino.voip.ui.main.settings.core.CpcDynamicPreferenceCategory;
import com.lanvino.voip.ui.main.settings.core.CpcPreferenceFragment;
import com.lanvino.voip.ui.main.settings.core.CpcRingtonePreference;
import com.lanvino.voip.ui.main.settings.core.CpcTelecomAudioFixParametersPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen made of preference pages (XML resources keyed by GUI element names). It
 * hosts a {@link CpcPreferenceFragment} in the layout's generic_preference_fragment_container and
 * shows one page at a time: a page's entries that name another page open it, and back returns to
 * the parent page. Each entry takes its visibility and value from the presenter; a changed value
 * is validated by the presenter and stored through it. Subclasses give the pages and may handle
 * clicks, validation errors and the display of values.
 */
public abstract class AbstractPreferenceScreen<Presenter extends AbstractPreferencePresenter, Binding extends ViewBinding>
        extends AbstractScreen<Presenter, Binding>
        implements CpcPreferenceFragment.IPrefProcessor, CpcDynamicPreferenceCategory.IDynamicGroupListener {

    private static final String TAG = "AbstractPreferenceScreen";
    /**
     * Bundle key that holds the current page's element name, read back in onCreate.
     */
    private static final String KEY_CURRENT_PAGE = "KEY_PREFERENCE_CURRENT_PAGE";

    /** One page: its root element, title, preference XML and the page that leads to it. */
    public static class PreferencePage {
        /**
         * Its name is matched by findPage, both for the saved page and for clicked entries that
         * open a page.
         */
        public final IGuiElement element;
        public final int titleResId;
        public final int xmlResId;
        /**
         * Null for a top page; back from a page with a parent shows that parent instead of leaving
         * the screen.
         */
        public final PreferencePage parent;

        public PreferencePage(IGuiElement element, int titleResId, int xmlResId, PreferencePage parent) {
            this.element = element;
            this.titleResId = titleResId;
            this.xmlResId = xmlResId;
            this.parent = parent;
        }
    }

    /**
     * Set once in onCreate from the subclass; findPage searches this list by element name.
     */
    private List<PreferencePage> mPages;
    /**
     * May be set before the fragment exists: showPage stores it even when it cannot show it yet,
     * and attachFragment shows it later.
     */
    private PreferencePage mCurrentPage;
    /**
     * Null until attachFragment runs and again after onDestroy; every use checks it first.
     */
    private CpcPreferenceFragment mFragment;

    /**
     * Held in fields so every processed entry receives the same listener instances.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener = this::onPreferenceChanged;
    private final Preference.OnPreferenceClickListener mClickListener = preference -> {
        CpcPreferenceFragment.PrefInfo info = prefInfoOf(preference);
        // Clicks on preferences the fragment cannot describe return false, leaving them to the
        // preference itself.
        return info != null && onPreferenceClick(info);
    };

    /** The pages of this screen; the first one is shown first. */
    protected abstract List<PreferencePage> getPreferencePages();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPages = getPreferencePages();
        // No saved state, or a saved name that matches no page, falls back to the first page. With
        // no pages at all, mCurrentPage stays null, no page is shown and the title is empty.
        String pageName = savedInstanceState == null ? null : savedInstanceState.getString(KEY_CURRENT_PAGE);
        mCurrentPage = findPage(pageName);
        if (mCurrentPage == null && !mPages.isEmpty()) {
            mCurrentPage = mPages.get(0);
        }
    }

    @Override
    public void onStart(Bundle savedInstanceState) {
        super.onStart(savedInstanceState);
        getPresenter().subscribe(this);
        // The layout is in the window only once the screen is shown, so the fragment is added
        // afterwards.
        post(this::attachFragment);
    }

    @Override
    public void onStop(boolean finishing) {
        getPresenter().unsubscribe(this);
        super.onStop(finishing);
    }

    @Override
    public void onDestroy(boolean finishing) {
        // The fragment is removed at once so the manager keeps no old fragment under this screen's
        // tag for a later attachFragment to reuse. Its open preference dialog is closed first.
        // Once its state is saved, it is left to the manager and only the reference is dropped.
        if (mFragment != null && mFragment.isAdded() && !mFragment.isStateSaved()) {
            mFragment.hidePreferenceDialog();
            getActivity().getSupportFragmentManager().beginTransaction().remove(mFragment).commitNowAllowingStateLoss();
        }
        mFragment = null;
        super.onDestroy(finishing);
    }

    @Override
    public void onSaveState(Bundle stateBundle) {
        if (mCurrentPage != null) {
            // Only the name is saved; onCreate turns it back into a page with findPage.
            stateBundle.putString(KEY_CURRENT_PAGE, mCurrentPage.element.getName());
        }
        if (mFragment != null) {
            mFragment.beforeSaveInstanceState();
        }
        super.onSaveState(stateBundle);
    }

    @Override
    protected String getTitle() {
        // updateTitle runs after each showPage, so the title follows the current page.
        return mCurrentPage == null ? "" : getString(mCurrentPage.titleResId);
    }

    @Override
    public void onPresenterEvent(PresenterEvent event) {
        if (event.getType() == AbstractPreferencePresenter.Events.REFRESH) {
            // Other event types are ignored.
            refreshPreferences();
        }
    }

    /** Back goes to the parent page first, and leaves the screen from the first page. */
    @Override
    public boolean onBackPressed(boolean fromSystem) {
        // Also requires the fragment, so before it is attached, back leaves the screen even from a
        // child page.
        if (mCurrentPage != null && mCurrentPage.parent != null && mFragment != null) {
            showPage(mCurrentPage.parent);
            return true;
        }
        return super.onBackPressed(fromSystem);
    }

    private void attachFragment() {
        // Posted work can run after the activity has begun finishing; then no fragment is created.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The screen's name is the tag, so a fragment kept by the manager, for example in a
        // recreated activity, is found and reused here instead of a second one being added.
        String tag = getName();
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing instanceof CpcPreferenceFragment) {
            mFragment = (CpcPreferenceFragment) existing;
        } else if (isInsideDialog()) {
            // A dialog's views are not in the activity's window, where the fragment manager looks
            // for a container: the fragment is added without one and its view put in below.
            mFragment = new CpcPreferenceFragment();
            fragmentManager.beginTransaction().add(mFragment, tag).commitNowAllowingStateLoss();
        } else {
            mFragment = new CpcPreferenceFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.generic_preference_fragment_container, mFragment, tag)
                    .commitNowAllowingStateLoss();
        }
        // Only a view with no parent is added, so a reused fragment whose view is already placed
        // is not added again, which a ViewGroup refuses.
        if (isInsideDialog() && mFragment.getView() != null && mFragment.getView().getParent() == null) {
            ((ViewGroup) getLayout().findViewById(R.id.generic_preference_fragment_container)).addView(mFragment.getView());
        }
        // Shows the page picked in onCreate, or by a showPage call made before the fragment
        // existed.
        if (mCurrentPage != null) {
            showPage(mCurrentPage);
        }
    }

    private void showPage(PreferencePage page) {
        mCurrentPage = page;
        // Without an added fragment the page is only remembered; attachFragment shows it later.
        if (mFragment == null || !mFragment.isAdded()) {
            return;
        }
        // Replaces the fragment's whole preference tree with the page's XML, so processPreferences
        // must set values and listeners again.
        mFragment.setPreferencesFromResource(page.xmlResId, null);
        mFragment.processPreferences(this);
        updateTitle();
    }

    /** Reads every value and visibility of the shown page again. */
    protected void refreshPreferences() {
        // Posted so a refresh asked for while a change is being handled runs after it. The checks
        // are repeated because by then the fragment may be gone or have no page.
        post(() -> {
            if (mFragment != null && mFragment.isAdded() && mFragment.getPreferenceScreen() != null) {
                mFragment.processPreferences(this);
            }
        });
    }

    private PreferencePage findPage(String elementName) {
        if (elementName == null || mPages == null) {
            return null;
        }
        for (PreferencePage page : mPages) {
            if (elementName.equals(page.element.getName())) {
                return page;
            }
        }
        return null;
    }

    /**
     * Asks the fragment to describe the preference within its parent group; null before attach and
     * after destroy.
     */
    private CpcPreferenceFragment.PrefInfo prefInfoOf(Preference preference) {
        return mFragment == null ? null : mFragment.getPrefInfo(preference, preference.getParent());
    }

    /** Index of an entry of a dynamic list, or -1 for anything else. */
    private static int dynamicIndexOf(CpcPreferenceFragment.PrefInfo info) {
        // Only entries of a dynamic category have an index. It is whatever the category reports
        // for that preference, and it selects the item in the presenter's indexed getter and
        // setter.
        if (info.parent instanceof CpcDynamicPreferenceCategory) {
            return ((CpcDynamicPreferenceCategory) info.parent).getPreferenceIndex(info.preference);
        }
        return -1;
    }

    /**
     * The add entry of a dynamic list is a button, not a value, so process skips it and the
     * category handles it.
     */
    private static boolean isAddEntry(CpcPreferenceFragment.PrefInfo info) {
        return info.parent instanceof CpcDynamicPreferenceCategory
                && ((CpcDynamicPreferenceCategory) info.parent).isAddEntry(info.preference);
    }

    // ------------------------------------------------------------------ IPrefProcessor

    @Override
    public void processDynamicGroup(CpcPreferenceFragment.PrefInfo prefInfo) {
        // Registers this screen for the list's add and remove requests and sets how many entries
        // it shows; groups without a GUI element are left as they are.
        if (prefInfo.preference instanceof CpcDynamicPreferenceCategory && prefInfo.guiElement != null) {
            CpcDynamicPreferenceCategory group = (CpcDynamicPreferenceCategory) prefInfo.preference;
            group.setDynamicGroupListener(this);
            group.setItemCount(getPresenter().getDynamicCount(prefInfo.guiElement));
        }
    }

    @Override
    public void process(CpcPreferenceFragment.PrefInfo prefInfo) {
        // Entries not tied to a GUI element, and add entries, keep what the XML gives them.
        if (prefInfo.guiElement == null || isAddEntry(prefInfo)) {
            return;
        }
        EGuiVisibility visibility = getPresenter().getPreferenceVisibility(prefInfo.guiElement);
        // Example: Readonly gives visible but disabled. Hidden gives invisible and disabled, and
        // then no value or listeners are set, so a hidden entry keeps whatever an earlier pass
        // gave it.
        prefInfo.preference.setVisible(visibility != EGuiVisibility.Hidden);
        prefInfo.preference.setEnabled(visibility == EGuiVisibility.Enabled);
        if (visibility == EGuiVisibility.Hidden) {
            return;
        }
        // Listeners are set on every pass, since showPage inflates fresh preferences that have
        // none.
        updateValue(prefInfo);
        prefInfo.preference.setOnPreferenceChangeListener(mChangeListener);
        prefInfo.preference.setOnPreferenceClickListener(mClickListener);
    }

    /** Shows the presenter's value of one entry. */
    protected void updateValue(CpcPreferenceFragment.PrefInfo prefInfo) {
        Presenter presenter = getPresenter();
        IGuiElement element = prefInfo.guiElement;
        // Stays -1 unless the entry is in a dynamic list; then its text comes from the list
        // element at that index.
        int index = dynamicIndexOf(prefInfo);
        // An entry with no type gets no value but still reaches postProcessUpdateValue.
        if (prefInfo.type != null) {
            switch (prefInfo.type) {
                case CheckBox:
                case CheckBoxSwitch:
                    ((TwoStatePreference) prefInfo.preference).setChecked(presenter.getBoolValue(element));
                    break;
                case EditText:
                    String text = index >= 0 ? presenter.getStringValue(prefInfo.parentGuiElement, index) : presenter.getStringValue(element);
                    EditTextPreference editText = (EditTextPreference) prefInfo.preference;
                    editText.setText(text);
                    // An empty text leaves the existing summary in place.
                    if (!TextUtils.isEmpty(text)) {
                        editText.setSummary(text);
                    }
                    break;
                case List:
                    ListPreference list = (ListPreference) prefInfo.preference;
                    // Entries are rebuilt before setValue, since the list can only select a value
                    // among its entry values. When nothing matches, getEntry is null and the
                    // summary is cleared.
                    if (presenter.shouldUpdateListPreferenceEntries(element)) {
                        ArrayList<String> entries = new ArrayList<>();
                        ArrayList<String> entryValues = new ArrayList<>();
                        presenter.updateListPreferenceEntries(element, entries, entryValues);
                        list.setEntries(entries.toArray(new CharSequence[0]));
                        list.setEntryValues(entryValues.toArray(new CharSequence[0]));
                    }
                    list.setValue(presenter.getStringValue(element));
                    list.setSummary(list.getEntry());
                    break;
                case DialPlan:
                    ((CpcDialPlanDynamicPreference) prefInfo.preference).setDialPlan(presenter.getStringValue(element));
                    break;
                case AudioFixParams:
                    // Anything other than a TelecomAudioFixParameters, such as the default string
                    // value, leaves the preference unchanged.
                    Object parameters = presenter.getObjectValue(element);
                    if (parameters instanceof TelecomAudioFixParameters) {
                        ((CpcTelecomAudioFixParametersPreference) prefInfo.preference).setParameters((TelecomAudioFixParameters) parameters);
                    }
                    break;
                case Preference:
                    // A plain preference only shows a value when it is a ringtone preference.
                    if (prefInfo.preference instanceof CpcRingtonePreference) {
                        ((CpcRingtonePreference) prefInfo.preference).setValue(presenter.getStringValue(element));
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every entry that reaches this method, typed or not, after its value is set.
        postProcessUpdateValue(prefInfo);
    }

    /** Lets a subclass adjust an entry after its value was shown. */
    protected void postProcessUpdateValue(CpcPreferenceFragment.PrefInfo prefInfo) {
    }

    // ------------------------------------------------------------------ changes and clicks

    private boolean onPreferenceChanged(Preference preference, Object newValue) {
        CpcPreferenceFragment.PrefInfo info = prefInfoOf(preference);
        // Returning false makes androidx keep the old value, so entries that cannot be mapped are
        // never changed.
        if (info == null || info.guiElement == null || info.type == null) {
            return false;
        }
        Presenter presenter = getPresenter();
        AbstractPreferencePresenter.ValidateResult result = presenter.validate(info.guiElement, newValue);
        // A null result counts as valid; an invalid one is refused before anything is stored.
        if (result != null && !result.valid) {
            onValidateError(info, result.message);
            return false;
        }
        int index = dynamicIndexOf(info);
        switch (info.type) {
            case CheckBox:
            case CheckBoxSwitch:
                // Two-state preferences deliver a Boolean as newValue.
                presenter.updateBoolValue(info.guiElement, (Boolean) newValue);
                break;
            case AudioFixParams:
                presenter.updateObjectValue(info.guiElement, newValue);
                break;
            default:
                // Other types are stored as text, with null becoming an empty string. An entry of
                // a dynamic list is stored by index on its list element: editing the entry at
                // index 1 calls updateStringValue with the list element, 1 and the text.
                String value = newValue == null ? "" : newValue.toString();
                if (index >= 0) {
                    presenter.updateStringValue(info.parentGuiElement, index, value);
                } else {
                    presenter.updateStringValue(info.guiElement, value);
                }
                break;
        }
        // Posted because the preference stores newValue only after this listener returns.
        // Re-reading afterwards shows the value the presenter actually kept, which a subclass may
        // have altered.
        post(() -> {
            if (mFragment != null && mFragment.isAdded()) {
                updateValue(info);
            }
        });
        // True lets the preference store the new value itself.
        return true;
    }

    /** An invalid value was refused; the message, when there is one, is shown. */
    protected void onValidateError(CpcPreferenceFragment.PrefInfo info, String msg) {
        Log.d(TAG, "Invalid value for " + (info.guiElement == null ? "?" : info.guiElement.getName()));
        if (!TextUtils.isEmpty(msg)) {
            toastLong(msg);
        }
    }

    /**
     * An entry that names another page of this screen opens that page; other clicks are left to
     * the preference itself (its dialog). Returns true when the click was handled.
     */
    protected boolean onPreferenceClick(CpcPreferenceFragment.PrefInfo info) {
        // Groups are skipped because they hold entries of their own, and only an EGuiElement can
        // match a page's element name.
        if (info.guiElement instanceof EGuiElement && mCurrentPage != null && info.preference != null
                && !(info.preference instanceof PreferenceGroup)) {
            PreferencePage page = findPage(info.guiElement.getName());
            // A click on the current page's own entry is not handled here.
            if (page != null && page != mCurrentPage) {
                showPage(page);
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ dynamic lists

    @Override
    public void onAddRequested(CpcDynamicPreferenceCategory category) {
        // The category's key must be the name of an EGuiElement; otherwise the request is ignored.
        IGuiElement element = EGuiElement.getValue(category.getKey());
        if (element != null) {
            getPresenter().addDynamicElement(element);
            // Re-reads the page so the new count and values show even if the presenter fires no
            // REFRESH; the same holds for removal below.
            refreshPreferences();
        }
    }

    @Override
    public void onRemoveRequested(CpcDynamicPreferenceCategory category, int index) {
        IGuiElement element = EGuiElement.getValue(category.getKey());
        if (element != null) {
            getPresenter().removeDynamicElement(element, index);
            refreshPreferences();
        }
    }
}
