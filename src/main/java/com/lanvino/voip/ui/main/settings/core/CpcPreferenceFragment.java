/*
 * Base settings screen that walks its preference tree, classifies each Preference into a cached
 * PrefInfo, and passes every node to an IPrefProcessor, children before their group. It keeps at
 * most one preference dialog open under a shared fragment tag, and carries that dialog across
 * recreation. beforeSaveInstanceState removes the dialog, onSaveInstanceState records its key and
 * state, onCreateView reads them back, processPreferences clicks the preference again, and
 * onDisplayPreferenceDialog hands the saved state to the new dialog. Dynamic category state
 * travels the same way. Drag reordering of CpcDraggableCheckBoxPreference rows swaps order values
 * within one parent element and reports the parent's new orders to a listener when the drop ends.
 */
package com.lanvino.voip.ui.main.settings.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.EditTextPreferenceDialogFragmentCompat;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvino.common.controller.settings.gui.CustomGuiElement;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.EGuiElementType;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses inflate their own preferences and then call processPreferences to classify them and
 * to reopen any saved dialog.
 */
public class CpcPreferenceFragment extends PreferenceFragmentCompat {

    private static final String LOG_TAG = "CpcPreferenceFragment";

    /**
     * Dialog fragments that implement this write into the same Bundle the fragment saves, and
     * later read it back from mSavedPreferenceDialogState when the dialog is created again.
     */
    public interface IPreferenceDialogStateOps {
        void onSaveState(Bundle outState);
        void onRestoreState(Bundle inState);
    }

    /**
     * Built once per Preference by getPrefInfo and cached until the next processPreferences call.
     */
    public static class PrefInfo {
        @NonNull
        public Preference preference;
        @Nullable
        public PreferenceGroup parent;
        @Nullable
        public EPrefType type;
        @Nullable
        public IGuiElement guiElement;
        @Nullable
        public IGuiElement parentGuiElement;
        /**
         * True when the preference's class implements
         * CpcDynamicPreferenceCategory.IDynamicPreference, or when it is a
         * CpcDynamicPreferenceCategory itself.
         */
        public boolean isDynamic;

        @Override
        public String toString() {
            return "PrefInfo\n\nType: " + (type == null ? "null" : type.toString())
                    + "\nPreference: " + (preference == null ? "null" : preference.toString())
                    + "\nParent: " + (parent == null ? "null" : parent.toString())
                    + "\nGui element: " + (guiElement == null ? "null" : guiElement.getName())
                    + "\nParent gui element: " + (parentGuiElement == null ? "null" : parentGuiElement.getName())
                    + "\nIs dynamic: " + isDynamic;
        }
    }

    /**
     * traversePreferences calls processDynamicGroup before a dynamic group's children, and calls
     * process after all children. The screen root is therefore processed last.
     */
    public interface IPrefProcessor {
        void process(final PrefInfo prefInfo);
        void processDynamicGroup(final PrefInfo prefInfo);
    }

    public enum EPrefType {
        Group,
        CheckBox,
        CheckBoxSwitch,
        EditText,
        List,
        DialPlan,
        AudioFixParams,
        Preference
    }

    /**
     * Set from the restored Bundle in onCreateView and from onSaveInstanceState.
     * processPreferences consumes it once and then clears it.
     */
    private String mSavedPreferenceDialogKey;
    /**
     * Captured by beforeSaveInstanceState just before it removes the dialog. Read and cleared in
     * onSaveInstanceState, so it is non-null only between those two calls.
     */
    private PreferenceDialogFragmentCompat mSavedPreferenceDialogFragment;
    /**
     * Holds the whole saved Bundle, so a dialog implementing IPreferenceDialogStateOps can find
     * its own entries. It is cleared after the first dialog uses it.
     */
    private Bundle mSavedPreferenceDialogState;
    /**
     * Given to the first dynamic group reached during traversal, then cleared, so it is restored
     * only once.
     */
    private Bundle mDynamicGroupState;

    /**
     * Filled lazily by getPrefInfo. processPreferences clears it so classification reflects the
     * current tree, while onSaveInstanceState reuses the existing entries.
     */
    private Map<Preference, PrefInfo> mPrefInfoCache = new HashMap<>();

    private ItemTouchHelper mItemTouchHelper;

    public interface IOnStartDragListener {

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Only vertical dragging is supported; swiping is never enabled because getMovementFlags
     * passes 0 swipe flags.
     */
    ItemTouchHelper.Callback mIthCallback = new ItemTouchHelper.Callback() {
        //defines the enabled move directions in each state (idle, swiping, dragging).
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Rows that are not CpcDraggableCheckBoxPreference get flags 0, so ItemTouchHelper
            // will not move them.
            RecyclerView recView = getListView();
            if (recView != null) {
                PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) getListView().getAdapter();
                if (adapter != null) {
                    Preference preference = adapter.getItem(viewHolder.getAdapterPosition());
                    if (preference instanceof CpcDraggableCheckBoxPreference)
                        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
            }
            return 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only through mOnStartDragListener, which getPrefInfo gives to each
            // draggable check box.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            boolean result = false;
            RecyclerView recView = getListView();
            if (recView != null) {
                PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) getListView().getAdapter();

                if (adapter != null) {
                    Preference original = adapter.getItem(viewHolder.getAdapterPosition());
                    Preference displaced;
                    int displacedPosition;

                    // The move is applied one neighbour at a time. For example, moving from
                    // position 2 to 5 swaps the original's order with the items at 3, 4 and 5 in
                    // turn. The original ends with item 5's old order, and each passed item takes
                    // the order of the row above it.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    while (fromPosition != toPosition) {

                        if (fromPosition < toPosition) { //if we are moving from the upper to lower part of the list...
                            displacedPosition = fromPosition + 1;
                        }
                        else {
                            displacedPosition = fromPosition - 1;
                        }
                        fromPosition = displacedPosition;

                        displaced = adapter.getItem(displacedPosition);

                        if (original != null && displaced != null) {
                            IGuiElement originalPrefIGuiElement = EGuiElement.getValue(original.getKey());
                            IGuiElement displacedPrefIGuiElement = EGuiElement.getValue(displaced.getKey());

                            // Only preferences within the same category swap their order
                            if (originalPrefIGuiElement.getParent() == displacedPrefIGuiElement.getParent()) {
                                int tmp = original.getOrder();
                                original.setOrder(displaced.getOrder());
                                displaced.setOrder(tmp);
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes a null holder when the selection ends, so the drag background
            // is set only when a drag starts; clearView restores it.
            super.onSelectedChanged(viewHolder, actionState);
            if (viewHolder != null) {
                RecyclerView recView = getListView();
                if (recView != null) {
                    PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) getListView().getAdapter();
                    if (adapter != null) {
                        Preference preference = adapter.getItem(viewHolder.getAdapterPosition());
                        if (preference instanceof CpcDraggableCheckBoxPreference) {
                            ((CpcDraggableCheckBoxPreference) preference).setDragBackground();
                        }
                    }
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            RecyclerView recView = getListView();
            if (recView != null) {
                PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) getListView().getAdapter();
                if (adapter != null) {
                    Preference preference = adapter.getItem(viewHolder.getAdapterPosition());
                    if (preference != null) {
                        if (preference instanceof CpcDraggableCheckBoxPreference) {
                            ((CpcDraggableCheckBoxPreference) preference).restoreOriginalBackground();
                        }

                        fireOnOrderChanged(preference);
                    }

                    super.clearView(recyclerView, viewHolder);
                }
            }
        }
    };

    /**
     * Needs mItemTouchHelper, which onCreate creates, so drags must not start before onCreate.
     */
    private IOnStartDragListener mOnStartDragListener = new IOnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    };

    @FunctionalInterface
    public interface IPreferencesOrderChangedListener {

        /**
         * One pair per child of the dragged row's parent group: the child's gui element and its
         * current order.
         */
        void onPreferencesOrderChanged(Pair<IGuiElement, Integer>[] preferencesOrderPairs);
    }

    private IPreferencesOrderChangedListener mOrderChangedListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate() called");
        // The fragment is not retained across recreation, which is why dialog and dynamic group
        // state are carried through the Bundle by hand.
        setRetainInstance(false);

        super.onCreate(savedInstanceState);

        // The helper is created detached; processPreferences and onSaveInstanceState attach it to
        // the list view.
        mItemTouchHelper = new ItemTouchHelper(mIthCallback);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Intentionally empty; derived classes provide their own implementation.
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The whole Bundle is kept as dialog state because
            // IPreferenceDialogStateOps.onSaveState wrote into the same outState.
            mSavedPreferenceDialogKey = savedInstanceState.getString("pref_dialog_key", null);
            mSavedPreferenceDialogState = savedInstanceState;
            mDynamicGroupState = savedInstanceState.getBundle("dynamic_group_state");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setPreferencesFromResource(int preferencesResId, String key) {
        // A dialog still registered under the shared tag gets this new instance as its target, so
        // its results reach the current fragment. requireNonNull throws if the fragment is not
        // attached.
        super.setPreferencesFromResource(preferencesResId, key);

        // reattach this fragment as target of a currently shown preference dialog
        DialogFragment tpfDialog = (DialogFragment)Objects.requireNonNull(getLifecycleActivity()).getSupportFragmentManager().findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        if (tpfDialog != null) {
            tpfDialog.setTargetFragment(this, 0);
        }
    }

    /**
     * Does nothing until preferences have been inflated. Run it after inflating so saved dialog
     * and dynamic state are applied.
     */
    public void processPreferences(IPrefProcessor processor) {
        if (getPreferenceScreen() == null) {
            Log.w(LOG_TAG, "processPreferences - preferences not inflated");
            return;
        }

        // Detach the ItemTouchHelper from the recycler view to prevent its operation as some changes may be
        // introduced to Preference objects
        mItemTouchHelper.attachToRecyclerView(null);

        mPrefInfoCache.clear();

        traversePreferences(getPrefInfo(getPreferenceScreen(), null), processor);

        // Reattach the ItemTouchHelper to restore its operation
        mItemTouchHelper.attachToRecyclerView(getListView());

        // Reopens the dialog that was open before recreation by clicking its preference. The key
        // is cleared even if the preference is gone, so later calls do not reopen it.
        if (mSavedPreferenceDialogKey != null) {
            Preference pref = findPreference(mSavedPreferenceDialogKey);
            if (pref != null) {
                pref.performClick();
            }

            mSavedPreferenceDialogKey = null;
        }
    }

    /**
     * Post-order walk: a group's children are handled before the group itself.
     */
    private void traversePreferences(@NonNull PrefInfo prefInfo, @NonNull IPrefProcessor processor) {
        if (prefInfo.type == EPrefType.Group) {
            if (prefInfo.isDynamic) {
                processor.processDynamicGroup(prefInfo);
            }

            PreferenceGroup prefGroup = (PreferenceGroup)prefInfo.preference;
            // The children are copied first, so a processor may add or remove children of this
            // group without disturbing the loop.
            List<Preference> prefs = new ArrayList<>();
            for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
                prefs.add(prefGroup.getPreference(i));
            }

            for (int i = 0; i < prefs.size(); i++) {
                Preference childPref = prefs.get(i);
                PrefInfo childPrefInfo = getPrefInfo(childPref, prefGroup);
                traversePreferences(childPrefInfo, processor);
            }

            // Restored after the children are processed. Because the field is then cleared, only
            // the first dynamic group visited receives the saved state.
            if (prefInfo.isDynamic && mDynamicGroupState != null) {
                ((CpcDynamicPreferenceCategory)prefInfo.preference).onRestoreState(mDynamicGroupState);
                mDynamicGroupState = null;
            }
        }

        processor.process(prefInfo);
    }

    public PrefInfo getPrefInfo(@NonNull Preference pref, @Nullable PreferenceGroup parentPref) {
        PrefInfo prefInfo = mPrefInfoCache.get(pref);
        if (prefInfo == null) {
            prefInfo = new PrefInfo();
            prefInfo.preference = pref;
            prefInfo.parent = parentPref;
            // Cached entries are returned as they are, so the parent and classification recorded
            // on first lookup stay until the cache is cleared.
            prefInfo.isDynamic = CpcDynamicPreferenceCategory.IDynamicPreference.class.isAssignableFrom(prefInfo.preference.getClass());

            // As CpcDynamicPreferenceCategory extends PreferenceGroup, check its instances first
            if (pref instanceof PreferenceGroup) {
                // Any PreferenceGroup is a Group. A CpcDynamicPreferenceCategory is additionally
                // marked dynamic so traversePreferences calls processDynamicGroup for it.
                prefInfo.type = EPrefType.Group;
                if (pref instanceof CpcDynamicPreferenceCategory) {
                    prefInfo.isDynamic = true;
                }
            }
            else if (pref instanceof CheckBoxPreference) {
                // The drag listener is attached only when the PrefInfo is first built, since later
                // lookups come from the cache.
                prefInfo.type = EPrefType.CheckBox;
                if (pref instanceof CpcDraggableCheckBoxPreference) {
                    ((CpcDraggableCheckBoxPreference)pref).setOnStartDragListener(mOnStartDragListener);
                }
            }
            else if (pref instanceof SwitchPreference) {
                prefInfo.type = EPrefType.CheckBoxSwitch;
            }
            else if (pref instanceof ListPreference) {
                prefInfo.type = EPrefType.List;
            }
            else if (pref instanceof EditTextPreference) {
                prefInfo.type = EPrefType.EditText;
            }
            else if (pref instanceof CpcDialPlanDynamicPreference) {
                prefInfo.type = EPrefType.DialPlan;
            }
            else if (pref instanceof CpcTelecomAudioFixParametersPreference) {
                prefInfo.type = EPrefType.AudioFixParams;
            }
            else {
                prefInfo.type = EPrefType.Preference;
            }

            // The gui element is looked up by the preference key, and the parent's element by the
            // parent key.
            prefInfo.guiElement = EGuiElement.getValue(pref.getKey());
            if (parentPref != null) {
                prefInfo.parentGuiElement = EGuiElement.getValue(parentPref.getKey());
            }

            // A child of a dynamic category with no matching gui element gets a CustomGuiElement
            // built from its key. Its order is the child's index, for example 2 for the third
            // child.
            if (prefInfo.guiElement == null && parentPref instanceof CpcDynamicPreferenceCategory) {
                int prefOrder = ((CpcDynamicPreferenceCategory) parentPref).getPreferenceIndex(pref);
                prefInfo.guiElement = new CustomGuiElement(pref.getKey(), EGuiElementType.GenericElement, prefInfo.parentGuiElement, null, prefOrder);
            }

            mPrefInfoCache.put(pref, prefInfo);
        }

        return prefInfo;
    }

    @Override public void onStart() {
        super.onStart();

        // Applied on every start, hiding the list dividers with a transparent drawable of height
        // 0.
        Drawable transparentDivider = new ColorDrawable(Color.TRANSPARENT);
        setDivider(transparentDivider);
        setDividerHeight(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Must run before onSaveInstanceState. It removes the open dialog at once, so the
     * FragmentManager does not restore it, and remembers it so onSaveInstanceState can record its
     * key and state.
     */
    public void beforeSaveInstanceState() {
        FragmentActivity hostingActivity = getLifecycleActivity();
        if (hostingActivity != null) {
            mSavedPreferenceDialogFragment = (PreferenceDialogFragmentCompat) hostingActivity.getSupportFragmentManager().findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
            if (mSavedPreferenceDialogFragment != null) {
                final FragmentManager fragMgr = hostingActivity.getSupportFragmentManager();
                FragmentTransaction ft = fragMgr.beginTransaction();
                ft.remove(mSavedPreferenceDialogFragment);
                ft.disallowAddToBackStack();
                ft.commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only a dialog captured by beforeSaveInstanceState is recorded. Without that call, no
        // dialog key is saved.
        if (mSavedPreferenceDialogFragment != null) {
            mSavedPreferenceDialogKey = mSavedPreferenceDialogFragment.getPreference().getKey();
            outState.putString("pref_dialog_key", mSavedPreferenceDialogKey);

            if (IPreferenceDialogStateOps.class.isAssignableFrom(mSavedPreferenceDialogFragment.getClass())) {
                ((IPreferenceDialogStateOps)mSavedPreferenceDialogFragment).onSaveState(outState);
            }

            mSavedPreferenceDialogFragment = null;
        }

        // Detach the ItemTouchHelper from the recycler view to prevent its operation as some changes may be
        // introduced to Preference objects
        mItemTouchHelper.attachToRecyclerView(null);
        if (getPreferenceScreen() != null) {
            // Every dynamic group writes under the same key, so if several exist the last one
            // visited wins.
            traversePreferences(getPrefInfo(getPreferenceScreen(), null), new IPrefProcessor() {
                @Override
                public void processDynamicGroup(@NonNull PrefInfo prefInfo) {
                    outState.putBundle("dynamic_group_state", ((CpcDynamicPreferenceCategory)prefInfo.preference).onSaveState());
                }

                @Override
                public void process(@NonNull PrefInfo prefInfo) {
                }
            });
        }
        mItemTouchHelper.attachToRecyclerView(getListView());

        super.onSaveInstanceState(outState);

        // Kept so a dialog opened again in this same instance can still read its saved state.
        mSavedPreferenceDialogState = outState;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismisses whatever dialog is registered under the shared tag.
     */
    public void hidePreferenceDialog() {
        FragmentActivity hostingActivity = getLifecycleActivity();
        if (hostingActivity != null) {
            DialogFragment tpfDialog = (DialogFragment)hostingActivity.getSupportFragmentManager().findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
            if (tpfDialog != null) {
                tpfDialog.dismiss();
            }
        }
    }

    /**
     * Dismisses the shared-tag dialog only when it is the dial plan dialog; any other dialog stays
     * open.
     */
    public void hideDynamicPreferenceDialog() {
        FragmentActivity hostingActivity = getLifecycleActivity();
        if (hostingActivity != null) {
            DialogFragment tpfDialog = (DialogFragment) hostingActivity.getSupportFragmentManager().findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
            if ((tpfDialog instanceof CpcDialPlanDynamicPreference.CpcDialPlanDynamicPreferenceDialogFragment)) {
                tpfDialog.dismiss();
            }
        }
    }


    /**
     * Returns without showing anything when the fragment is detached, the activity is finishing,
     * or a dialog is already registered under the tag, so at most one is shown. Types are tested
     * in order and the first match wins; unknown types throw.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;

        FragmentActivity hostingActivity = getLifecycleActivity();
        if (hostingActivity == null)
            return;

        if (hostingActivity.isFinishing()) {
            return;
        }

        if (hostingActivity.getSupportFragmentManager().findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG") != null) {
            return;
        }

        if (preference instanceof CpcRingtonePreference) {
            dialogFragment = CpcRingtonePreference.CpcRingtonePreferenceDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof CpcPttTonePreference) {
            dialogFragment = CpcPttTonePreference.CpcPttTonePreferenceDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof CpcEditTextPreference) {
            dialogFragment = CpcEditTextPreference.CpcEditTextPreferenceDialogFragment.newInstance((CpcEditTextPreference)preference);
        }
        else if (preference instanceof CpcDialPlanDynamicPreference) {
            dialogFragment = CpcDialPlanDynamicPreference.CpcDialPlanDynamicPreferenceDialogFragment.newInstance(preference.getKey());
        }
        else if (preference instanceof EditTextPreference) {
            dialogFragment = EditTextPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        }
        else if (preference instanceof ListPreference) {
            dialogFragment = ListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        }
        else if (preference instanceof MultiSelectListPreference) {
            dialogFragment = MultiSelectListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
        }
        else if (preference instanceof CpcTelecomAudioFixParametersPreference) {
            dialogFragment = CpcTelecomAudioFixParametersPreference.CpcTelecomAudioFixParametersPreferenceDialogFragment.newInstance(preference.getKey());
        }
        else {
            throw new IllegalArgumentException("Tried to display dialog for unknown " +
                    "preference type. Did you forget to override onDisplayPreferenceDialog()?");
        }

        // Makes this fragment the dialog's target so the dialog can find its preference through it
        // after creation.
        dialogFragment.setTargetFragment(this, 0);

        // The saved state is given to at most one dialog, then dropped.
        if (mSavedPreferenceDialogState != null && IPreferenceDialogStateOps.class.isAssignableFrom(dialogFragment.getClass())) {
            ((IPreferenceDialogStateOps)dialogFragment).onRestoreState(mSavedPreferenceDialogState);
            mSavedPreferenceDialogState = null;
        }

        // After state is saved, a fragment transaction would fail, so the created dialog is simply
        // not shown.
        if (!isStateSaved()) {
            dialogFragment.show(hostingActivity.getSupportFragmentManager(),
                    "android.support.v14.preference.PreferenceFragment.DIALOG");
        }
    }

    /**
     * The activity hosting this fragment, or null while it is not attached.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    public void setPreferencesOrderChangedListener(IPreferencesOrderChangedListener listener) {
        mOrderChangedListener = listener;
    }

    /**
     * The parent group is found by using the gui element parent's name as a preference key. The
     * listener is not called when that group is not found.
     */
    private void fireOnOrderChanged(Preference preference) {
        if (mOrderChangedListener != null) {

            PreferenceGroup parentPref = findPreference(EGuiElement.getValue(preference.getKey()).getParent().getName());
            if (parentPref != null) {
                Pair<IGuiElement, Integer> preferencesOrderPairs[] = new Pair[parentPref.getPreferenceCount()];
                for (int i = 0; i < parentPref.getPreferenceCount(); i++) {
                    Preference pref = parentPref.getPreference(i);
                    Pair<IGuiElement, Integer> prefOrder = new Pair<>(EGuiElement.getValue(pref.getKey()), pref.getOrder());
                    preferencesOrderPairs[i] = prefOrder;
                }

                mOrderChangedListener.onPreferencesOrderChanged(preferencesOrderPairs);
            }

        }
    }

}
